// Stand-in for Google Play services' BitmapDescriptorFactory: default markers by hue (degrees on the
// colour wheel) and markers drawn from a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0f;
	public static final float HUE_AZURE = 210f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(Float.NaN, resourceId);
	}
}
