// Stand-in for Kakao Navi's coordinate kinds. Only WGS84 (plain latitude/longitude) is used.
package com.kakao.sdk.navi.model;

public enum CoordType {
	WGS84
}
