// Stand-in for Google Play services' LatLng: a point in degrees. The screens read it both as
// latitude/longitude and by the minified names c (latitude) and d (longitude).
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;
	/** Same as latitude. */
	public final double c;
	/** Same as longitude. */
	public final double d;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.c = latitude;
		this.d = longitude;
	}

	@Override
	public String toString() {
		return "LatLng(" + latitude + "," + longitude + ")";
	}
}
