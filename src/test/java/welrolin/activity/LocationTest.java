package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import common.dialog.NoticeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.State;
import welrolin.host.Phone;
import welrolin.manager.DataManager;

/** Where the rider is — GPS reports, the place name, a chosen area, street calls. */
public class LocationTest extends AppTest {

	static final String GPS_NOTICE = "GPS로 현재 위치가 갱신되었습니다.";

	/** Logs in, closes the office's pushed notice and opens the order tab. */
	OrderListNew orderTab(String phone) {
		MainForm f = login(phone);
		Phone.until("pushed notice", 10000, () -> dialog() instanceof NoticeDialog);
		dialog().findViewById(R.id.notice_dlg_button).performClick();
		f.getTabHost().getTabWidget().getChildAt(0).performClick();
		return Phone.until(OrderListNew.class, 5000);
	}

	long lastFix = -1;

	/** Runs the phone until it may give the next fix. */
	void settle() {
		if (lastFix >= 0)
			Phone.until("7 s after the last fix", 30000, () -> SystemClock.elapsedRealtime() - lastFix >= 7000);
	}

	/** A fix from a provider, with its accuracy in metres, 7 s after the last (the app asks no faster). */
	void fix(String provider, double lat, double lon, float accuracy) {
		settle();
		lastFix = SystemClock.elapsedRealtime();
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) Phone.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	State.Rider rider(String phone) {
		synchronized (server.state()) {
			return server.state().rider(phone);
		}
	}

	int count(String phone, int cmd) {
		int n = 0;
		for (int c : received(phone))
			n += c == cmd ? 1 : 0;
		return n;
	}

	static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** A GPS fix is reported (3501), the server keeps it, and the button shows the nearest place. */
	@Test
	public void reportsThePositionAndShowsThePlace() {
		OrderListNew o = orderTab(OFF_WORK);
		Phone.gps(37.508900, 127.063000); // by 삼성역
		untilServerGot(OFF_WORK, 3501);
		State.Rider r = rider(OFF_WORK);
		assertEquals(State.toX(127.063000), r.x, 1);
		assertEquals(State.toY(37.508900), r.y, 1);
		assertEquals(1, r.provider); // GPS only
		Phone.until("place name", 15000, () -> text(o, R.id.btn_locate_selected).equals("서울 강남구 삼성동 172-66부근"));
	}

	/**
	 * Rules: under 20 m nothing is sent; a move inside the same place is sent without a new
	 * "GPS" notice; a fix far less accurate than the last is ignored; a new place shows the notice.
	 */
	@Test
	public void onlyMovesAndBetterFixesAreReported() {
		OrderListNew o = orderTab(OFF_WORK);
		String gps = LocationManager.GPS_PROVIDER;
		fix(gps, 37.508900, 127.063000, 10);
		Phone.until("place name", 15000, () -> data().SaveLocate.m_LocateName.endsWith("부근"));
		Phone.until("GPS notice", 5000, () -> ShadowToast.showedToast(GPS_NOTICE));
		ShadowToast.reset();
		int sent = count(OFF_WORK, 3501);

		fix(gps, 37.509035, 127.063000, 10); // 15 m
		settle();
		assertEquals(sent, count(OFF_WORK, 3501));
		String name = data().SaveLocate.m_LocateName;
		fix(gps, 37.509200, 127.063000, 10); // 33 m from the last report, still by 삼성역
		Phone.until("second report", 8000, () -> count(OFF_WORK, 3501) == sent + 1);
		Phone.until("second lookup", 15000, () -> data().SaveLocate.m_LocateName != name);
		Phone.run(300);
		assertFalse(ShadowToast.showedToast(GPS_NOTICE));

		fix(gps, 37.556397, 126.922965, 600); // a poor fix far away
		settle();
		assertEquals(sent + 1, count(OFF_WORK, 3501));
		fix(gps, 37.513261, 127.100133, 10); // 잠실역
		Phone.until("third report", 8000, () -> count(OFF_WORK, 3501) == sent + 2);
		assertEquals(State.toX(127.100133), rider(OFF_WORK).x, 1);
		Phone.until("new place", 15000, () -> text(o, R.id.btn_locate_selected).equals("서울 송파구 잠실동 40-1부근"));
		Phone.until("GPS notice", 5000, () -> ShadowToast.showedToast(GPS_NOTICE));
	}

	/** Providers: with only the network left the rider is told so; with none the app must end. */
	@Test
	public void gpsOffWarnsAndNoProviderEnds() {
		OrderListNew o = orderTab(OFF_WORK);
		fix(LocationManager.NETWORK_PROVIDER, 37.500622, 127.036456, 80);
		untilServerGot(OFF_WORK, 3501);
		assertEquals(2, rider(OFF_WORK).provider); // network only
		Phone.gpsEnabled(LocationManager.GPS_PROVIDER, false);
		Phone.until("network notice", 5000, () -> "네트워크(기지국) 위치를 사용합니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(o, Phone.front());
		assertEquals("", alertText());
		Phone.gpsEnabled(LocationManager.NETWORK_PROVIDER, false);
		Phone.until("exit alert", 5000, () -> alertText().startsWith("GPS 사용확인|"));
	}

	boolean listed(int orderId) {
		synchronized (data().ListOrder) {
			for (DataManager.ObjOrder o : data().ListOrder)
				if (o != null && o.m_OrderID == orderId)
					return true;
		}
		return false;
	}

	/**
	 * The mode button and the radius spinner send the position with both radii and the auto
	 * flag (8); the server keeps them and pushes only the orders inside.
	 */
	@Test
	public void modeAndRadiusDecideWhichOrdersCome() {
		OrderListNew o = orderTab(CABA);
		Phone.gps(37.500622, 127.036456); // 역삼역
		untilServerGot(CABA, 3501);
		assertEquals("자동", text(o, R.id.btn_order_auto));
		click(o, R.id.btn_order_auto);
		assertEquals("수동", text(o, R.id.btn_order_auto));
		Phone.until("manual, 5 km kept", 8000, () -> !rider(CABA).autoCall && rider(CABA).sudongRadius == 5000);
		assertEquals(State.toX(127.036456), rider(CABA).x, 1);

		int far = server.placeOrder(10, "잠실역", 37.513261, 127.100133, "", 0, 0, 12000, 1200); // 5.8 km
		int near = server.placeOrder(10, "삼성역", 37.508844, 127.063160, "", 0, 0, 12000, 1200); // 2.5 km
		Phone.until("near order", 8000, () -> listed(near));
		assertFalse(listed(far));

		((Spinner) o.findViewById(R.id.sp_radius)).setSelection(1); // 10Km
		Phone.until("10 km kept", 8000, () -> rider(CABA).sudongRadius == 10000);
		int far2 = server.placeOrder(10, "잠실역", 37.513261, 127.100133, "", 0, 0, 12000, 1200);
		Phone.until("far order", 8000, () -> listed(far2));

		Phone.until("mode button back", 5000, () -> o.findViewById(R.id.btn_order_auto).isEnabled());
		click(o, R.id.btn_order_auto);
		((Spinner) o.findViewById(R.id.sp_radius)).setSelection(1); // 1.0 km
		Phone.until("auto 1 km kept", 8000, () -> rider(CABA).autoCall && rider(CABA).autoRadius == 1000);
		assertEquals(10000, rider(CABA).sudongRadius);
	}

	/**
	 * The location button opens LocateList; a gu (1014) or a typed name (1015) lists areas,
	 * and the gu list closed after a search the gu's areas again; a picked area is the position (8)
	 * and GPS is not reported until the GPS button.
	 */
	@Test
	public void chosenAreaIsThePositionUntilGpsAgain() {
		OrderListNew o = orderTab(OFF_WORK);
		String gps = LocationManager.GPS_PROVIDER;
		fix(gps, 37.500622, 127.036456, 10); // 역삼역
		untilServerGot(OFF_WORK, 3501);
		click(o, R.id.btn_locate_selected);
		LocateList l = Phone.until(LocateList.class, 5000);
		Spinner gu = (Spinner) l.findViewById(R.id.sp_locate_gu);
		assertEquals("서초구", gu.getAdapter().getItem(2));
		gu.setSelection(2);
		untilServerGot(OFF_WORK, 1014);
		Phone.until("areas of 서초구", 8000, () -> "지역 선택 [지명 : 4건]".equals(l.getTitle().toString()));

		EditText search = (EditText) l.findViewById(R.id.et_area_search);
		search.setText("반");
		assertFalse(l.findViewById(R.id.btn_area_search).isEnabled());
		search.setText("반포");
		click(l, R.id.btn_area_search);
		untilServerGot(OFF_WORK, 1015);
		Phone.until("found 반포동", 8000, () -> "지역 선택 [지명 : 1건]".equals(l.getTitle().toString()));
		int guLists = count(OFF_WORK, 1014);
		gu.performClick(); // the gu list opened and closed with the back key: the gu's areas again
		Phone.step();
		alert().onBackPressed();
		Phone.until("areas of 서초구 again", 8000, () -> "지역 선택 [지명 : 4건]".equals(l.getTitle().toString()));
		assertEquals(guLists + 1, count(OFF_WORK, 1014));
		click(l, R.id.btn_area_search);
		Phone.until("found 반포동 again", 8000, () -> "지역 선택 [지명 : 1건]".equals(l.getTitle().toString()));
		ListView list = (ListView) l.findViewById(R.id.lv_items_locate);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("반포동 서초구", shadowOf(alert()).getMessage());
		int locates = count(OFF_WORK, 8);
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("locate sent", 8000, () -> count(OFF_WORK, 8) > locates);
		assertEquals(State.toX(127.004897), rider(OFF_WORK).x, 1); // 반포동
		assertEquals(State.toY(37.504503), rider(OFF_WORK).y, 1);
		Phone.until(OrderListNew.class, 5000);
		assertEquals("반포동", text(o, R.id.btn_locate_selected));

		int reports = count(OFF_WORK, 3501);
		fix(gps, 37.508844, 127.063160, 10); // 삼성역: not reported while the area is used
		settle();
		assertEquals(reports, count(OFF_WORK, 3501));
		click(o, R.id.btn_locate_selected);
		click(Phone.until(LocateList.class, 5000), R.id.btn_locate_gps_use);
		Phone.until("GPS reported", 8000, () -> count(OFF_WORK, 3501) > reports);
		assertEquals(State.toX(127.063160), rider(OFF_WORK).x, 1);
		Phone.until(OrderListNew.class, 5000);
		Phone.until("place name", 15000, () -> text(o, R.id.btn_locate_selected).equals("서울 강남구 삼성동 172-66부근"));
	}

	/** Logs in, closes the pushed notice, gives a GPS fix and opens SiteCall from the menu (cell 11). */
	SiteCall siteCall(String phone) {
		MainForm f = login(phone);
		Phone.until("pushed notice", 10000, () -> dialog() instanceof NoticeDialog);
		dialog().findViewById(R.id.notice_dlg_button).performClick();
		f.getTabHost().getTabWidget().getChildAt(3).performClick();
		MainMenu m = Phone.until(MainMenu.class, 5000);
		Phone.gps(37.500700, 127.036500); // by 역삼역
		GridView gv = (GridView) m.findViewById(R.id.gv_menu);
		gv.performItemClick(gv.getAdapter().getView(11, null, gv), 11, 11);
		return Phone.until(SiteCall.class, 5000);
	}

	/** Types into a field as the rider does: a tap, then the text. */
	static void type(android.app.Activity a, int id, String text) {
		click(a, id);
		((EditText) a.findViewById(id)).setText(text);
	}

	State.Order orderOf(String customer) {
		synchronized (server.state()) {
			for (State.Order o : server.state().orders.values())
				if (o.cus1.equals(customer))
					return o;
		}
		return null;
	}

	/** A street call for oneself (자가) is registered as the rider's order and the done tab opens. */
	@Test
	public void streetCallForOneself() {
		SiteCall c = siteCall(CABA);
		Phone.until("start filled", 15000, () -> text(c, R.id.et_site_call_start).equals("서울 강남구 역삼동 804부근"));
		type(c, R.id.et_site_call_number, "010-8765-1234");
		type(c, R.id.et_site_call_money, "15000");
		click(c, R.id.btn_site_call_ok);
		untilServerGot(CABA, 5032);
		Phone.until("result", 8000, () -> alertText().startsWith("현장 콜 접수|현장콜이 자가 배차되었습니다."));
		State.Order o = orderOf("01087651234");
		assertEquals(State.ACCEPTED, o.state);
		assertEquals(CABA, o.rider);
		assertEquals("서울 강남구 역삼동 804부근", o.smemo);
		assertEquals(15000, o.cost);
		assertEquals(State.toX(127.036500), o.x, 1);
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until(DoneList.class, 8000);
		assertFalse(Phone.running(SiteCall.class));
	}

	/**
	 * Rules: a fare under 8,000 or none, or a short number is refused on the screen; a refusal from
	 * the server keeps the form; a call for another company (타사) is an open order, and the menu stays.
	 */
	@Test
	public void streetCallRefusalsAndOtherCompany() {
		SiteCall c = siteCall(CABA);
		type(c, R.id.et_site_call_start, "강남역 11번 출구");
		type(c, R.id.et_site_call_number, "010-8765-1234");
		type(c, R.id.et_site_call_money, "7000");
		click(c, R.id.btn_site_call_ok);
		assertEquals("요금은 8,000원 이상 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_site_call_money, "9000");
		type(c, R.id.et_site_call_number, "0101234");
		click(c, R.id.btn_site_call_ok);
		assertEquals("고객의 전화번호를 입력하여 주십시오.", ShadowToast.getTextOfLatestToast());
		click(c, R.id.et_site_call_money); // the tap clears the fare
		click(c, R.id.btn_site_call_ok);
		assertEquals("요금은 8,000원 이상 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_site_call_money, "9000");

		synchronized (server.state()) {
			rider(CABA).off = true; // the office has the rider leave work
		}
		type(c, R.id.et_site_call_number, "010-8765-1234");
		click(c, R.id.btn_site_call_ok);
		Phone.until("refusal", 8000, () -> alertText().equals("현장 콜 접수|출근 후 현장콜을 접수할 수 있습니다."));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(c, Phone.front());
		assertEquals("강남역 11번 출구", text(c, R.id.et_site_call_start));
		assertEquals(null, orderOf("01087651234"));

		synchronized (server.state()) {
			rider(CABA).off = false;
		}
		click(c, R.id.rb_site_call_ta);
		click(c, R.id.btn_site_call_ok);
		Phone.until("registered", 8000, () -> alertText().startsWith("현장 콜 접수|현장콜이 타사 오더로 등록되었습니다."));
		State.Order o = orderOf("01087651234");
		assertEquals(State.OPEN, o.state);
		assertEquals("", o.rider);
		assertEquals(9000, o.cost);
		assertEquals(State.toX(127.027619), o.x, 1); // 강남역, found by its name
		assertEquals(2, count(CABA, 5032)); // the refusal and this one: the screen's refusals sent nothing
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until(MainMenu.class, 5000);
	}
}
