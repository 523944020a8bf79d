/*
 * Stand-in for the card-billing service (not part of the app): GET /INIRiderAppReqrealbill with
 * order_id, price (fare + wait + waypoint) and taxfree. It never bills: the answer is always
 * {"result":0,"msg":reason}, the reason taken from the order in the state.
 */
package standin;

import java.util.Map;

import standin.State.Order;

class CardBill implements HttpApi.Handler {

	private final DispatchServer srv;

	CardBill(DispatchServer srv) {
		this.srv = srv;
	}

	public HttpApi.Reply handle(String method, String path, Map<String, String> q, String body) {
		String msg;
		synchronized (srv.state()) {
			Order o = srv.state().order(num(q.get("order_id")));
			int price = num(q.get("price"));
			if (o == null)
				msg = "결제할 오더를 찾을 수 없습니다. (" + q.get("order_id") + ")";
			else if (o.couponType != 4)
				msg = "카드 결제 오더가 아닙니다. (" + o.id + ")";
			else if (price != o.cost + o.waitCost + o.waypointCost)
				msg = "결제 금액 " + State.money(price) + "이 오더 요금 " + State.money(o.cost + o.waitCost + o.waypointCost)
						+ "과 다릅니다.";
			else
				msg = "카드 승인 거절(미결제): " + State.money(price) + "\n고객에게 다른 결제 수단을 요청해 주세요.";
		}
		srv.log("   card bill " + q + ": unpaid");
		return HttpApi.Reply.json("{\"result\":0,\"msg\":\"" + msg.replace("\"", "\\\"").replace("\n", "\\n") + "\"}");
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
