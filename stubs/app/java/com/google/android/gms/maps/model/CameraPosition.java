// Stand-in for Google Play services' CameraPosition: where the map's camera looks. The screens read
// the fields target (the centre) and zoom and build positions with Builder:
// target(...), zoom(...), build().
package com.google.android.gms.maps.model;

public final class CameraPosition {

	/** Centre of the map. */
	public final LatLng target;
	/** Zoom level. */
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {

		private LatLng mTarget = new LatLng(0, 0);
		private float mZoom = 0;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		/** Sets the zoom. */
		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		/** Builds the position. */
		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}
