/*
 * Stand-in for Kakao's local API (not part of the app), reached through AppManager.webUrl as
 * /dapi.kakao.com/v2/local/...: answered from the places of the state (data.txt "place" lines).
 * /dapi.kakao.com/v2/local/geo/coord2address.json?x=<lng>&y=<lat>&... -> the nearest place's
 *   address: {"documents":[{"address":{"address_name", "region_1depth_name", ...}}], "meta":{...}}
 * (KakaoAddressLookup in BackgroundService, ActivityMap). Other handlers of the same API can use
 * address(place) and json(text) for their documents.
 * /dapi.kakao.com/v2/local/search/address.json?query=<q>  -> the places whose address holds every word
 * /dapi.kakao.com/v2/local/search/keyword.json?query=<q>  -> the places whose name holds a word and
 *   whose name or address holds every word (ActivityMap's search, in data.txt order)
 */
package standin;

import java.util.Map;

import standin.State.Place;

public class KakaoLocal {

	public static final String PATH = "/dapi.kakao.com/v2/local/";
	/** A point farther than this from every place has no address (the sea, abroad). */
	static final int NO_ADDRESS_METRES = 30000;

	private final State st;

	KakaoLocal(State st) {
		this.st = st;
	}

	void register(HttpApi api) {
		api.register(PATH + "geo/coord2address.json", new HttpApi.Handler() {
			public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
				return HttpApi.Reply.json(coord2address(q));
			}
		});
		api.register(PATH + "search/address.json", new HttpApi.Handler() {
			public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
				return HttpApi.Reply.json(search(q.get("query"), false));
			}
		});
		api.register(PATH + "search/keyword.json", new HttpApi.Handler() {
			public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
				return HttpApi.Reply.json(search(q.get("query"), true));
			}
		});
	}

	/** Address or keyword search: documents with address_name, x, y (and place_name for keywords). */
	String search(String query, boolean keyword) {
		String[] words = query == null ? new String[0] : query.trim().split("\\s+");
		StringBuilder b = new StringBuilder();
		int n = 0;
		synchronized (st) {
			for (Place p : st.places) {
				boolean all = words.length > 0 && words[0].length() > 0, named = false;
				for (String w : words) {
					all &= p.address.contains(w) || p.road.contains(w) || (keyword && p.name.contains(w));
					named |= p.name.contains(w);
				}
				if (!all || (keyword && !named))
					continue;
				b.append(n++ == 0 ? "" : ",").append("{\"address_name\":").append(json(p.address))
						.append(",\"road_address_name\":").append(json(p.road))
						.append(keyword ? ",\"place_name\":" + json(p.name) : "")
						.append(",\"x\":\"").append(p.lon).append("\",\"y\":\"").append(p.lat).append("\"}");
			}
		}
		return "{\"meta\":{\"total_count\":" + n + "},\"documents\":[" + b + "]}";
	}

	/** The place nearest to x (longitude) / y (latitude); none for a missing point or one far from all. */
	String coord2address(Map<String, String> q) {
		Place p = null;
		try {
			int x = State.toX(Double.parseDouble(q.get("x"))), y = State.toY(Double.parseDouble(q.get("y")));
			synchronized (st) {
				p = st.nearestPlace(x, y);
			}
			if (p != null && State.distance(x, y, p.x, p.y) > NO_ADDRESS_METRES)
				p = null;
		} catch (RuntimeException e) {
			p = null;
		}
		String docs = p == null ? "" : "{\"address\":" + address(p) + ",\"road_address\":null}";
		return "{\"meta\":{\"total_count\":" + (p == null ? 0 : 1) + "},\"documents\":[" + docs + "]}";
	}

	/** A place's lot address as Kakao writes it: the whole text and its first three parts. */
	public static String address(Place p) {
		String[] part = p.address.split(" ");
		StringBuilder b = new StringBuilder("{\"address_name\":").append(json(p.address));
		for (int i = 0; i < 3; i++)
			b.append(",\"region_").append(i + 1).append("depth_name\":").append(json(i < part.length ? part[i] : ""));
		return b.append(",\"x\":\"").append(p.lon).append("\",\"y\":\"").append(p.lat).append("\"}").toString();
	}

	public static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < ' ')
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}
}
