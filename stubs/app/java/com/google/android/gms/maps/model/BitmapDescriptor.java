// Stand-in for Google Play services' BitmapDescriptor: a marker's look. The stand-in map draws every
// marker as a dot, coloured by the hue of a default marker, grey for a picture from resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final float mHue;
	private final int mResourceId;

	BitmapDescriptor(float hue, int resourceId) {
		mHue = hue;
		mResourceId = resourceId;
	}

	/** Hue of a default marker, NaN for a picture from resources. */
	public float getHue() {
		return mHue;
	}

	/** Drawable id of a picture from resources, 0 for a default marker. */
	public int getResourceId() {
		return mResourceId;
	}
}
