// Stand-in for Google Play services' Polyline: one line on the stand-in map (GoogleMap). The screens
// replace its points with setPoints(...).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final GoogleMap mMap;
	private final float mWidth;
	private final int mColor;
	private List<LatLng> mPoints;

	public Polyline(GoogleMap map, PolylineOptions options) {
		mMap = map;
		mWidth = options.getWidth();
		mColor = options.getColor();
		mPoints = new ArrayList<LatLng>(options.getPoints());
	}

	public void setPoints(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		mMap.redraw();
	}

	public List<LatLng> getPoints() { return mPoints; }
	public float getWidth() { return mWidth; }
	public int getColor() { return mColor; }
}
