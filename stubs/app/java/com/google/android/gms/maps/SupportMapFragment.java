// Stand-in for Google Play services' SupportMapFragment, declared in layouts as
// <fragment android:name="com.google.android.gms.maps.SupportMapFragment" .../> and found through
// getSupportFragmentManager().findFragmentById(id). An androidx Fragment holding the same stand-in
// map as MapFragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

	private final MapHost mHost = new MapHost();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mHost.createView(inflater.getContext());
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		mHost.getMapAsync(callback);
	}
}
