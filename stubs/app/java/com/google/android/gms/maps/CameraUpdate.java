// Stand-in for Google Play services' camera update: a description of where the map's camera goes,
// made by CameraUpdateFactory and applied by GoogleMap.moveCamera(...) / animateCamera(...).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** New centre, or null when the update gives bounds instead. */
	final LatLng target;
	/** New zoom, or NaN to keep the current zoom. */
	final float zoom;
	/** Area to fit into the view, or null. */
	final LatLngBounds bounds;
	/** Pixels kept free on each side when fitting bounds. */
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
