// Stand-in for Google Play services' CameraPosition: where the map's camera looks. The screens read
// the minified fields c (the centre) and d (the zoom) and build positions with Builder:
// target(...), e(zoom), b() to build.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	/** Centre of the map. */
	public final LatLng c;
	/** Zoom level. */
	public final float d;

	public CameraPosition(LatLng target, float zoom) {
		this.c = target;
		this.d = zoom;
	}

	public static final class Builder {

		private LatLng mTarget = new LatLng(0, 0);
		private float mZoom = 0;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		/** Sets the zoom. */
		public Builder e(float zoom) {
			mZoom = zoom;
			return this;
		}

		/** Builds the position. */
		public CameraPosition b() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}
