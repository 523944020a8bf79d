/*
 * Stand-in for Google's geocoding web service (not part of the app), reached through
 * AppManager.webUrl as /maps.googleapis.com/maps/api/geocode/json (GoogleGeocoder in CabaAdd):
 * answered from the places of the state (data.txt "place" lines).
 *   ?latlng=<lat>,<lng>&... -> the nearest place's address (none for a point far from every place)
 *   ?address=<text>&...     -> the place the text names (State.findPlace)
 * {"results":[{"formatted_address":"대한민국 <address>","geometry":{"location":{"lat":..,"lng":..}}}],"status":..}
 */
package standin;

import java.util.Map;

import standin.State.Place;

public class GoogleGeocode implements HttpApi.Handler {

	public static final String PATH = "/maps.googleapis.com/maps/api/geocode/json";

	private final State st;

	GoogleGeocode(State st) {
		this.st = st;
	}

	public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
		Place p = null;
		synchronized (st) {
			if (q.containsKey("latlng")) {
				try {
					String[] ll = q.get("latlng").split(",");
					int x = State.toX(Double.parseDouble(ll[1].trim())), y = State.toY(Double.parseDouble(ll[0].trim()));
					p = st.nearestPlace(x, y);
					if (p != null && State.distance(x, y, p.x, p.y) > KakaoLocal.NO_ADDRESS_METRES)
						p = null;
				} catch (RuntimeException e) {
					p = null;
				}
			} else {
				p = st.findPlace(q.get("address"));
			}
		}
		String result = p == null ? ""
				: "{\"formatted_address\":" + KakaoLocal.json("대한민국 " + p.address) + ",\"geometry\":{\"location\":{\"lat\":"
						+ p.lat + ",\"lng\":" + p.lon + "}}}";
		return HttpApi.Reply.json("{\"results\":[" + result + "],\"status\":\"" + (p == null ? "ZERO_RESULTS" : "OK") + "\"}");
	}
}
