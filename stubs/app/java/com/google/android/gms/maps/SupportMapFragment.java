// Stand-in for Google Play services' SupportMapFragment, declared in layouts as
// <fragment android:name="com.google.android.gms.maps.SupportMapFragment" .../> and found through
// getSupportFragmentManager().c(id). The same stand-in map as MapFragment.
package com.google.android.gms.maps;

public class SupportMapFragment extends MapFragment {
}
