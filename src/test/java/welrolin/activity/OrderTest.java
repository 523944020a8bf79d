package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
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

/** The order tab, offers, auto dispatch, own orders, arrival, cancel, done list. */
public class OrderTest extends AppTest {

	/** The GPS fix the tests give: about 10 m from order 50001 (역삼역). */
	static final double LAT = 37.5007, LON = 127.0365;

	// ------------------------------------------------------------------ steps

	/** Logs in (the office's pushed notice already read) and gives a GPS fix the server gets (3501). */
	MainForm loginWithFix(String phone) {
		MainForm f = quietLogin(phone);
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
		return Phone.until(OrderListNew.class, 10000);
	}

	/** The order tab switched to manual mode (the server has it: 8). */
	OrderListNew manualTab(String phone) {
		OrderListNew o = orderTab(phone);
		click(o, R.id.btn_order_auto);
		ListView lv = o.findViewById(R.id.lv_items);
		Phone.until("manual mode", 8000, () -> !server.state().rider(phone).autoCall && rows(lv).contains(50001));
		return o;
	}

	/** Taps an order of the list and asks for it (11); returns the offer screen. */
	OrderDetail request(OrderListNew o, int id) {
		tapRow(o.findViewById(R.id.lv_items), id);
		press(AlertDialog.BUTTON_POSITIVE);
		return Phone.until(OrderDetail.class, 10000);
	}

	/** The rider's own order, opened from the done tab (5), with this map setting (0 own map, 1 T map, 2 Kakao Navi). */
	OrderDetail myOrder(String phone, int id, int mapOption) {
		MainForm f = loginWithFix(phone);
		app().m_MapOption = mapOption;
		tab(f, 1);
		DoneList dl = Phone.until(DoneList.class, 10000);
		ListView lv = dl.findViewById(R.id.lv_items_nopage);
		Phone.until("done list", 10000, () -> rows(lv).contains(id));
		tapRow(lv, id);
		OrderDetail od = Phone.until(OrderDetail.class, 8000);
		Phone.until("detail shown", 10000, () -> text(od, R.id.tv_order_detail_smemo).length() > 0);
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
		Phone.until("list ready", 10000, () -> lv.getOnItemClickListener() != null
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

	/** 1001 fills the tab, pushes add and remove orders; the radius (8) and view spinners. */
	@Test
	public void orderListFollowsTheServer() {
		OrderListNew o = manualTab(OFF_WORK);
		ListView lv = o.findViewById(R.id.lv_items);
		assertEquals(50001, (int) rows(lv).get(0));
		assertTrue(rows(lv).containsAll(List.of(50002, 50003, 50004)));
		assertEquals("52,000원", text(o, R.id.btn_rider_money));
		pick(o.findViewById(R.id.sp_radius), 2);
		Phone.until("manual radius at the server", 8000, () -> server.state().rider(OFF_WORK).sudongRadius == 20000);
		assertEquals("20Km", ((Spinner) o.findViewById(R.id.sp_radius)).getSelectedItem());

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

	/** A tapped order is asked for (11), offered (2007), confirmed (3) and becomes mine (5). */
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
		Phone.until("countdown", 10000, () -> text(od, R.id.btn_order_detail_reorder).equals("취 소(8)"));

		click(od, R.id.btn_order_detail_ok);
		Phone.until("own order", 8000, () -> text(od, R.id.tv_order_detail_cuname).equals("[업소]-홍길동"));
		assertEquals("010-9876-1234", text(od, R.id.tv_order_detail_cutel));
		assertTrue(text(od, R.id.btn_order_detail_ok).startsWith("도 착"));
		assertEquals(State.ACCEPTED, order(50001).state);
		assertEquals(OFF_WORK, order(50001).rider);
	}

	/** The other ends: a refusal (4003) keeps the order listed; 취소 and the countdown send 9. */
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
		Phone.until("countdown ran out", 40000, () -> Phone.front() == o);
		assertEquals(2, Collections.frequency(received(OFF_WORK), 9));
		assertEquals(State.OPEN, order(50002).state);
		assertEquals("", order(50002).rider);
	}

	/** In auto mode the radius spinner sends 8; the nearest orders inside it are asked in turn. */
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

	/** The own order's figures; the customer line asks 2500 and calls; Kakao Navi is not installed. */
	@Test
	public void ownOrderDetailCallsAndNavi() {
		OrderDetail od = myOrder(AT_WORK, 50010, 2);
		assertEquals("9,000원", text(od, R.id.tv_order_detail_money));
		assertEquals("900원", text(od, R.id.tv_order_detail_fee));
		assertEquals("[개인]-윤서연", text(od, R.id.tv_order_detail_cuname));
		assertEquals("서초대리운전", text(od, R.id.tv_order_detail_coname));
		assertEquals("02-3456-2000", text(od, R.id.tv_order_detail_cotel));
		assertEquals("현관 앞 보관", text(od, R.id.tv_order_detail_remark));
		assertTrue(text(od, R.id.tv_order_detail_acctime).matches(" [0-9:]{8}\\(접\\),[0-9:]{8}\\(배\\)"));

		click(od, R.id.tv_order_detail_cutel);
		OrderDetailCall c = Phone.until(OrderDetailCall.class, 10000);
		ListView lv = c.findViewById(R.id.lv_orderd_detail_call);
		assertEquals(3, lv.getAdapter().getCount());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.lay_order_detail_call).performClick();
		Phone.until("call placed", 8000, () -> Phone.outside.size() == 1);
		assertEquals("tel:01033334444", Phone.outside.get(0).getDataString());
		assertTrue(received(AT_WORK).contains(2500));

		Phone.until(OrderDetail.class, 10000);
		click(od, R.id.tv_order_detail_smemo);
		assertEquals("https://kakaonavi.kakao.com/launch/index.do", Phone.outside.get(1).getDataString());
	}

	/**
	 * The other ends: the memo number's row (no title) places no call, also on a row the list
	 * recycled; the server refuses a call for an order no longer the rider's; T map falls back.
	 */
	@Test
	public void customerCallRefusedAndTmapFallsBack() {
		synchronized (server.state()) {
			order(50010).memoNum = "01055556666";
		}
		OrderDetail od = myOrder(AT_WORK, 50010, 1);
		Phone.until("T map key refused", 10000, () -> app().m_MapOption == 0);
		synchronized (server.state()) {
			order(50010).rider = OFF_WORK;
		}
		click(od, R.id.tv_order_detail_cutel);
		OrderDetailCall c = Phone.until(OrderDetailCall.class, 10000);
		ListView lv = c.findViewById(R.id.lv_orderd_detail_call);
		View firstRider = lv.getAdapter().getView(2, null, lv);
		lv.getAdapter().getView(3, firstRider, lv).findViewById(R.id.lay_order_detail_call).performClick();
		Phone.step();
		assertTrue(Phone.outside.isEmpty());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.lay_order_detail_call).performClick();
		untilServerGot(AT_WORK, 2500);
		Phone.run(1500);
		assertTrue(Phone.outside.isEmpty());
		assertTrue(Phone.front() == c);

		click(c, R.id.btn_order_call_close);
		click(Phone.until(OrderDetail.class, 10000), R.id.tv_order_detail_smemo);
		Phone.until(MapDisplay.class, 10000);
	}

	/** Arrival with waypoint and waiting fees (5034), the point moved on the map, rating and completion (4). */
	@Test
	public void arriveWithFeesAndComplete() {
		OrderDetail od = myOrder(AT_WORK, 50010, 0);
		click(od, R.id.btn_order_detail_ok);
		Arrive a = Phone.until(Arrive.class, 10000);
		untilServerGot(AT_WORK, 5037);
		assertEquals("방배동 카페골목", text(a, R.id.tv_arrive_dmemo));
		fee(a, R.id.btn_arrive_waypoint, "경유비를 입력해주세요.", "2000");
		fee(a, R.id.btn_arrive_wait, "대기료를 입력해주세요.", "1000");
		assertEquals("요금 9,000원\n경유비 2,000원\n대기료 1,000원\n합계 12,000원", text(a, R.id.tv_arrive_cost));

		click(a, R.id.btn_arrive_map);
		ActivityMap m = Phone.until(ActivityMap.class, 10000);
		assertEquals("방배동 카페골목", text(m, R.id.et_map_serach));
		click(m, R.id.btn_set_smemo);
		dialog().findViewById(R.id.btn_dlg_ok).performClick();
		Phone.until(Arrive.class, 10000);
		assertEquals(text(m, R.id.tv_map_memo), text(a, R.id.tv_arrive_dmemo));

		click(a, R.id.btn_arrive_ok);
		CusEval e = Phone.until(CusEval.class, 10000);
		click(e, R.id.rb_cus_eval3);
		((TextView) e.findViewById(R.id.et_cus_eavl)).setText("친절한 고객");
		click(e, R.id.btn_cus_eval);
		DoneList dl = Phone.until(DoneList.class, 10000);
		Phone.until("done at the server", 8000, () -> order(50010).state == State.DONE);
		State.Order o = order(50010);
		assertEquals(2000, o.waypointCost);
		assertEquals(1000, o.waitCost);
		assertEquals(1, o.evalFlag);
		assertEquals("친절한 고객", o.evalText);
		assertTrue(Math.abs(o.dx - data().SaveLocate.m_X) <= 1 && Math.abs(o.dy - data().SaveLocate.m_Y) <= 1);
		assertEquals(18000 - 900, server.state().rider(AT_WORK).balance);
		ListView lv = dl.findViewById(R.id.lv_items_nopage);
		Phone.until("done row", 8000, () -> ((ObjOrder) lv.getAdapter().getItem(rows(lv).indexOf(50010))).m_State == 6);
	}

	void fee(Arrive a, int button, String title, String digits) {
		click(a, button);
		CostUpdate c = Phone.until(CostUpdate.class, 10000);
		assertEquals(title, text(c, R.id.tv_cost_title));
		for (char d : digits.toCharArray())
			click(c, c.getResources().getIdentifier("btn_fee_input_0" + d, "id", c.getPackageName()));
		click(c, R.id.btn_fee_input_ok);
		Phone.until(Arrive.class, 8000);
	}

	/** The other ends: short mileage (5038) shows DialogMileLack; a card order is not billed and stays. */
	@Test
	public void mileageShortAndCardUnpaid() {
		synchronized (server.state()) {
			State.Order o = order(50010);
			o.couponType = 4;
			o.couponMoney = 3000;
			o.mileType = 2;
			o.mileLack = 2000;
		}
		OrderDetail od = myOrder(AT_WORK, 50010, 0);
		assertEquals("카드", text(od, R.id.tv_order_detail_cupontype));
		click(od, R.id.btn_order_detail_ok);
		Arrive a = Phone.until(Arrive.class, 10000);
		Phone.until("mileage dialog", 8000, () -> dialog() instanceof DialogMileLack);
		assertEquals("고객 마일리지가 2,000원 부족합니다.\n부족분은 현금으로 받아 주세요.", text(dialog(), R.id.tv_mile_lack));
		dialog().findViewById(R.id.btn_dlg_mile_ok).performClick();
		Phone.step();
		assertTrue(text(a, R.id.tv_arrive_cost).endsWith("마일리지 3,000원, 현금 6,000원"));

		click(a, R.id.btn_arrive_ok);
		toasted("카드 승인 거절(미결제): 9,000원\n고객에게 다른 결제 수단을 요청해 주세요.");
		assertTrue(Phone.front() == od);
		assertEquals(State.ACCEPTED, order(50010).state);
		assertFalse(received(AT_WORK).contains(4));
	}

	/** 오더 취소 asks a reason and sends 1025; 오더 재접수 sends 4006 and the order is open again. */
	@Test
	public void cancelRequestAndReorder() {
		OrderDetail od = myOrder(AT_WORK, 50010, 0);
		click(od, R.id.btn_order_delete);
		reason(2);
		Phone.until("cancel answer", 8000, () -> alertText().startsWith("취소요청 알림|"));
		assertEquals("취소요청 알림|취소요청이 접수되었습니다.\n센터 확인 후 처리됩니다.", alertText());
		assertEquals(2, order(50010).cancelType);
		press(AlertDialog.BUTTON_POSITIVE);

		click(od, R.id.btn_order_re);
		reason(1);
		Phone.until(OrderListNew.class, 10000);
		toasted("재배차 처리되었습니다. (차감 포인트: 1)");
		assertEquals(State.OPEN, order(50010).state);
		assertEquals("", order(50010).rider);
	}

	/**
	 * The countdowns: cancel is allowed once its countdown has run out, also with no arrival
	 * delay; a screen the system makes anew leaves no countdown running behind it.
	 */
	@Test
	public void cancelCountdownAndScreenMadeAnew() {
		synchronized (server.state()) {
			server.state().settings.put("arrive_delay", "0");
			server.state().settings.put("cancel_delay", "20");
			order(50010).accepted = State.now();
		}
		OrderDetail od = myOrder(AT_WORK, 50010, 0);
		assertTrue(od.findViewById(R.id.btn_order_detail_ok).isEnabled());
		Phone.until("cancel countdown", 5000, () -> text(od, R.id.btn_order_delete).startsWith("오더 취소["));
		Phone.configChange();
		OrderDetail again = (OrderDetail) Phone.front();
		String gone = text(od, R.id.btn_order_delete);
		Phone.run(2000);
		assertEquals(gone, text(od, R.id.btn_order_delete));
		assertFalse(again.findViewById(R.id.btn_order_delete).isEnabled());
		Phone.until("cancel allowed after its countdown", 25000, () -> again.findViewById(R.id.btn_order_delete).isEnabled());
		assertEquals("오더 취소", text(again, R.id.btn_order_delete));
	}

	/** Confirms the warning (DialogDefault), then picks a reason in DialogOrderType and confirms. */
	static void reason(int pos) {
		dialog().findViewById(R.id.btn_dlg_ok).performClick();
		Phone.step();
		Dialog d = dialog();
		((Spinner) d.findViewById(R.id.sp_order_type)).setSelection(pos);
		Phone.step();
		d.findViewById(R.id.btn_dlg_ok).performClick();
		Phone.step();
	}

	/**
	 * From the office: the center's later answer to a cancel request (1025) shows on a detail
	 * opened since; a state change (5009) and a cancel by the center (4004) close the detail.
	 */
	@Test
	public void officeWaitAndCancelCloseTheDetail() {
		OrderDetail od = myOrder(AT_WORK, 50010, 0);
		server.answerCancelRequest(50010, 1, "취소요청이 거절되었습니다.");
		Phone.until("the center's answer", 8000, () -> alertText().startsWith("취소요청 알림|"));
		assertEquals("취소요청 알림|취소요청이 거절되었습니다.", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		server.changeState(50010, State.WAITING);
		toasted("센터에서 오더를 대기 처리했습니다.");
		DoneList dl = Phone.until(DoneList.class, 8000);
		ListView lv = dl.findViewById(R.id.lv_items_nopage);
		Phone.until("waiting row", 8000, () -> ((ObjOrder) lv.getAdapter().getItem(rows(lv).indexOf(50010))).m_State == 5);

		tapRow(lv, 50010);
		Phone.until(OrderDetail.class, 8000);
		server.centerCancel(50010, 1);
		toasted("오더가 취소되었습니다. (취소 패널티 적용)");
		Phone.until(DoneList.class, 8000);
		click(dl, R.id.rb_cancel_list);
		Phone.until("cancelled row", 8000, () -> rows(lv).equals(List.of(50010)));
		assertFalse(od == Phone.top());
	}

	/** The done tab asks 1002; 오더 / 취소 filter; a row opens its detail (5). */
	@Test
	public void doneListFiltersAndOpensDetail() {
		tab(loginWithFix(OFF_WORK), 1);
		DoneList dl = Phone.until(DoneList.class, 10000);
		ListView lv = dl.findViewById(R.id.lv_items_nopage);
		Phone.until("done list", 10000, () -> rows(lv).equals(List.of(49002, 49001)));
		click(dl, R.id.rb_cancel_list);
		assertEquals(List.of(49003), rows(lv));
		click(dl, R.id.rb_order_list);
		tapRow(lv, 49001);
		OrderDetail od = Phone.until(OrderDetail.class, 8000);
		Phone.until("detail", 10000, () -> text(od, R.id.tv_order_detail_smemo).equals("삼성역 5번출구"));
		assertTrue(text(od, R.id.tv_order_detail_acctime).endsWith("(완)"));
		assertFalse(od.findViewById(R.id.btn_order_detail_ok).isEnabled());
		assertEquals(android.view.View.GONE, od.findViewById(R.id.btn_order_delete).getVisibility());
	}

	/** OrderReq and DlgBaechaState work when started by an Intent; OrderReq counts down once, also after a screen over it, and sends 9 / 3. */
	@Test
	public void orderReqAndBaechaStateByIntent() {
		OrderListNew o = manualTab(OFF_WORK);
		OrderReq q = offerAsk(request(o, 50001));
		assertEquals("오더 수락 대기 [10초]", q.getTitle().toString());
		assertEquals("출발지 : 역삼역 3번출구\n\n이 오더를 수락하시겠습니까?", text(q, R.id.tv_req_smemo));
		q.startActivity(new android.content.Intent(q, DlgBaechaState.class).putExtra("title", "[배차] ").putExtra("body", "논현동 가구거리"));
		click(Phone.until(DlgBaechaState.class, 10000), R.id.btn_dlg_baecha_ok);
		Phone.until(OrderReq.class, 10000);
		int left = secondsLeft(q);
		Phone.run(2500);
		assertTrue("one countdown after the screen came back", left - secondsLeft(q) <= 3);
		click(q, R.id.btn_req_reorder);
		Phone.until("declined", 40000, () -> Phone.front() == o && order(50001).state == State.OPEN);

		OrderDetail od = request(o, 50002);
		click(offerAsk(od), R.id.btn_req_orderok);
		// the answer (5) may come before OrderReq has gone: then a new OrderDetail shows it
		Phone.until("accepted", 8000, () -> Phone.front() instanceof OrderDetail
				&& text(Phone.front(), R.id.tv_order_detail_cuname).equals("[개인]-김영수"));
		assertEquals(State.ACCEPTED, order(50002).state);

		Phone.front().startActivity(new android.content.Intent(od, DlgBaechaState.class).putExtra("title", "[배차] ").putExtra("body", "논현동 가구거리"));
		DlgBaechaState b = Phone.until(DlgBaechaState.class, 10000);
		assertEquals("[배차] 논현동 가구거리", text(b, R.id.tv_dlg_baecha_body));
		click(b, R.id.btn_dlg_baecha_ok);
		Phone.until(OrderDetail.class, 10000);
	}

	static int secondsLeft(OrderReq q) {
		return Integer.parseInt(q.getTitle().toString().replaceAll("[^0-9]", ""));
	}

	static OrderReq offerAsk(OrderDetail od) {
		od.startActivity(new android.content.Intent(od, OrderReq.class));
		return Phone.until(OrderReq.class, 10000);
	}
}
