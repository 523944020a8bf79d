// Stand-in for Google Play services' MarkerOptions: what a new marker looks like. The screens set
// position(...), icon(...), title(...), snippet(...) and alpha(...).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition = null;
	private String mTitle = null;
	private String mSnippet = null;
	private BitmapDescriptor mIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
	private float mAlpha = 1f;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/** Title shown in the info window. */
	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	/** Text under the title in the info window. */
	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/** Opacity, 0 to 1. */
	public MarkerOptions alpha(float alpha) {
		mAlpha = alpha;
		return this;
	}

	public LatLng getPosition() { return mPosition; }
	public String getTitle() { return mTitle; }
	public String getSnippet() { return mSnippet; }
	public BitmapDescriptor getIcon() { return mIcon; }
	public float getAlpha() { return mAlpha; }
}
