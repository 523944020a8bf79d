// Stand-in for the T map SDK's point type as OrderDetail uses it: built from a latitude and a
// longitude, read back with latitude() and longitude().
package ext.tmap.api;

public class GeoPoint {

	private final double mLatitude;
	private final double mLongitude;

	public GeoPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double latitude() {
		return mLatitude;
	}

	public double longitude() {
		return mLongitude;
	}
}
