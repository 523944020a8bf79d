// Stand-in for the T map SDK's point type (minified c.c.a.v): a latitude and a longitude, in that
// order. T map is another app on the phone; Option only builds one of these.
package c.c.a;

public class v {

	private final double mLatitude;
	private final double mLongitude;

	public v(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}
}
