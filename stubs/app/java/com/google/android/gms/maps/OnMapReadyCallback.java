// Stand-in for Google Play services' map-ready callback: the map fragments call onMapReady once their
// map view exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
