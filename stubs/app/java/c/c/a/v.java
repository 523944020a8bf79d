// Stand-in for the T map SDK's point type (minified c.c.a.v): the same point as ext.tmap.api.GeoPoint,
// a latitude and a longitude, in that order. T map is another app on the phone; Option only builds one.
package c.c.a;

import ext.tmap.api.GeoPoint;

public class v extends GeoPoint {

	public v(double latitude, double longitude) {
		super(latitude, longitude);
	}
}
