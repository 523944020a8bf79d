/*
 * Stand-in for the dispatch server and its HTTP API (not part of the app): the encoders of the
 * replies and pushes. Each one builds [int body length][int command] + exactly the body that the
 * AppManager Recv* method named above it reads, field by field, in that order.
 */
package standin;

import java.util.List;

import standin.State.Area;
import standin.State.Board;
import standin.State.Center;
import standin.State.Gu;
import standin.State.Notice;
import standin.State.Order;
import standin.State.Rider;
import standin.Wire.Out;

public final class Replies {

	private Replies() {
	}

	/** A reply the app reads no body for (RecvAlive, RecvWorkOff, RecvWait, RecvWaitCancel). */
	public static byte[] empty(int cmd) {
		return new Out().frame(cmd);
	}

	// RecvLoginOK (4001): version; when it equals AppManager.VERSION the app goes on reading 18 ints,
	// the 20-byte account name, the center name and the badge message. With another version the
	// app stops after the version (update path), so nothing more is sent.
	public static byte[] loginOk(int version, Rider r, Center c, State st) {
		Out o = new Out().i(version);
		if (version != Commands.APP_VERSION)
			return o.frame(4001);
		byte[] cs = Wire.text(c.name.length() > 0 ? c.name + " (" + c.tel + ")" : "");
		byte[] badge = Wire.text(r.badge);
		o.i(r.center) // nCenterID
				.i(r.company) // nMainID
				.i(st.setting("reorder_time", 60)) // nReOrderTime
				.i((int) (State.now() / 1000)) // nServerTime
				.i(st.setting("delay_log", 30)) // nDelayLogTime
				.i(r.attended ? 1 : 0) // nWorkType
				.i(r.badge.length() > 0 ? 1 : 0) // nRState (1: show the badge alert)
				.i(r.recall ? 1 : 0) // bReCallUse
				.i(r.caba ? 1 : 0) // bCabaUse
				.i(r.vacc ? 1 : 0) // bVaccUse
				.i(r.noCard ? 1 : 0) // bNoCardView
				.i(r.cost25 ? 1 : 0) // bCostView
				.i(r.off ? 1 : 0) // bWorkOff
				.i(st.setting("order_delay_grade" + r.grade, 0)) // nOrderDelay
				.i(r.grade) // riderGrade
				.i(r.fakeGps) // nRiderFakeGps
				.i(cs.length) // nCSNameSize
				.i(badge.length); // nBadgeMsgSize
		o.fixed(r.accName, 20).bytes(cs).bytes(badge);
		return o.frame(4001);
	}

	// RecvLoginFail (2005): title length, message length, title, message.
	public static byte[] loginFail(String title, String msg) {
		byte[] t = Wire.text(title), m = Wire.text(msg);
		return new Out().i(t.length).i(m.length).bytes(t).bytes(m).frame(2005);
	}

	// RecvOrder (one record of 1001 / 1002, or the single record of a 2001 push): 20 ints where the
	// 5th is four single bytes, then start, destination, call number and date texts. A caba rider
	// gets an office order's areas as the caba areas nearest its start and destination (the app
	// matches them against the destination areas chosen in CabaLocate).
	static void orderRecord(Out out, Order o, Rider viewer, State st) {
		byte[] s = Wire.text(o.smemo), d = Wire.text(o.dmemo);
		byte[] call = Wire.text(o.owner.length() > 0 ? o.owner : o.cus1);
		byte[] date = Wire.text(State.dateTime(o.created));
		int locate = o.locate, locate2 = o.locate2;
		if (viewer != null && viewer.caba && !o.caba) {
			State.Area a = st.nearest(st.cabaAreas, o.x, o.y), b = st.nearest(st.cabaAreas, o.dx, o.dy);
			locate = a == null || o.x == 0 ? 0 : a.id;
			locate2 = b == null || o.dx == 0 ? 0 : b.id;
		}
		out.i(o.id).i(o.center).i(o.company).i(o.cost);
		out.b(o.state).b(o.caba ? 1 : 0).b(o.costType).b(o.couponType);
		out.i(s.length).i(d.length).i(o.x).i(o.y).i(locate).i(locate2);
		out.i(call.length) // m_CustCallLen
				.i(o.company) // m_CoID
				.i(o.costAdd).i(o.perCost).i(o.waypointCost).i(o.waitCost)
				.i(Math.max(0, State.distance(o.x, o.y, o.dx, o.dy))) // m_DMemo_Distance
				.i(o.receipts).i(date.length);
		out.bytes(s).bytes(d).bytes(call).bytes(date);
	}

	// RecvOrderS (1001 open orders, 1002 the rider's done list): count, then RecvOrder records.
	public static byte[] orders(int cmd, List<Order> list, Rider viewer, State st) {
		Out out = new Out().i(list.size());
		for (Order o : list)
			orderRecord(out, o, viewer, st);
		return out.frame(cmd);
	}

	// RecvOrder (2001 push, bClear true / bEnd false: the app puts it at the top of its list).
	public static byte[] orderPush(Order o, Rider viewer, State st) {
		Out out = new Out();
		orderRecord(out, o, viewer, st);
		return out.frame(2001);
	}

	// RecvOrderOK (2007 offer): 88 bytes (4 ints, 4 single bytes, 17 ints), then start and
	// destination texts.
	public static byte[] orderOk(int cmd, Order o, Rider r) {
		byte[] s = Wire.text(o.smemo), d = Wire.text(o.dmemo);
		Out out = new Out().i(o.id).i(o.center).i(o.company).i(o.cost);
		out.b(o.state).b(o.caba ? 1 : 0).b(o.costType).b(o.couponType);
		out.i(s.length).i(d.length).i(o.x).i(o.y).i(o.locate).i(o.locate2);
		out.i(0) // temp
				.i(o.ctype) // m_CType
				.i(0) // temp
				.i(o.receipts)
				.i(Math.max(0, State.distance(r.x, r.y, o.x, o.y))) // m_Distance
				.i((int) (State.now() / 1000)) // m_ServerTime
				.i(o.costAdd).i(o.waypointCost).i(o.waitCost).i(o.waypoint).i(o.mileType);
		out.bytes(s).bytes(d);
		return out.frame(cmd);
	}

	// RecvOrderDetail (5): 92 bytes (string count, id, 4 single bytes, 20 ints), the 15 string
	// lengths, then the 15 strings.
	public static byte[] orderDetail(Order o, State st, int baechaType) {
		State.Company co = st.company(o.company);
		long now = State.now();
		int doneWait = 0, cancelWait = -1;
		if (o.state == State.ACCEPTED || o.state == State.WAITING) {
			int since = (int) ((now - o.accepted) / 1000);
			doneWait = Math.max(0, st.setting("arrive_delay", 10) - since);
			cancelWait = Math.max(0, st.setting("cancel_delay", 0) - since);
		} else if (o.state == State.OFFERED) {
			cancelWait = 0;
		}
		String accTime;
		if (o.state == State.DONE)
			accTime = State.fmt(o.done, "HH:mm:ss") + "(완)";
		else if (o.state == State.CANCELLED)
			accTime = State.fmt(o.done, "HH:mm:ss") + "(취)";
		else if (o.accepted > 0)
			accTime = State.fmt(o.accepted, "HH:mm:ss") + "(배)";
		else
			accTime = State.fmt(o.created, "HH:mm:ss") + "(접)";
		String[] strs = { o.smemo, o.dmemo, co.name, o.callWhen, State.dateTime(o.created), co.tel,
				o.caba && o.owner.length() > 0 ? o.owner : o.cus1, o.cus2, o.firstRider, o.memoNum, o.cusName,
				o.spre, o.sremark, o.remark, accTime };
		Out out = new Out().i(strs.length).i(o.id);
		out.b(o.couponType).b(o.costType).b(o.state).b(o.ctype);
		out.i(o.cost).i(o.receipts).i(o.caba ? 1 : 0).i(o.x).i(o.y).i(o.locate)
				.i(o.dlocate) // nDestLoc
				.i(0) // dest2 (the app sets it to 1 after a refused cancel)
				.i(doneWait) // nDoneTimeCheck
				.i(baechaType) // nBaechaType
				.i(o.couponMoney).i(cancelWait) // nMinute (m_RemainSec)
				.i(o.waitCost).i(o.waypointCost).i(o.credit).i(o.costAdd).i(o.dx).i(o.dy).i(o.waypoint)
				.i(o.mileType);
		byte[][] bs = new byte[strs.length][];
		for (int i = 0; i < strs.length; i++) {
			bs[i] = Wire.text(strs[i]);
			out.i(bs[i].length);
		}
		for (byte[] b : bs)
			out.bytes(b);
		return out.frame(5);
	}

	// RecvODetailFail (5007): order id, fail code.
	public static byte[] detailFail(int orderId, int code) {
		return new Out().i(orderId).i(code).frame(5007);
	}

	// RecvOrderFail (4003): order id, fail code, message length, message.
	public static byte[] orderFail(int orderId, int code, String msg) {
		byte[] m = Wire.text(msg);
		return new Out().i(orderId).i(code).i(m.length).bytes(m).frame(4003);
	}

	// RecvOrderDel (4002): order id, fail code (7 also removes an order registered by the rider).
	public static byte[] orderDel(int orderId, int code) {
		return new Out().i(orderId).i(code).frame(4002);
	}

	// RecvOrderSuccess (4): order id, result (6 = done), remaining accepted count, cash receipt,
	// message length, message.
	public static byte[] orderSuccess(int orderId, int result, int remain, String msg) {
		byte[] m = Wire.text(msg);
		return new Out().i(orderId).i(result).i(remain).i(0).i(m.length).bytes(m).frame(4);
	}

	// RecvOrderCancel (4004): order id, cancel penalty.
	public static byte[] orderCancel(int orderId, int penalty) {
		return new Out().i(orderId).i(penalty).frame(4004);
	}

	// RecvReOrder (4005 / 4007): order id, penalty points, select time.
	public static byte[] reOrder(int cmd, int orderId, int point, int selectTime) {
		return new Out().i(orderId).i(point).i(selectTime).frame(cmd);
	}

	// RecvOrderWaitPC (5009) / RecvOrderDonePC (5011): order id, result state.
	public static byte[] orderStatePc(int cmd, int orderId, int result) {
		return new Out().i(orderId).i(result).frame(cmd);
	}

	// RecvOrderWaitReq (5010): order id, result (5 = now waiting).
	public static byte[] orderWaitReq(int orderId, int result) {
		return new Out().i(orderId).i(result).frame(5010);
	}

	// RecvOrderCount (5006): accepted count, open count, balance (m_Misu), pending deposit requests.
	public static byte[] orderCount(int acc, int req, int misu, int temp) {
		return new Out().i(acc).i(req).i(misu).i(temp).frame(5006);
	}

	// RecvAttend (5004): result (1 = at work), text length, text.
	public static byte[] attend(int result, String text) {
		byte[] t = Wire.text(text);
		return new Out().i(result).i(t.length).bytes(t).frame(5004);
	}

	// RecvRiderPos (3501 / 3500): name length, place name.
	public static byte[] riderPos(int cmd, String name) {
		byte[] n = Wire.text(name);
		return new Out().i(n.length).bytes(n).frame(cmd);
	}

	// RecvGuS (1013) / RecvCabaGuS (6000): count, then per gu id, name length, name.
	public static byte[] gus(int cmd, List<Gu> list) {
		Out out = new Out().i(list.size());
		for (Gu g : list) {
			byte[] n = Wire.text(g.name);
			out.i(g.id).i(n.length).bytes(n);
		}
		return out.frame(cmd);
	}

	// RecvAreaS (1014 / 1015) / RecvCabaAreaS (6001): count, then per area id, X, Y, name length,
	// name.
	public static byte[] areas(int cmd, List<Area> list, State st, boolean withGu) {
		Out out = new Out().i(list.size());
		for (Area a : list) {
			String name = a.name;
			if (withGu) {
				for (Gu g : st.gus)
					if (g.id == a.gu)
						name = a.name + " " + g.name;
			}
			byte[] n = Wire.text(name);
			out.i(a.id).i(a.x).i(a.y).i(n.length).bytes(n);
		}
		return out.frame(cmd);
	}

	// RecvCancelType (1024): count, then per type id, name length, name.
	public static byte[] cancelTypes(List<State.CancelType> list) {
		Out out = new Out().i(list.size());
		for (State.CancelType c : list) {
			byte[] n = Wire.text(c.name);
			out.i(c.id).i(n.length).bytes(n);
		}
		return out.frame(1024);
	}

	// RecvCancelRequest (1025): result, message length, message.
	public static byte[] cancelRequest(int result, String msg) {
		byte[] m = Wire.text(msg);
		return new Out().i(result).i(m.length).bytes(m).frame(1025);
	}

	// RecvAppPackage (1026): count, then per package id, action type, name length, name.
	public static byte[] appPackages(List<State.AppPackage> list) {
		Out out = new Out().i(list.size());
		for (State.AppPackage p : list) {
			byte[] n = Wire.text(p.pkg);
			out.i(p.id).i(p.act).i(n.length).bytes(n);
		}
		return out.frame(1026);
	}

	// RecvStopCoListS (40): count, then one company id each.
	public static byte[] stopCompanies(List<Integer> ids) {
		Out out = new Out().i(ids.size());
		for (int id : ids)
			out.i(id);
		return out.frame(40);
	}

	// RecvNoticeS (1003): count, then per notice id, type, title length, title.
	public static byte[] notices(List<Notice> list) {
		Out out = new Out().i(list.size());
		for (Notice n : list) {
			byte[] t = Wire.text(n.title);
			out.i(n.id).i(n.type).i(t.length).bytes(t);
		}
		return out.frame(1003);
	}

	// RecvNoticeDetail (6): id, type, title / date / body lengths, then the three texts.
	public static byte[] noticeDetail(Notice n) {
		byte[] t = Wire.text(n.title), d = Wire.text(State.fmt(n.date, "yyyy-MM-dd")), b = Wire.text(n.body);
		return new Out().i(n.id).i(n.type).i(t.length).i(d.length).i(b.length).bytes(t).bytes(d).bytes(b)
				.frame(6);
	}

	// RecvNoticeMsg (2003 push): id, title / date / body lengths, then the three texts.
	public static byte[] noticeMsg(Notice n) {
		byte[] t = Wire.text(n.title), d = Wire.text(State.fmt(n.date, "yyyy-MM-dd")), b = Wire.text(n.body);
		return new Out().i(n.id).i(t.length).i(d.length).i(b.length).bytes(t).bytes(d).bytes(b).frame(2003);
	}

	// RecvMemo (5020): title / date / body lengths, then the three texts.
	public static byte[] memo(String title, String date, String body) {
		byte[] t = Wire.text(title), d = Wire.text(date), b = Wire.text(body);
		return new Out().i(t.length).i(d.length).i(b.length).bytes(t).bytes(d).bytes(b).frame(5020);
	}

	// RecvBoardListS (5012): count, then per post id, type, mode (1 = the rider's own), title length,
	// title.
	public static byte[] boardList(List<Board> list, String phone) {
		Out out = new Out().i(list.size());
		for (Board b : list) {
			byte[] t = Wire.text(b.title);
			out.i(b.id).i(b.type).i(phone.equals(b.author) ? 1 : 0).i(t.length).bytes(t);
		}
		return out.frame(5012);
	}

	// RecvBoardDetail (5013): id, type, mode, title / author name / body lengths, then the texts.
	public static byte[] boardDetail(Board b, String phone, String authorName) {
		byte[] t = Wire.text(b.title), n = Wire.text(authorName), d = Wire.text(b.body);
		return new Out().i(b.id).i(b.type).i(phone.equals(b.author) ? 1 : 0).i(t.length).i(n.length).i(d.length)
				.bytes(t).bytes(n).bytes(d).frame(5013);
	}

	// RecvBoardDetailFail (5014): id, fail code.
	public static byte[] boardDetailFail(int id, int code) {
		return new Out().i(id).i(code).frame(5014);
	}

	// RecvBoardAdd (5015): id, type, mode, title length, title.
	public static byte[] boardAdd(Board b, String phone) {
		byte[] t = Wire.text(b.title);
		return new Out().i(b.id).i(b.type).i(phone.equals(b.author) ? 1 : 0).i(t.length).bytes(t).frame(5015);
	}

	// RecvBoardAddFail (5016): id, message length, message.
	public static byte[] boardAddFail(int id, String msg) {
		byte[] m = Wire.text(msg);
		return new Out().i(id).i(m.length).bytes(m).frame(5016);
	}

	// RecvBoardDelete (5017): id, result (1 = deleted).
	public static byte[] boardDelete(int id, int result) {
		return new Out().i(id).i(result).frame(5017);
	}

	// RecvRiderInfo (3200): count, the lengths, then the texts (label, value, label, value, ...).
	public static byte[] riderInfo(List<String> items) {
		Out out = new Out().i(items.size());
		byte[][] bs = new byte[items.size()][];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = Wire.text(items.get(i));
			out.i(bs[i].length);
		}
		for (byte[] b : bs)
			out.bytes(b);
		return out.frame(3200);
	}

	// RecvReport (3001): count, then that many ints.
	public static byte[] report(int[] values) {
		Out out = new Out().i(values.length);
		for (int v : values)
			out.i(v);
		return out.frame(3001);
	}

	// RecvRScoreListS (3300): count, then per row name length, memo length, add, sub, name, memo.
	public static byte[] scores(List<String[]> names, List<int[]> values) {
		Out out = new Out().i(names.size());
		for (int i = 0; i < names.size(); i++) {
			byte[] n = Wire.text(names.get(i)[0]), m = Wire.text(names.get(i)[1]);
			out.i(n.length).i(m.length).i(values.get(i)[0]).i(values.get(i)[1]).bytes(n).bytes(m);
		}
		return out.frame(3300);
	}

	// RecvPriceS (1023): count, then per price amount, start length, destination length, texts.
	public static byte[] prices(List<State.Price> list) {
		Out out = new Out().i(list.size());
		for (State.Price p : list) {
			byte[] s = Wire.text(p.start), d = Wire.text(p.dest);
			out.i(p.price).i(s.length).i(d.length).bytes(s).bytes(d);
		}
		return out.frame(1023);
	}

	// RecvMoneyListS (5001): count, then 128-byte rows: money, checked, name(40), date(40), memo(40).
	public static byte[] moneyList(List<State.MoneyReq> list) {
		Out out = new Out().i(list.size());
		for (State.MoneyReq m : list)
			out.i(m.money).i(m.checked ? 1 : 0).fixed(m.name, 40).fixed(State.fmt(m.date, "yyyy-MM-dd HH:mm"), 40)
					.fixed(m.memo, 40);
		return out.frame(5001);
	}

	/** A text answer: [int length][text] (RecvMoneyAdd 5000, RecvAccNameEdit 5003). */
	public static byte[] lengthText(int cmd, String msg) {
		byte[] m = Wire.text(msg);
		return new Out().i(m.length).bytes(m).frame(cmd);
	}

	// RecvTongjangListS (5008): count, then per row 4 ints (m_Param1..4), date length, memo length,
	// date, memo.
	public static byte[] tongjang(List<Object[]> rows) {
		Out out = new Out().i(rows.size());
		for (Object[] r : rows) {
			byte[] d = Wire.text((String) r[4]), m = Wire.text((String) r[5]);
			out.i((Integer) r[0]).i((Integer) r[1]).i((Integer) r[2]).i((Integer) r[3]).i(d.length).i(m.length)
					.bytes(d).bytes(m);
		}
		return out.frame(5008);
	}

	// RecvAccInfoGet (7002): confirmed, balance, card-call money, six text lengths, six texts.
	public static byte[] accInfo(int ok, int misu, int cardMoney, String... texts) {
		Out out = new Out().i(ok).i(misu).i(cardMoney);
		byte[][] bs = new byte[texts.length][];
		for (int i = 0; i < texts.length; i++) {
			bs[i] = Wire.text(texts[i]);
			out.i(bs[i].length);
		}
		for (byte[] b : bs)
			out.bytes(b);
		return out.frame(7002);
	}

	// RecvAccResult (7001 / 7003): result, message length, message. Also RecvCuponUpdate (5035).
	public static byte[] result(int cmd, int result, String msg) {
		byte[] m = Wire.text(msg);
		return new Out().i(result).i(m.length).bytes(m).frame(cmd);
	}

	// RecvBankOutList (7004): count, then per withdrawal cash, five text lengths, five texts.
	public static byte[] bankOutList(List<State.Withdrawal> list) {
		Out out = new Out().i(list.size());
		for (State.Withdrawal w : list) {
			byte[][] bs = { Wire.text(w.bank), Wire.text(w.account), Wire.text(w.owner), Wire.text(w.memo),
					Wire.text(State.fmt(w.date, "yyyy-MM-dd HH:mm")) };
			out.i(w.cash);
			for (byte[] b : bs)
				out.i(b.length);
			for (byte[] b : bs)
				out.bytes(b);
		}
		return out.frame(7004);
	}

	// RecvCostRequest (5034 / 5033) and RecvCostRequest2 (5037): cost, receipts, waypoint cost,
	// wait cost, additional cost, coupon money, mileage type, mileage lack.
	public static byte[] cost(int cmd, Order o) {
		return new Out().i(o.cost).i(o.receipts).i(o.waypointCost).i(o.waitCost).i(o.costAdd).i(o.couponMoney)
				.i(o.mileType).i(o.mileLack).frame(cmd);
	}

	// RecvMileageCheck (5038): type, lack, message length, message.
	public static byte[] mileageCheck(int type, int lack, String msg) {
		byte[] m = Wire.text(msg);
		return new Out().i(type).i(lack).i(m.length).bytes(m).frame(5038);
	}

	// RecvOrderCostChange (5039): success, order id.
	public static byte[] costChange(int success, int orderId) {
		return new Out().i(success).i(orderId).frame(5039);
	}

	// RecvRiderCusCall (2500): order id (tag), result (1 = the call may be placed).
	public static byte[] cusCall(int orderId, int result) {
		return new Out().i(orderId).i(result).frame(2500);
	}

	// RecvRiderFieldCall (5032): result (read as the tag), message length, message.
	public static byte[] fieldCall(int result, String msg) {
		byte[] m = Wire.text(msg);
		return new Out().i(result).i(m.length).bytes(m).frame(5032);
	}

	// RecvCabaCancel (6002): the cancelled caba order's id (0 = none).
	public static byte[] cabaCancel(int orderId) {
		return new Out().i(orderId).frame(6002);
	}

	// RecvAdminMessage (8572): close flag, title length, message length, title, message.
	public static byte[] adminMessage(boolean exit, String title, String msg) {
		byte[] t = Wire.text(title), m = Wire.text(msg);
		return new Out().i(exit ? 1 : 0).i(t.length).i(m.length).bytes(t).bytes(m).frame(8572);
	}

	// RecvLockMsg (4100): title length, message length, title, message.
	public static byte[] lockMsg(String title, String msg) {
		byte[] t = Wire.text(title), m = Wire.text(msg);
		return new Out().i(t.length).i(m.length).bytes(t).bytes(m).frame(4100);
	}

	// RecvAutoOrderFail (5005): code, title length, message length, title, message.
	public static byte[] autoOrderFail(int code, String title, String msg) {
		byte[] t = Wire.text(title), m = Wire.text(msg);
		return new Out().i(code).i(t.length).i(m.length).bytes(t).bytes(m).frame(5005);
	}
}
