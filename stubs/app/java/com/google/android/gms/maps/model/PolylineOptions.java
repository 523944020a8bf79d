// Stand-in for Google Play services' PolylineOptions: a new line's points, width(...), color(...)
// and geodesic(...).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private float mWidth = 10f;
	private int mColor = 0xff000000;
	private boolean mGeodesic = false;

	public PolylineOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	/** Width in pixels. */
	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	/** ARGB colour. */
	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	/** Whether segments follow great circles; the stand-in draws straight segments either way. */
	public PolylineOptions geodesic(boolean geodesic) {
		mGeodesic = geodesic;
		return this;
	}

	public List<LatLng> getPoints() { return mPoints; }
	public float getWidth() { return mWidth; }
	public int getColor() { return mColor; }
	public boolean isGeodesic() { return mGeodesic; }
}
