// Stand-in for the T map SDK's point constants (minified c.c.a.k). Option reads only d, the
// departure point it leaves to T map: no fixed point, so the T map app starts from where the phone is.
package c.c.a;

public final class k {

	public static final v d = null;

	private k() {
	}
}
