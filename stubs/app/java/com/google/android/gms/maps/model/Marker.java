// Stand-in for Google Play services' Marker: one marker on the stand-in map (GoogleMap). The screens
// call getId(), getSnippet(), setAnchor(u, v), showInfoWindow() and setPosition(...).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;
	private final String mId;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;
	private final float mAlpha;
	private LatLng mPosition;
	private float mAnchorU = 0.5f, mAnchorV = 1f;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		mMap = map;
		mId = id;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
		mIcon = options.getIcon();
		mAlpha = options.getAlpha();
	}

	/** The marker's id, unique on its map. */
	public String getId() {
		return mId;
	}

	/** Anchor point within the marker picture (fractions of its width and height). */
	public void setAnchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		mMap.redraw();
	}

	/** Shows this marker's info window. */
	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		mMap.redraw();
	}

	public LatLng getPosition() { return mPosition; }
	public String getTitle() { return mTitle; }
	public String getSnippet() { return mSnippet; }
	public BitmapDescriptor getIcon() { return mIcon; }
	public float getAlpha() { return mAlpha; }
}
