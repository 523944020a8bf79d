/*
 * Stand-in for the dispatch server's HTTP API (not part of the app): /ie_App_Rider_GetRiderPos
 * (CabaAdd's map). MainID = the asking rider's company, Xpos / Ypos = the map centre (grid). The
 * answer lists the riders of that company's center who are at work with a known position within
 * rider_pos_radius metres (data.txt setting) of the centre: caba riders as car_type 0, the others 1.
 */
package standin;

import java.util.Map;

import standin.State.Rider;

public class RiderPos implements HttpApi.Handler {

	private final State st;

	RiderPos(State st) {
		this.st = st;
	}

	public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
		int main, x, y;
		try {
			main = Integer.parseInt(q.get("MainID"));
			x = Integer.parseInt(q.get("Xpos"));
			y = Integer.parseInt(q.get("Ypos"));
		} catch (RuntimeException e) {
			return HttpApi.Reply.json("{\"result\":0,\"msg\":\"잘못된 요청입니다.\",\"data\":[]}");
		}
		StringBuilder b = new StringBuilder();
		synchronized (st) {
			State.Company co = st.companies.get(main);
			int radius = st.setting("rider_pos_radius", 5000);
			for (Rider r : st.riders.values()) {
				int d = State.distance(x, y, r.x, r.y);
				if (co == null || r.center != co.center || !r.atWork() || d < 0 || d > radius)
					continue;
				b.append(b.length() == 0 ? "" : ",").append("{\"x_pos\":").append(r.x).append(",\"y_pos\":").append(r.y)
						.append(",\"r_num\":").append(Integer.parseInt(r.phone.substring(r.phone.length() - 4)))
						.append(",\"r_name\":").append(KakaoLocal.json(r.name)).append(",\"r_pda\":").append(KakaoLocal.json(r.phone))
						.append(",\"r_hp_num\":").append(KakaoLocal.json(r.phone)).append(",\"is_progress\":")
						.append(st.inProgress(r.phone) > 0 ? 1 : 0).append(",\"car_type\":").append(r.caba ? 0 : 1)
						.append(",\"car_number\":").append(KakaoLocal.json(r.car)).append('}');
			}
			return HttpApi.Reply.json("{\"result\":" + (co == null ? 0 : 1) + ",\"msg\":\"" + (co == null ? "등록되지 않은 업체입니다." : "")
					+ "\",\"data\":[" + b + "]}");
		}
	}
}
