// Stand-in for Google Play services' LocationRequest. Play services is a host program on the phone;
// the app only builds one of these (interval, fastest interval, priority) and keeps it. The values
// are held here and nothing reads them.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long mInterval;
	private long mFastestInterval;
	private int mPriority;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/** Interval between updates, in milliseconds. */
	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	/** Shortest interval between updates, in milliseconds. */
	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}
}
