package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.State;
import welrolin.host.Phone;
import welrolin.manager.DataManager.ObjOrder;

/** Issue 4: the order tab, offers, auto dispatch, own orders, arrival, cancel, done list. */
public class OrderTest extends AppTest {

	/** The GPS fix the tests give: about 10 m from order 50001 (역삼역). */
	static final double LAT = 37.5007, LON = 127.0365;

	// ------------------------------------------------------------------ steps

	MainForm loginWithFix(String phone) {
		MainForm f = login(phone);
		Phone.gps(LAT, LON);
		untilServerGot(phone, 3501);
		return f;
	}

	/** A rider the server has at work, on the order tab (in auto mode, as the login sets it). */
	OrderListNew orderTab(String phone) {
		synchronized (server.state()) {
			server.state().rider(phone).attended = true;
		}
		tab(loginWithFix(phone), 0);
		return Phone.until(OrderListNew.class, 5000);
	}

	/** The order tab in manual mode, with every order listed. */
	OrderListNew manualTab(String phone) {
		OrderListNew o = orderTab(phone);
		click(o, R.id.btn_order_auto);
		ListView lv = o.findViewById(R.id.lv_items);
		Phone.until("manual list", 8000, () -> rows(lv).contains(50005));
		return o;
	}

	/** Taps an order of the list and asks for it (11); returns the offer screen. */
	OrderDetail request(OrderListNew o, int id) {
		tapRow(o.findViewById(R.id.lv_items), id);
		press(AlertDialog.BUTTON_POSITIVE);
		return Phone.until(OrderDetail.class, 10000);
	}

	/** The rider's own order, opened from the done tab (5). */
	OrderDetail myOrder(String phone, int id) {
		tab(loginWithFix(phone), 1);
		DoneList dl = Phone.until(DoneList.class, 5000);
		ListView lv = dl.findViewById(R.id.lv_items_nopage);
		Phone.until("done list", 10000, () -> rows(lv).contains(id));
		tapRow(lv, id);
		OrderDetail od = Phone.until(OrderDetail.class, 8000);
		Phone.until("detail shown", 5000, () -> text(od, R.id.tv_order_detail_smemo).length() > 0);
		return od;
	}

	static void tab(MainForm f, int i) {
		f.getTabHost().getTabWidget().getChildAt(i).performClick();
		Phone.step();
	}

	static List<Integer> rows(ListView lv) {
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((ObjOrder) lv.getAdapter().getItem(i)).m_OrderID);
		return l;
	}

	/** Taps a row once the list takes taps (OrderListNew ignores them for a while after a tap or a redraw). */
	static void tapRow(ListView lv, int id) {
		int i = rows(lv).indexOf(id);
		ObjOrder e = (ObjOrder) lv.getAdapter().getItem(i);
		Phone.until("list ready", 5000, () -> lv.getOnItemClickListener() != null
				&& System.currentTimeMillis() - e.m_DisplayTimeMillis > 400);
		lv.performItemClick(null, i, i);
		Phone.step();
	}

	/** Opens a dialog-mode spinner and taps one of its items. */
	static void pick(Spinner sp, int pos) {
		sp.performClick();
		Phone.step();
		alert().getListView().performItemClick(null, pos, pos);
		Phone.step();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	State.Order order(int id) {
		return server.state().order(id);
	}

	static void toasted(String text) {
		Phone.until("toast " + text, 8000, () -> ShadowToast.showedToast(text));
	}

	// ------------------------------------------------------------------ jobs

	/** Job 1: 1001 fills the tab, pushes add and remove orders, the view spinner filters. */
	@Test
	public void orderListFollowsTheServer() {
		OrderListNew o = manualTab(OFF_WORK);
		ListView lv = o.findViewById(R.id.lv_items);
		assertEquals(50001, (int) rows(lv).get(0));
		assertTrue(rows(lv).containsAll(List.of(50002, 50003, 50004, 50020)));
		assertEquals("52,000원", text(o, R.id.btn_rider_money));

		int id = server.placeOrder(10, "역삼동 새오더", LAT, LON, "선릉역", 37.5045, 127.0490, 10000, 1000);
		Phone.until("new order on top", 8000, () -> rows(lv).get(0) == id);
		server.takeByOther(50002, AT_WORK);
		server.centerCancel(50004, 0);
		Phone.until("taken and cancelled orders gone", 8000,
				() -> !rows(lv).contains(50002) && !rows(lv).contains(50004));

		pick(o.findViewById(R.id.sp_order_view), 2);
		assertEquals(List.of(50020), rows(lv));
		assertEquals("합류보기", text(o, R.id.tv_spinner_order_view));
		pick(o.findViewById(R.id.sp_order_view), 1);
		assertFalse(rows(lv).contains(50020));
		assertTrue(rows(lv).containsAll(List.of(id, 50001, 50003)));
	}

	/** Job 2: a tapped order is asked for (11), offered (2007), confirmed (3) and becomes mine (5). */
	@Test
	public void requestConfirmOwnOrder() {
		OrderListNew o = manualTab(OFF_WORK);
		tapRow(o.findViewById(R.id.lv_items), 50001);
		AlertDialog d = alert();
		assertEquals("출발지[ 0.1Km ]", text(d, R.id.tv_order_req_smemo_distance));
		assertEquals("요금 : 12000", text(d, R.id.tv_order_req_cost));
		press(AlertDialog.BUTTON_POSITIVE);

		OrderDetail od = Phone.until(OrderDetail.class, 10000);
		assertEquals(State.OFFERED, order(50001).state);
		assertEquals("역삼역 3번출구", text(od, R.id.tv_order_detail_smemo));
		assertEquals("****", text(od, R.id.tv_order_detail_cuname));
		Phone.until("countdown", 5000, () -> text(od, R.id.btn_order_detail_reorder).equals("취 소(8)"));

		click(od, R.id.btn_order_detail_ok);
		Phone.until("own order", 8000, () -> text(od, R.id.tv_order_detail_cuname).equals("[업소]-홍길동"));
		assertEquals("010-9876-1234", text(od, R.id.tv_order_detail_cutel));
		assertTrue(text(od, R.id.btn_order_detail_ok).startsWith("도 착"));
		assertEquals(State.ACCEPTED, order(50001).state);
		assertEquals(OFF_WORK, order(50001).rider);
	}

	/** Job 2, the other ends: a refusal (4003) keeps the order listed; 취소 and the countdown send 9. */
	@Test
	public void offerRefusedDeclinedOrRunOut() {
		OrderListNew o = manualTab(OFF_WORK);
		ListView lv = o.findViewById(R.id.lv_items);
		synchronized (server.state()) {
			server.state().rider(OFF_WORK).balance = 500;
		}
		tapRow(lv, 50001);
		press(AlertDialog.BUTTON_POSITIVE);
		toasted("잔액부족");
		assertTrue(rows(lv).contains(50001));
		assertEquals(State.OPEN, order(50001).state);
		synchronized (server.state()) {
			server.state().rider(OFF_WORK).balance = 52000;
		}

		OrderDetail od = request(o, 50001);
		click(od, R.id.btn_order_detail_reorder);
		Phone.until("back on the list", 8000, () -> Phone.front() == o && !rows(lv).contains(50001));
		toasted("재배차 처리되었습니다. (차감 포인트: 0)");
		assertEquals(State.OPEN, order(50001).state);

		request(o, 50002);
		Phone.until("countdown ran out", 15000, () -> Phone.front() == o);
		assertEquals(2, Collections.frequency(received(OFF_WORK), 9));
		assertEquals(State.OPEN, order(50002).state);
		assertEquals("", order(50002).rider);
	}

	/** Job 3: in auto mode the radius spinner sends 8; the nearest orders inside it are asked in turn. */
	@Test
	public void autoDispatchAsksNearestInTurn() {
		OrderListNew o = orderTab(OFF_WORK);
		assertEquals("자동", text(o, R.id.btn_order_auto));
		pick(o.findViewById(R.id.sp_radius), 2);
		untilServerGot(OFF_WORK, 3400);
		State.Rider r = server.state().rider(OFF_WORK);
		assertEquals(1500, r.autoRadius);
		assertTrue(r.autoCall && r.waiting);

		OrderDetail od = Phone.until(OrderDetail.class, 10000);
		assertEquals(50001, data().DataOrder.m_OrderID);
		click(od, R.id.btn_order_detail_reorder);
		Phone.until("second offer", 12000, () -> Phone.front() instanceof OrderDetail && data().DataOrder.m_OrderID == 50002);
		click(Phone.front(), R.id.btn_order_detail_reorder);
		untilServerGot(OFF_WORK, 3410);
		assertFalse(r.waiting);
		assertEquals(2, Collections.frequency(received(OFF_WORK), 11));
		assertFalse(order(50004).offerShown);
	}
}
