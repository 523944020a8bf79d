// Part of the Google Play services maps stand-in: the map that SupportMapFragment and MapFragment
// hold. The map view is made in the fragment's onCreateView; getMapAsync answers every callback with
// onMapReady on the main looper once the map exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class MapHost {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> mWaiting = new ArrayList<OnMapReadyCallback>();
	private GoogleMap mMap = null;

	View createView(Context context) {
		mMap = new GoogleMap(context);
		for (OnMapReadyCallback callback : mWaiting)
			deliver(callback);
		mWaiting.clear();
		return mMap.getView();
	}

	void getMapAsync(OnMapReadyCallback callback) {
		if (mMap == null)
			mWaiting.add(callback);
		else
			deliver(callback);
	}

	private void deliver(final OnMapReadyCallback callback) {
		final GoogleMap map = mMap;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
