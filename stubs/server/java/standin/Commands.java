/*
 * Stand-in for the dispatch server and its HTTP API (not part of the app): what the server does
 * with each TCP command the app sends. Every handler reads the request body in the order the app
 * writes it, answers from the state and changes it. Handlers run under synchronized (state).
 *
 * Request body lengths (the app sends none; derived from every call site): see BODY below.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.State.Area;
import standin.State.Board;
import standin.State.CardCall;
import standin.State.Center;
import standin.State.Memo;
import standin.State.MoneyReq;
import standin.State.Notice;
import standin.State.Order;
import standin.State.Pass;
import standin.State.Rider;
import standin.State.Score;
import standin.State.Withdrawal;
import standin.Wire.In;

public class Commands {

	/** AppManager.VERSION: the version 4001 carries for a normal start. */
	public static final int APP_VERSION = 203;

	/** Body length of 5003 (sendAccName): an int length and that many bytes. */
	public static final int LENGTH_PREFIXED = -1;
	/** Body length of 4: 20 bytes (sendCmd with 5 ints) or 196 bytes (sendOrderSuccess). */
	public static final int SUCCESS_20_OR_196 = -2;

	/** Command -> request body length in bytes (sendCmd with n ints = 4n; fixed-size send* bodies). */
	public static final Map<Integer, Integer> BODY = new HashMap<Integer, Integer>();
	/** Command -> short name for the log. */
	public static final Map<Integer, String> NAME = new HashMap<Integer, String>();

	private static void body(int cmd, int len, String name) {
		BODY.put(cmd, len);
		NAME.put(cmd, name);
	}

	static {
		body(21, 40, "login"); // sendLogin: phone(20, model written from byte 19), model(20), app bits(1)
		body(3000, 0, "alive");
		body(3501, 12, "gps pos"); // sendGPSPos: X, Y, providers
		body(8, 32, "locate"); // sendLocate: 0, X, Y, manual radius, auto radius, auto, view, 0
		body(1024, 0, "cancel types");
		body(6000, 4, "caba gu list");
		body(1013, 4, "gu list");
		body(1026, 0, "app packages");
		body(1027, 8, "app package found"); // id, action type
		body(40, 0, "stopped companies");
		body(5006, 0, "order count");
		body(1001, 0, "open orders");
		body(1002, 0, "done list");
		body(3401, 0, "message check");
		body(5019, 0, "work off");
		body(5004, 0, "attend");
		body(3400, 0, "wait");
		body(3410, 0, "wait cancel");
		body(11, 8, "request order"); // order id, 0
		body(3, 8, "accept order"); // order id, 0
		body(9, 8, "decline offer"); // order id, 0
		body(5, 8, "order detail"); // order id, 0
		body(5010, 8, "order wait"); // order id, 0
		body(4006, 8, "re-order"); // order id, 0
		body(5022, 8, "offer shown"); // order id, 0/1
		body(5023, 8, "offer delay"); // order id, seconds
		body(4, SUCCESS_20_OR_196, "complete order");
		body(1025, 28, "cancel request"); // sendCencelRequest: order id, type id, text(20)
		body(5034, 20, "cost add"); // order id, type, amount, cost, coupon
		body(5036, 108, "customer rating"); // sendCusEval: order id, flag, text(100)
		body(5037, 96, "cost request"); // sendOrderCostRequest: 4 ints, 4 texts(20)
		body(5039, 116, "cost change"); // sendOrderCostChange: 9 ints, name(80)
		body(2500, 4, "customer call"); // order id
		body(1003, 0, "notice list");
		body(6, 8, "notice detail"); // notice id, 0
		body(2003, 8, "notice read"); // notice id, 0
		body(5012, 0, "board list");
		body(5013, 4, "board detail"); // id
		body(5015, 584, "board add"); // sendBoardAdd: id, type, expiry, title(60), body(512)
		body(5017, 4, "board delete"); // id
		body(5020, 0, "memo");
		body(3200, 0, "rider info");
		body(3001, 0, "day report");
		body(3300, 4, "score list"); // yyyyMMdd
		body(1023, 20, "price search"); // sendSearchPrice: start(10), destination(10)
		body(1032, 4, "only auto cars");
		body(1033, 4, "hide card calls");
		body(1034, 4, "only cost <= 25,000");
		body(5000, 44, "deposit request"); // sendMoneyAdd: amount, holder name(40)
		body(5001, 8, "deposit list"); // from, to (yyyyMMdd)
		body(5003, LENGTH_PREFIXED, "holder name"); // sendAccName: length, text
		body(5008, 12, "passbook"); // sendSearchTongjang: from, to, type
		body(7001, 80, "account check"); // sendAccConfim: bank(20), number(40), owner(20)
		body(7002, 0, "account info");
		body(7003, 104, "withdraw"); // sendCardMoneyReq: amount, text(100)
		body(7004, 0, "withdraw list");
		body(1014, 4, "areas of gu"); // gu id
		body(1015, 28, "area search"); // sendSearchArea: gu id, index, name(20)
		body(6001, 4, "caba areas"); // caba gu id
		body(14, 172, "caba call"); // sendCaba: X, Y, delay, start(80), destination(80)
		body(7, 84, "caba names"); // sendCaba(start, end): 80, start(40), end(40)
		body(6002, 0, "caba cancel");
		body(5032, 116, "street call"); // SiteCall: phone(20), start(80), X, Y, fare, type
	}

	final DispatchServer srv;
	final State st;

	Commands(DispatchServer srv, State st) {
		this.srv = srv;
		this.st = st;
	}

	// ======================================================================== dispatch

	/** Handles one request; called with the state's monitor held. */
	void handle(Session s, int cmd, byte[] body) {
		expireOffers();
		In in = new In(body);
		if (cmd == 21) {
			login(s, body);
			return;
		}
		Rider r = st.rider(s.phone);
		if (r == null) {
			srv.log("   (not logged in: " + cmd + " ignored)");
			return;
		}
		switch (cmd) {
		case 3000:
			r.lastAlive = State.now();
			s.send(Replies.empty(3000));
			break;
		case 1024:
			s.send(Replies.cancelTypes(st.cancelTypes));
			break;
		case 6000:
			s.send(Replies.gus(6000, st.cabaGus));
			break;
		case 1013:
			s.send(Replies.gus(1013, st.gus));
			break;
		case 1026:
			s.send(Replies.appPackages(st.appPackages));
			break;
		case 1027:
			r.detectedApps.add(in.i());
			break;
		case 40:
			s.send(Replies.stopCompanies(st.stopCompanies));
			break;
		case 5006:
			s.send(orderCount(r));
			break;
		case 1001:
			s.send(Replies.orders(1001, openOrders(r), r, st));
			break;
		case 1002:
			s.send(Replies.orders(1002, doneList(r), r, st));
			break;
		case 3401:
			messageCheck(s, r);
			break;
		case 5019:
			r.off = true;
			r.attended = true;
			r.waiting = false;
			s.send(Replies.empty(5019));
			break;
		case 5004:
			attend(s, r);
			break;
		case 3400:
			r.waiting = true;
			s.send(Replies.empty(3400));
			break;
		case 3410:
			r.waiting = false;
			s.send(Replies.empty(3410));
			break;
		case 8:
			locate(r, in);
			break;
		case 3501:
			gpsPos(s, r, in);
			break;
		case 11:
			request(s, r, in.i());
			break;
		case 3:
			accept(s, r, in.i());
			break;
		case 9:
			decline(s, r, in.i());
			break;
		case 5:
			detail(s, r, in.i());
			break;
		case 5010:
			waitOrder(s, r, in.i());
			break;
		case 4006:
			giveBack(s, r, in.i());
			break;
		case 5022:
		case 5023:
			offerLog(cmd, in.i(), in.i());
			break;
		case 4:
			complete(s, r, body);
			break;
		case 1025:
			cancelRequest(s, r, in);
			break;
		case 5034:
			costAdd(s, r, in);
			break;
		case 5036:
			rate(r, in);
			break;
		case 5037:
			costRequest(s, r, in);
			break;
		case 5039:
			costChange(s, r, in);
			break;
		case 2500:
			cusCall(s, r, in.i());
			break;
		case 1003:
			s.send(Replies.notices(noticesOf(r)));
			break;
		case 6:
			noticeDetail(s, r, in.i());
			break;
		case 2003:
			noticeRead(r, in.i());
			break;
		case 5012:
			s.send(Replies.boardList(boardsNow(), r.phone));
			break;
		case 5013:
			boardDetail(s, r, in.i());
			break;
		case 5015:
			boardAdd(s, r, in);
			break;
		case 5017:
			boardDelete(s, r, in.i());
			break;
		case 5020:
			memo(s, r);
			break;
		case 3200:
			s.send(Replies.riderInfo(riderInfo(r)));
			break;
		case 3001:
			s.send(Replies.report(report(r)));
			break;
		case 3300:
			scores(s, r, in.i());
			break;
		case 1023:
			prices(s, in);
			break;
		case 1032:
			r.onlyAuto = in.i() != 0;
			break;
		case 1033:
			r.noCard = in.i() != 0;
			break;
		case 1034:
			r.cost25 = in.i() != 0;
			break;
		case 5000:
			moneyAdd(s, r, in);
			break;
		case 5001:
			moneyList(s, r, in.i(), in.i());
			break;
		case 5003:
			accName(s, r, body);
			break;
		case 5008:
			tongjang(s, r, in.i(), in.i(), in.i());
			break;
		case 7001:
			accountCheck(s, r, in);
			break;
		case 7002:
			accountInfo(s, r);
			break;
		case 7003:
			withdraw(s, r, in);
			break;
		case 7004:
			s.send(Replies.bankOutList(withdrawalsOf(r)));
			break;
		case 1014:
			areasOfGu(s, in.i());
			break;
		case 1015:
			searchAreas(s, in);
			break;
		case 6001:
			cabaAreas(s, in.i());
			break;
		case 14:
			cabaCall(s, r, in);
			break;
		case 7:
			in.i();
			r.cabaStart = in.fixed(40);
			r.cabaEnd = in.fixed(40);
			break;
		case 6002:
			cabaCancel(s, r);
			break;
		case 5032:
			streetCall(s, r, in);
			break;
		default:
			srv.log("   unknown command " + cmd + ": left unanswered");
		}
	}

	// ======================================================================== login, presence

	private void login(Session s, byte[] body) {
		String phone = Wire.decode(body, 0, 19).replace("-", "");
		String model = Wire.decode(body, 19, 20);
		Rider r = st.rider(phone);
		if (r == null) {
			s.phone = null;
			s.send(Replies.loginFail("로그인 실패", "등록되지 않은 전화번호입니다.\n(" + phone + ")\n소속 센터로 문의해 주세요."));
			return;
		}
		s.phone = phone;
		srv.bind(phone, s);
		r.model = model;
		r.appFlags = body.length > 39 ? body[39] & 0xFF : 0;
		r.logins++;
		r.lastAlive = State.now();
		s.send(Replies.loginOk(st.version(), r, st.center(r.center), st));
	}

	private void attend(Session s, Rider r) {
		if (r.stopped) {
			s.send(Replies.attend(0, "업무정지 상태입니다.\n센터(" + st.center(r.center).tel + ")로 문의해 주세요."));
			return;
		}
		int min = st.setting("min_balance", 0);
		if (r.balance < min) {
			s.send(Replies.attend(0, "잔액이 부족합니다.\n(잔액 " + State.money(r.balance) + ", 최소 " + State.money(min) + ")"));
			return;
		}
		boolean again = r.off;
		r.attended = true;
		r.off = false;
		s.send(Replies.attend(1, (again ? "다시 " : "") + "출근처리 되었습니다. (" + State.fmt(State.now(), "HH:mm") + ")"));
	}

	private byte[] orderCount(Rider r) {
		int open = 0;
		for (Order o : st.orders.values())
			if (!o.caba && o.state == State.OPEN)
				open++;
		int pending = 0;
		for (MoneyReq m : st.moneyReqs)
			if (m.phone.equals(r.phone) && !m.checked)
				pending++;
		return Replies.orderCount(st.inProgress(r.phone), open, r.balance, pending);
	}

	private void locate(Rider r, In in) {
		in.i();
		int x = in.i(), y = in.i();
		if (x != 0 && y != 0) {
			r.x = x;
			r.y = y;
		}
		r.sudongRadius = in.i();
		r.autoRadius = in.i();
		r.autoCall = in.i() != 0;
		r.viewCall = in.i() == 0 ? 2 : 0;
	}

	private void gpsPos(Session s, Rider r, In in) {
		r.x = in.i();
		r.y = in.i();
		r.provider = in.i();
		Area a = st.nearest(st.dongs, r.x, r.y);
		r.placeName = a == null ? "" : a.name;
		s.send(Replies.riderPos(3501, r.placeName));
	}

	// ======================================================================== orders

	/** An offer not confirmed in time goes back to open. */
	void expireOffers() {
		long limit = State.now() - st.setting("offer_timeout", 20) * 1000L;
		for (Order o : st.orders.values())
			if (o.state == State.OFFERED && o.offered < limit) {
				o.state = State.OPEN;
				o.rider = "";
			}
	}

	int radiusOf(Rider r) {
		return Math.max(r.sudongRadius, r.autoCall ? r.autoRadius : 0);
	}

	/** Whether an order belongs in this rider's order list (1001, 2001). */
	boolean visible(Order o, Rider r) {
		if (o.caba)
			return o.state == State.OPEN || o.state == State.ACCEPTED;
		if (o.state != State.OPEN)
			return false;
		if (!r.atWork())
			return false;
		if (r.noCard && o.couponType == 4)
			return false;
		if (r.cost25 && o.cost > 25000)
			return false;
		if (r.onlyAuto && o.stick)
			return false;
		int radius = radiusOf(r);
		int d = State.distance(r.x, r.y, o.x, o.y);
		return radius <= 0 || d < 0 || d <= radius;
	}

	private List<Order> openOrders(Rider r) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : st.orders.values())
			if (visible(o, r) && (r.atWork() || r.phone.equals(o.owner)))
				list.add(o);
		return list;
	}

	private List<Order> doneList(Rider r) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : st.orders.values())
			if (r.phone.equals(o.rider) && o.state >= State.ACCEPTED)
				list.add(o);
		return list;
	}

	/** Why the rider may not have this open order: {code, text} for 4003, or null. */
	private Object[] refusal(Order o, Rider r) {
		if (!r.atWork())
			return new Object[] { 10, "출근 후 배차받을 수 있습니다." };
		if (r.stopped)
			return new Object[] { 21, "업무정지 상태입니다.\n센터(" + st.center(r.center).tel + ")로 문의해 주세요." };
		if (st.stopCompanies.contains(o.company))
			return new Object[] { 12, "배차가 정지된 회사의 오더입니다." };
		if (st.inProgress(r.phone) >= st.setting("max_accept", 1))
			return new Object[] { 14, "진행중인 오더가 있습니다." };
		if (r.balance < o.receipts)
			return new Object[] { 11, "잔액이 부족합니다. (잔액 " + State.money(r.balance) + ", 접수금 " + State.money(o.receipts) + ")" };
		if (o.deny.contains(r.phone))
			return new Object[] { 19, "고객이 제한한 오더입니다." };
		if (r.cost25 && o.cost > 25000)
			return new Object[] { 13, "콜금액 초과 오더입니다." };
		int radius = radiusOf(r);
		int d = State.distance(r.x, r.y, o.x, o.y);
		if (radius > 0 && d > radius)
			return new Object[] { 4, "배차 반경을 벗어난 오더입니다." };
		return null;
	}

	private void request(Session s, Rider r, int id) {
		Order o = st.order(id);
		if (o == null || o.state == State.DONE || o.state == State.CANCELLED) {
			s.send(Replies.orderFail(id, 1, "없는 오더입니다."));
			return;
		}
		if (o.state == State.OFFERED && r.phone.equals(o.rider)) {
			s.send(Replies.orderOk(2007, o, r));
			return;
		}
		if (o.state != State.OPEN || o.caba) {
			s.send(Replies.orderFail(id, 17, "다른 기사에게 배차된 오더입니다."));
			return;
		}
		Object[] no = refusal(o, r);
		if (no != null) {
			s.send(Replies.orderFail(id, (Integer) no[0], (String) no[1]));
			return;
		}
		o.state = State.OFFERED;
		o.rider = r.phone;
		o.offered = State.now();
		s.send(Replies.orderOk(2007, o, r));
	}

	private void accept(Session s, Rider r, int id) {
		Order o = st.order(id);
		if (o == null) {
			s.send(Replies.detailFail(id, 1));
			return;
		}
		if (r.phone.equals(o.rider) && (o.state == State.ACCEPTED || o.state == State.WAITING)) {
			s.send(Replies.orderDetail(o, st, 0));
			return;
		}
		boolean mine = o.state == State.OFFERED && r.phone.equals(o.rider);
		if (!mine) {
			if (o.state != State.OPEN || o.caba) {
				s.send(Replies.orderFail(id, 17, "다른 기사에게 배차된 오더입니다."));
				return;
			}
			Object[] no = refusal(o, r);
			if (no != null) {
				s.send(Replies.orderFail(id, (Integer) no[0], (String) no[1]));
				return;
			}
		}
		o.state = State.ACCEPTED;
		o.rider = r.phone;
		o.accepted = State.now();
		r.waiting = false;
		s.send(Replies.orderDetail(o, st, 1));
		srv.pushOthers(r.phone, Replies.orderDel(id, 0));
	}

	private void decline(Session s, Rider r, int id) {
		Order o = st.order(id);
		boolean offered = o != null && o.state == State.OFFERED && r.phone.equals(o.rider);
		if (offered || (o != null && o.state == State.OPEN && !o.caba)) {
			// an offer that already ran out is open again: the answer is the same
			o.state = State.OPEN;
			o.rider = "";
			s.send(Replies.reOrder(4005, id, 0, st.setting("reorder_time", 60)));
		} else {
			srv.log("   order " + id + " is not offered to " + r.phone + ": nothing to decline");
		}
	}

	/** 5022: the offer reached the screen (0 = 2007, 1 = 2002); 5023: it came that many seconds late. */
	private void offerLog(int cmd, int id, int value) {
		Order o = st.order(id);
		if (o == null)
			return;
		if (cmd == 5022)
			o.offerShown = true;
		else
			o.offerLateSec = value;
	}

	private void detail(Session s, Rider r, int id) {
		Order o = st.order(id);
		if (o != null && (r.phone.equals(o.rider) || r.phone.equals(o.owner)))
			s.send(Replies.orderDetail(o, st, 0));
		else
			s.send(Replies.detailFail(id, o == null ? 1 : 3));
	}

	private boolean mine(Order o, Rider r) {
		return o != null && r.phone.equals(o.rider) && (o.state == State.ACCEPTED || o.state == State.WAITING);
	}

	private void waitOrder(Session s, Rider r, int id) {
		Order o = st.order(id);
		if (mine(o, r)) {
			o.state = State.WAITING;
			s.send(Replies.orderWaitReq(id, State.WAITING));
		} else {
			s.send(Replies.orderWaitReq(id, 0));
		}
	}

	/** 4006: the rider gives an accepted order back; it is open again for the others. */
	private void giveBack(Session s, Rider r, int id) {
		Order o = st.order(id);
		if (!mine(o, r)) {
			s.send(Replies.detailFail(id, o == null ? 1 : 3));
			return;
		}
		int point = st.setting("reorder_penalty", 1);
		reopen(o);
		addScore(r.phone, "재배차", "재배차 #" + id, 0, -point);
		s.send(Replies.reOrder(4007, id, point, st.setting("reorder_time", 60)));
		pushNewOrder(o, r.phone);
	}

	void reopen(Order o) {
		o.state = State.OPEN;
		o.rider = "";
		o.accepted = 0;
		o.offered = 0;
		o.reorders++;
	}

	private void complete(Session s, Rider r, byte[] body) {
		In in = new In(body);
		int id = in.i();
		int dLocate = in.i(), dLocate2 = in.i(), x = in.i(), y = in.i();
		Order o = st.order(id);
		if (o == null) {
			s.send(Replies.detailFail(id, 1));
			return;
		}
		boolean owner = o.caba && r.phone.equals(o.owner) && o.state >= State.OPEN && o.state <= State.WAITING;
		if (o.state == State.DONE && (r.phone.equals(o.rider) || r.phone.equals(o.owner))) {
			s.send(Replies.orderSuccess(id, State.DONE, st.inProgress(r.phone), "이미 완료된 오더입니다."));
			return;
		}
		if (!mine(o, r) && !owner) {
			s.send(Replies.detailFail(id, 2));
			return;
		}
		if (body.length >= 196) {
			// sendOrderSuccess: id, DLocate, DLocate2, DPosX, DPosY, cost, wait, waypoint, map choice,
			// destination memo(80), arrival memo(80)
			int cost = in.i(), wait = in.i(), waypoint = in.i();
			int onMap = in.i();
			in.fixed(80);
			String arrive = in.fixed(80);
			if (cost > 0) {
				o.cost = cost;
				o.waitCost = wait;
				o.waypointCost = waypoint;
			}
			o.arriveMemo = arrive;
			// the rider moved the arrival point on the map: it is reported as the destination
			if (onMap != 0 && x > 0 && y > 0) {
				o.dx = x;
				o.dy = y;
			}
		}
		if (x > 0 && y > 0 && o.dx == 0) {
			o.dx = x;
			o.dy = y;
		}
		if (dLocate > 0)
			o.dlocate = dLocate;
		if (dLocate2 == 1)
			srv.log("   order " + id + " completed after a cancel request");
		if (o.rider.length() == 0)
			o.rider = r.phone;
		finish(o, st.rider(o.rider));
		s.send(Replies.orderSuccess(id, State.DONE, st.inProgress(r.phone), "오더가 완료되었습니다."));
	}

	/** Books a completed order: state, balance, passbook, score, card-call settlement. */
	void finish(Order o, Rider r) {
		o.state = State.DONE;
		o.done = State.now();
		if (r == null)
			return;
		if (o.receipts > 0) {
			r.balance -= o.receipts;
			addPass(r, -o.receipts, "콜비 #" + o.id);
		}
		addScore(r.phone, "오더완료", "완료 #" + o.id, 1, 0);
		if (o.couponType == 4) {
			CardCall today = null;
			for (CardCall c : st.cardCalls)
				if (c.phone.equals(r.phone) && !c.paid && State.ymd(c.date) == State.ymd(o.done))
					today = c;
			if (today == null) {
				today = new CardCall();
				today.id = st.cardCalls.size() + 1;
				today.phone = r.phone;
				today.date = o.done;
				today.payDate = o.done + st.setting("card_pay_after", 3) * 86400000L;
				st.cardCalls.add(today);
			}
			today.count++;
			today.amount += o.sum();
		}
	}

	private void cancelRequest(Session s, Rider r, In in) {
		int id = in.i(), type = in.i();
		String text = in.fixed(20);
		Order o = st.order(id);
		if (!mine(o, r)) {
			s.send(Replies.cancelRequest(0, "취소할 수 없는 오더입니다."));
			return;
		}
		State.CancelType ct = null;
		for (State.CancelType c : st.cancelTypes)
			if (c.id == type)
				ct = c;
		o.cancelType = type;
		o.cancelRequest = (ct == null ? "" : ct.name) + (text.length() > 0 ? " - " + text : "");
		if (ct != null && ct.approve) {
			s.send(Replies.cancelRequest(1, "취소요청이 승인되었습니다.\n(" + o.cancelRequest + ")"));
			addScore(r.phone, "오더취소", "취소 #" + id, 0, -st.setting("cancel_penalty_point", 1));
			centerCancel(o, 0);
		} else {
			s.send(Replies.cancelRequest(1, "취소요청이 접수되었습니다.\n센터 확인 후 처리됩니다."));
		}
	}

	/** The center cancels an order: 4004 to its rider, 4002 to the others if it was still listed. */
	void centerCancel(Order o, int penalty) {
		String rider = o.rider;
		boolean listed = o.state == State.OPEN || o.state == State.OFFERED || o.caba;
		o.state = State.CANCELLED;
		o.done = State.now();
		if (penalty > 0 && st.rider(rider) != null)
			addScore(rider, "센터", "취소 패널티 #" + o.id, 0, -penalty);
		if (rider.length() > 0)
			srv.push(rider, Replies.orderCancel(o.id, penalty));
		if (listed)
			srv.pushOthers(rider, Replies.orderDel(o.id, 7));
	}

	private Order zeroOrder() {
		return new Order();
	}

	private void costAdd(Session s, Rider r, In in) {
		int id = in.i(), type = in.i(), amount = in.i();
		Order o = st.order(id);
		if (!mine(o, r) || amount < 0) {
			s.send(Replies.cost(5034, zeroOrder()));
			return;
		}
		if (type == 0) {
			o.waypointCost = amount;
			o.waypoint = amount > 0 ? 1 : 0;
		} else {
			o.waitCost = amount;
		}
		s.send(Replies.cost(5034, o));
	}

	private void costRequest(Session s, Rider r, In in) {
		in.i();
		in.i();
		int id = in.i();
		Order o = st.order(id);
		if (!mine(o, r)) {
			s.send(Replies.cost(5037, zeroOrder()));
			return;
		}
		s.send(Replies.cost(5037, o));
		if (o.mileLack > 0)
			s.send(Replies.mileageCheck(o.mileType, o.mileLack,
					"고객 마일리지가 " + State.money(o.mileLack) + " 부족합니다.\n부족분은 현금으로 받아 주세요."));
	}

	private void costChange(Session s, Rider r, In in) {
		int id = in.i(), add = in.i(), cash = in.i(), card = in.i();
		in.i();
		in.i();
		int waitCash = in.i(), waitCard = in.i(), waypoint = in.i();
		String name = in.fixed(80);
		Order o = st.order(id);
		if (!mine(o, r)) {
			s.send(Replies.costChange(0, id));
			return;
		}
		o.costAdd = add;
		if (cash + card > 0)
			o.cost = cash + card;
		o.waitCost = waitCash + waitCard;
		o.waypointCost = waypoint;
		if (name.length() > 0)
			o.cusName = name;
		s.send(Replies.costChange(1, id));
	}

	private void rate(Rider r, In in) {
		Order o = st.order(in.i());
		int flag = in.i();
		String text = in.fixed(100);
		if (o != null && r.phone.equals(o.rider)) {
			o.evalFlag = flag;
			o.evalText = text;
		}
	}

	private void cusCall(Session s, Rider r, int id) {
		Order o = st.order(id);
		s.send(Replies.cusCall(id, mine(o, r) ? 1 : 0));
	}

	/** A new or re-opened order: 2001 to every rider at work whose list it belongs in. */
	void pushNewOrder(Order o, String except) {
		for (Session s : srv.sessionsSnapshot()) {
			Rider r = st.rider(s.phone);
			if (r == null || r.phone.equals(except))
				continue;
			if ((r.atWork() && visible(o, r)) || r.phone.equals(o.owner))
				s.send(Replies.orderPush(o, r, st));
		}
	}

	// ======================================================================== notices, board, memo

	/** Oldest first: NoticeList draws them in reverse, the newest on top. */
	private List<Notice> noticesOf(Rider r) {
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : st.notices)
			if (n.to.length() == 0 || n.to.equals(r.phone))
				list.add(n);
		Collections.sort(list, new Comparator<Notice>() {
			public int compare(Notice a, Notice b) {
				return a.date != b.date ? Long.compare(a.date, b.date) : a.id - b.id;
			}
		});
		return list;
	}

	/** 3401: every pushed notice this rider has not read yet comes as 2003. */
	private void messageCheck(Session s, Rider r) {
		for (Notice n : noticesOf(r))
			if (n.push && !n.readBy.contains(r.phone))
				s.send(Replies.noticeMsg(n));
	}

	private void noticeDetail(Session s, Rider r, int id) {
		for (Notice n : noticesOf(r))
			if (n.id == id) {
				s.send(Replies.noticeDetail(n));
				return;
			}
		srv.log("   no notice " + id);
	}

	private void noticeRead(Rider r, int id) {
		for (Notice n : st.notices)
			if (n.id == id)
				n.readBy.add(r.phone);
	}

	private List<Board> boardsNow() {
		long now = State.now();
		List<Board> list = new ArrayList<Board>();
		for (Board b : st.boards)
			if (b.expires > now)
				list.add(b);
		Collections.sort(list, new Comparator<Board>() {
			public int compare(Board a, Board b) {
				return b.id - a.id;
			}
		});
		return list;
	}

	private Board board(int id) {
		for (Board b : boardsNow())
			if (b.id == id)
				return b;
		return null;
	}

	private void boardDetail(Session s, Rider r, int id) {
		Board b = board(id);
		if (b == null) {
			s.send(Replies.boardDetailFail(id, 1));
			return;
		}
		Rider a = st.rider(b.author);
		s.send(Replies.boardDetail(b, r.phone, a != null ? a.name : b.author));
	}

	private void boardAdd(Session s, Rider r, In in) {
		int id = in.i(), type = in.i(), expiry = in.i();
		String title = in.fixed(60), body = in.fixed(512);
		if (title.length() == 0) {
			s.send(Replies.boardAddFail(id, "제목을 입력해 주세요."));
			return;
		}
		if (body.length() == 0) {
			s.send(Replies.boardAddFail(id, "내용을 입력해 주세요."));
			return;
		}
		Board b;
		if (id != 0) {
			b = board(id);
			if (b == null) {
				s.send(Replies.boardAddFail(id, "삭제된 글입니다."));
				return;
			}
			if (!r.phone.equals(b.author)) {
				s.send(Replies.boardAddFail(id, "본인이 쓴 글만 고칠 수 있습니다."));
				return;
			}
		} else {
			b = new Board();
			b.id = st.nextBoardId++;
			b.type = type;
			b.author = r.phone;
			b.created = State.now();
			int days = expiry == 2 ? 7 : expiry == 1 ? 3 : 1;
			b.expires = b.created + days * 86400000L;
			st.boards.add(b);
		}
		b.title = title;
		b.body = body;
		s.send(Replies.boardAdd(b, r.phone));
	}

	private void boardDelete(Session s, Rider r, int id) {
		Board b = board(id);
		if (b != null && r.phone.equals(b.author)) {
			st.boards.remove(b);
			s.send(Replies.boardDelete(id, 1));
		} else {
			s.send(Replies.boardDelete(id, 0));
		}
	}

	private void memo(Session s, Rider r) {
		Memo last = null;
		for (Memo m : st.memos)
			if (m.phone.equals(r.phone) && (last == null || m.date >= last.date))
				last = m;
		if (last == null)
			s.send(Replies.memo("쪽지", State.fmt(State.now(), "yyyy-MM-dd"), "받은 쪽지가 없습니다."));
		else
			s.send(Replies.memo(last.title, State.fmt(last.date, "yyyy-MM-dd HH:mm"), last.body));
	}

	// ======================================================================== rider figures

	private List<Order> doneBetween(Rider r, long from, long to) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : st.orders.values())
			if (r.phone.equals(o.rider) && o.state == State.DONE && o.done >= from && o.done < to)
				list.add(o);
		return list;
	}

	private int todayCount(Rider r) {
		long d = State.dayStart(State.ymd(State.now()));
		return doneBetween(r, d, d + 86400000L).size();
	}

	private int scoreTotal(Rider r, long until) {
		int t = 0;
		for (Score c : st.scores)
			if (c.phone.equals(r.phone) && c.date < until)
				t += c.add + c.sub;
		return t;
	}

	/** 3200: 15 label / value pairs; pairs 13-15 are the values RiderInfo's check boxes match. */
	private List<String> riderInfo(Rider r) {
		Center c = st.center(r.center);
		List<String> l = new ArrayList<String>();
		String[][] pairs = {
				{ "이름", r.name },
				{ "전화번호", r.phone },
				{ "소속센터", c.name },
				{ "소속회사", st.company(r.company).name },
				{ "등급", r.grade + "등급" },
				{ "근무상태", r.atWork() ? "출근" : r.off ? "퇴근" : "미출근" },
				{ "잔액", State.money(r.balance) },
				{ "예금주", r.accName },
				{ "차량번호", r.car },
				{ "오늘 완료", todayCount(r) + "건" },
				{ "진행중", st.inProgress(r.phone) + "건" },
				{ "평점", scoreTotal(r, Long.MAX_VALUE) + "점" },
				{ "차량조건", r.onlyAuto ? "오토차량만 운행" : "모든 차량 운행" },
				{ "카드콜", r.noCard ? "카드콜 안보기" : "카드콜 보기" },
				{ "요금조건", r.cost25 ? "25,000원 이하 콜만 보기" : "모든 요금 콜 보기" } };
		for (String[] p : pairs) {
			l.add(p[0]);
			l.add(p[1]);
		}
		return l;
	}

	/**
	 * 3001, nine figures in the order of RiderReport's rows: balance; today's fares, 접수금(수수료),
	 * deposit requests and count; this month's fares, 접수금, deposit requests and count (RiderReport
	 * shows entries 4 and 8 as counts, the rest as money).
	 */
	private int[] report(Rider r) {
		long now = State.now();
		int ymd = State.ymd(now);
		long[] from = { State.dayStart(ymd), State.dayStart(ymd / 100 * 100 + 1) };
		int[] v = new int[9];
		v[0] = r.balance;
		for (int k = 0; k < 2; k++) {
			for (Order o : doneBetween(r, from[k], now + 1)) {
				v[1 + 4 * k] += o.sum();
				v[2 + 4 * k] += o.receipts;
				v[4 + 4 * k]++;
			}
			for (MoneyReq m : st.moneyReqs)
				if (m.phone.equals(r.phone) && m.date >= from[k])
					v[3 + 4 * k] += m.money;
		}
		return v;
	}

	/** 3300: row 0 carries the chosen day's points; then every entry up to that day, newest first. */
	private void scores(Session s, Rider r, int ymd) {
		long day = State.dayStart(ymd), end = day + 86400000L;
		List<Score> list = new ArrayList<Score>();
		int dayPoints = 0;
		for (Score c : st.scores)
			if (c.phone.equals(r.phone) && c.date < end) {
				list.add(c);
				if (c.date >= day)
					dayPoints += c.add + c.sub;
			}
		Collections.sort(list, new Comparator<Score>() {
			public int compare(Score a, Score b) {
				return Long.compare(b.date, a.date);
			}
		});
		List<String[]> names = new ArrayList<String[]>();
		List<int[]> values = new ArrayList<int[]>();
		names.add(new String[] { r.name, "금일 점수" });
		values.add(new int[] { dayPoints, 0 });
		for (Score c : list) {
			names.add(new String[] { c.who, State.fmt(c.date, "MM-dd") + " " + c.memo });
			values.add(new int[] { c.add, c.sub });
		}
		s.send(Replies.scores(names, values));
	}

	void addScore(String phone, String who, String memo, int add, int sub) {
		Score c = new Score();
		c.phone = phone;
		c.date = State.now();
		c.who = who;
		c.memo = memo;
		c.add = add;
		c.sub = sub;
		st.scores.add(c);
	}

	private void prices(Session s, In in) {
		String start = in.fixed(10), dest = in.fixed(10);
		List<State.Price> list = new ArrayList<State.Price>();
		for (State.Price p : st.prices) {
			boolean sOk = start.length() == 0 || p.start.contains(start) || start.contains(p.start);
			boolean dOk = dest.length() == 0 || p.dest.contains(dest) || dest.contains(p.dest);
			if (sOk && dOk)
				list.add(p);
		}
		s.send(Replies.prices(list));
	}

	// ======================================================================== money

	void addPass(Rider r, int amount, String memo) {
		Pass p = new Pass();
		p.phone = r.phone;
		p.date = State.now();
		p.amount = amount;
		p.memo = memo;
		p.balanceAfter = r.balance;
		st.passbook.add(p);
	}

	private void moneyAdd(Session s, Rider r, In in) {
		int money = in.i();
		String name = in.fixed(40);
		if (money < 1000) {
			s.send(Replies.lengthText(5000, "입금요청 금액이 잘못되었습니다."));
			return;
		}
		MoneyReq m = new MoneyReq();
		m.id = st.nextMoneyId++;
		m.phone = r.phone;
		m.money = money;
		m.name = name.length() > 0 ? name : r.accName;
		m.memo = "입금요청";
		m.date = State.now();
		st.moneyReqs.add(m);
		s.send(Replies.lengthText(5000, "입금요청이 접수되었습니다. (" + State.money(money) + ", 예금주 " + m.name + ")"));
	}

	private void moneyList(Session s, Rider r, int from, int to) {
		long f = State.dayStart(from), t = State.dayStart(to) + 86400000L;
		List<MoneyReq> list = new ArrayList<MoneyReq>();
		for (MoneyReq m : st.moneyReqs)
			if (m.phone.equals(r.phone) && m.date >= f && m.date < t)
				list.add(0, m);
		Collections.sort(list, (a, b) -> Long.compare(b.date, a.date));
		s.send(Replies.moneyList(list));
	}

	private void accName(Session s, Rider r, byte[] body) {
		int len = Wire.readInt(body, 0);
		String name = Wire.decode(body, 4, len);
		r.accName = name;
		s.send(Replies.lengthText(5003, "예금주가 '" + name + "'(으)로 변경되었습니다."));
	}

	/** 5008: type 0 passbook lines, type 1 completions per day, type 99 card-call settlements. */
	private void tongjang(Session s, Rider r, int from, int to, int type) {
		long f = State.dayStart(from), t = State.dayStart(to) + 86400000L;
		List<Object[]> rows = new ArrayList<Object[]>();
		if (type == 0) {
			for (Pass p : st.passbook)
				if (p.phone.equals(r.phone) && p.date >= f && p.date < t)
					rows.add(0, new Object[] { p.amount, 0, p.balanceAfter, 0, State.fmt(p.date, "yyyy-MM-dd HH:mm"),
							p.memo });
		} else if (type == 99) {
			for (CardCall c : st.cardCalls)
				if (c.phone.equals(r.phone) && c.date >= f && c.date < t)
					rows.add(0, new Object[] { 0, c.count, c.paid ? 1 : 0, State.ymd(c.payDate),
							State.fmt(c.date, "yyyy-MM-dd"), State.money(c.amount) });
		} else {
			for (long d = f; d < t; d += 86400000L) {
				List<Order> done = doneBetween(r, d, d + 86400000L);
				if (done.isEmpty())
					continue;
				int sum = 0;
				for (Order o : done)
					sum += o.sum();
				rows.add(0, new Object[] { done.size(), 1, sum, 0, State.fmt(d, "yyyy-MM-dd"), State.money(sum) });
			}
		}
		Collections.sort(rows, (a, b) -> ((String) b[4]).compareTo((String) a[4])); // newest first
		s.send(Replies.tongjang(rows));
	}

	private int unpaidCard(Rider r) {
		int sum = 0;
		for (CardCall c : st.cardCalls)
			if (c.phone.equals(r.phone) && !c.paid)
				sum += c.amount;
		return sum;
	}

	private List<Withdrawal> withdrawalsOf(Rider r) {
		List<Withdrawal> list = new ArrayList<Withdrawal>();
		for (Withdrawal w : st.withdrawals)
			if (w.phone.equals(r.phone))
				list.add(0, w);
		return list;
	}

	private void accountInfo(Session s, Rider r) {
		int today = 0;
		long day = State.dayStart(State.ymd(State.now()));
		for (Withdrawal w : withdrawalsOf(r))
			if (w.date >= day)
				today++;
		// the app finds the bank in its list without "은행", and takes a confirmed account's text as "성공"
		String msg = r.accountOk ? "계좌확인 성공" : "출금 계좌를 확인해 주세요.";
		s.send(Replies.accInfo(r.accountOk ? 1 : 0, r.balance, unpaidCard(r), msg, r.bank.replace("은행", ""), r.account, r.accountOwner,
				"오늘 출금 " + today + "회", "출금은 1,000원 단위로, 보유금액 안에서 신청할 수 있습니다."));
	}

	private void accountCheck(Session s, Rider r, In in) {
		String bank = in.fixed(20), number = in.fixed(40).replace("-", "").replace(" ", ""), owner = in.fixed(20);
		boolean bankOk = st.banks.isEmpty();
		for (State.Bank b : st.banks)
			if (b.name.equals(bank))
				bankOk = true;
		if (!bankOk) {
			s.send(Replies.result(7001, 0, "은행을 선택해 주세요."));
			return;
		}
		if (!number.matches("[0-9]{10,16}")) {
			s.send(Replies.result(7001, 0, "계좌번호가 올바르지 않습니다."));
			return;
		}
		if (!owner.equals(r.name) && !owner.equals(r.accName)) {
			s.send(Replies.result(7001, 0, "예금주가 기사 이름과 다릅니다."));
			return;
		}
		r.bank = bank;
		r.account = number;
		r.accountOwner = owner;
		r.accountOk = true;
		s.send(Replies.result(7001, 1, "계좌가 확인되었습니다.\n" + bank + " " + number + " (" + owner + ")"));
	}

	private void withdraw(Session s, Rider r, In in) {
		int money = in.i();
		String memo = in.fixed(100);
		int available = r.balance + unpaidCard(r);
		if (!r.accountOk) {
			s.send(Replies.result(7003, 0, "출금 계좌가 확인되지 않았습니다."));
			return;
		}
		if (money <= 0 || money % 1000 != 0) {
			s.send(Replies.result(7003, 0, "출금 금액은 1,000원 단위로 입력해 주세요."));
			return;
		}
		if (money > available) {
			s.send(Replies.result(7003, 0, "출금 가능 금액(" + State.money(available) + ")을 넘었습니다."));
			return;
		}
		// card-call settlements still due are paid out early when the balance is not enough
		for (CardCall c : st.cardCalls)
			if (r.balance < money && c.phone.equals(r.phone) && !c.paid) {
				c.paid = true;
				r.balance += c.amount;
				addPass(r, c.amount, "카드콜 정산 " + State.fmt(c.date, "MM-dd"));
			}
		r.balance -= money;
		addPass(r, -money, "출금");
		Withdrawal w = new Withdrawal();
		w.phone = r.phone;
		w.cash = money;
		w.bank = r.bank;
		w.account = r.account;
		w.owner = r.accountOwner;
		w.memo = memo.length() > 0 ? memo : "출금";
		w.date = State.now();
		st.withdrawals.add(w);
		s.send(Replies.result(7003, 1, "출금 요청이 완료되었습니다.\n" + State.money(money) + " (잔액 " + State.money(r.balance) + ")"));
	}

	// ======================================================================== areas

	private void areasOfGu(Session s, int gu) {
		List<Area> list = new ArrayList<Area>();
		for (Area a : st.dongs)
			if (a.gu == gu)
				list.add(a);
		s.send(Replies.areas(1014, list, st, false));
	}

	private void searchAreas(Session s, In in) {
		int gu = in.i();
		in.i();
		String name = in.fixed(20);
		List<Area> list = new ArrayList<Area>();
		for (Area a : st.dongs)
			if ((gu == 0 || a.gu == gu) && name.length() > 0 && a.name.contains(name))
				list.add(a);
		s.send(Replies.areas(1015, list, st, true));
	}

	private void cabaAreas(Session s, int gu) {
		List<Area> list = new ArrayList<Area>();
		for (Area a : st.cabaAreas)
			if (a.gu == gu)
				list.add(a);
		s.send(Replies.areas(6001, list, st, false));
	}

	// ======================================================================== caba, street call

	private int priceOf(String start, String dest, int def) {
		for (State.Price p : st.prices)
			if (p.start.length() > 0 && start.contains(p.start) && p.dest.length() > 0 && dest.contains(p.dest))
				return p.price;
		return def;
	}

	private void cabaCall(Session s, Rider r, In in) {
		int x = in.i(), y = in.i(), delay = in.i();
		String start = in.fixed(80), dest = in.fixed(80);
		Order o = new Order();
		o.id = st.nextOrderId++;
		o.caba = true;
		o.owner = r.phone;
		o.company = r.company;
		o.center = r.center;
		o.smemo = start;
		o.dmemo = dest;
		o.x = x;
		o.y = y;
		Area a = st.nearest(st.cabaAreas, x, y);
		o.locate = a == null ? 0 : a.id;
		for (Area d : st.cabaAreas)
			if (dest.contains(d.name))
				o.locate2 = d.id;
		o.cost = priceOf(start, dest, st.setting("caba_cost", 20000));
		o.receipts = o.cost * st.center(r.center).feeRate / 100;
		o.cus1 = r.phone;
		o.cusName = r.name;
		o.reserveMin = delay;
		o.callWhen = delay > 0 ? delay + "분 후" : "즉시";
		o.created = State.now();
		st.orders.put(o.id, o);
		pushNewOrder(o, null);
	}

	private void cabaCancel(Session s, Rider r) {
		Order found = null;
		for (Order o : st.orders.values())
			if (o.caba && r.phone.equals(o.owner) && o.state >= State.OPEN && o.state <= State.WAITING)
				found = o;
		if (found == null) {
			s.send(Replies.cabaCancel(0));
			return;
		}
		String rider = found.rider;
		found.state = State.CANCELLED;
		found.done = State.now();
		s.send(Replies.cabaCancel(found.id));
		srv.pushOthers(r.phone, Replies.orderDel(found.id, 7));
		if (rider.length() > 0 && !rider.equals(r.phone))
			srv.push(rider, Replies.orderCancel(found.id, 0));
	}

	private void streetCall(Session s, Rider r, In in) {
		String phone = in.fixed(20), start = in.fixed(80);
		int x = in.i(), y = in.i(), money = in.i(), type = in.i();
		if (!r.atWork()) {
			s.send(Replies.fieldCall(0, "출근 후 현장콜을 접수할 수 있습니다."));
			return;
		}
		if (money < 8000) {
			s.send(Replies.fieldCall(0, "요금은 8,000원 이상이어야 합니다."));
			return;
		}
		if (phone.length() < 9) {
			s.send(Replies.fieldCall(0, "고객 전화번호를 확인해 주세요."));
			return;
		}
		if (type == 0 && st.inProgress(r.phone) >= st.setting("max_accept", 1)) {
			s.send(Replies.fieldCall(0, "진행중인 오더가 있어 자가 배차할 수 없습니다."));
			return;
		}
		Order o = new Order();
		o.id = st.nextOrderId++;
		o.owner = r.phone;
		o.company = r.company;
		o.center = r.center;
		o.smemo = start;
		o.dmemo = "현장콜";
		if (x == 0) {
			State.Place p = st.findPlace(start);
			if (p != null) {
				x = p.x;
				y = p.y;
			}
		}
		o.x = x;
		o.y = y;
		Area a = st.nearest(st.dongs, x, y);
		if (a != null && x != 0) {
			o.locate = a.gu;
			o.locate2 = a.id;
		}
		o.cost = money;
		o.receipts = money * st.center(r.center).feeRate / 100 / 100 * 100;
		o.cus1 = phone;
		o.created = State.now();
		st.orders.put(o.id, o);
		if (type == 0) {
			o.state = State.ACCEPTED;
			o.rider = r.phone;
			o.accepted = o.created;
			s.send(Replies.fieldCall(1, "현장콜이 자가 배차되었습니다. (오더번호 " + o.id + ")"));
		} else {
			s.send(Replies.fieldCall(1, "현장콜이 타사 오더로 등록되었습니다. (오더번호 " + o.id + ")"));
			pushNewOrder(o, r.phone);
		}
	}
}
