// Stand-in for Kakao Navi's destination: a name and x (longitude) / y (latitude) as strings.
package com.kakao.sdk.navi.model;

public class Location {

	private final String mName;
	private final String mX;
	private final String mY;

	public Location(String name, String x, String y) {
		mName = name;
		mX = x;
		mY = y;
	}

	public String getName() { return mName; }
	public String getX() { return mX; }
	public String getY() { return mY; }
}
