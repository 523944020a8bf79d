// Stand-in for Google Play services' map UI settings. The screens switch eight settings on and off
// through a() to h(); the stand-in map keeps the switches and draws none of them. Which of the real
// class's set...Enabled(boolean) setters each one is can't be told from the screens, so the names stay.
package com.google.android.gms.maps;

public class UiSettings {

	private final boolean[] mFlags = new boolean[8];

	UiSettings() {
	}

	public void a(boolean on) { mFlags[0] = on; }
	public void b(boolean on) { mFlags[1] = on; }
	public void c(boolean on) { mFlags[2] = on; }
	public void d(boolean on) { mFlags[3] = on; }
	public void e(boolean on) { mFlags[4] = on; }
	public void f(boolean on) { mFlags[5] = on; }
	public void g(boolean on) { mFlags[6] = on; }
	public void h(boolean on) { mFlags[7] = on; }
}
