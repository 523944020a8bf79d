/*
 * Stand-in for the dispatch server and its HTTP API (not part of the app): GET /apw_RiderMonthStats
 * (RiderReportMonth). _PDANUM = the rider's phone digits, _YEAR = yyyy; answers one row per month of
 * that year in which the rider finished orders: count, fares and 접수금, from the orders in the state.
 */
package standin;

import java.util.Calendar;
import java.util.Map;

import standin.State.Order;
import standin.State.Rider;

public class MonthStats implements HttpApi.Handler {

	private final State st;

	MonthStats(State st) {
		this.st = st;
	}

	public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
		String year = q.containsKey("_YEAR") ? q.get("_YEAR").trim() : "";
		int[] cnt = new int[13], cost = new int[13], receipts = new int[13];
		synchronized (st) {
			Rider r = st.rider(q.get("_PDANUM"));
			if (r == null)
				return HttpApi.Reply.json("{\"result\":0,\"msg\":\"등록되지 않은 기사입니다.\",\"data\":[]}");
			Calendar c = Calendar.getInstance();
			for (Order o : st.orders.values()) {
				if (!r.phone.equals(o.rider) || o.state != State.DONE)
					continue;
				c.setTimeInMillis(o.done);
				if (!year.equals(String.valueOf(c.get(Calendar.YEAR))))
					continue;
				int m = c.get(Calendar.MONTH) + 1;
				cnt[m]++;
				cost[m] += o.sum();
				receipts[m] += o.receipts;
			}
		}
		StringBuilder data = new StringBuilder();
		for (int m = 1; m <= 12; m++) {
			if (cnt[m] == 0)
				continue;
			data.append(data.length() == 0 ? "" : ",").append("{\"YEAR\":\"").append(year).append("\",\"MONTH\":\"").append(m)
					.append("\",\"CNT\":").append(cnt[m]).append(",\"COST\":").append(cost[m]).append(",\"RECEIPTS\":")
					.append(receipts[m]).append('}');
		}
		return HttpApi.Reply.json("{\"result\":1,\"msg\":\"\",\"data\":[" + data + "]}");
	}
}
