// Stand-in for Google Play services' MapFragment, declared in layouts as
// <fragment android:name="com.google.android.gms.maps.MapFragment" .../> and found through
// getFragmentManager().findFragmentById(id). Its view is the stand-in map (see GoogleMap).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final MapHost mHost = new MapHost();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mHost.createView(inflater.getContext());
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		mHost.getMapAsync(callback);
	}
}
