// Stand-in for Kakao Navi's route options; the app gives only the coordinate kind.
package com.kakao.sdk.navi.model;

public class NaviOption {

	private final CoordType mCoordType;

	public NaviOption(CoordType coordType) {
		mCoordType = coordType;
	}

	public CoordType getCoordType() {
		return mCoordType;
	}
}
