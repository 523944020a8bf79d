/*
 * Robolectric tests that drive the caba call screen, the caba destination-area picker, caba order
 * details, the order map, the point-picking map and the external navigation launcher, each against
 * a server whose state the tests read and change. Small static helpers read and type text, wait
 * for toasts, find a screen's map fragment from either fragment manager and drag that map with
 * touch events. Setup helpers chain into each other: cabaOrderTab feeds cabaLocate and cabaOrder,
 * and mapDisplay and arriveMap borrow OrderTest's login-and-open path, so several tests start from
 * the same screen. Every read or write of the server state is done while holding that state's
 * monitor.
 */
package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.GoogleGeocode;
import standin.HttpApi;
import standin.State;
import welrolin.host.Phone;

/** Caba calls, caba destination areas, caba orders and the map screens. */
public class CabaTest extends AppTest {

	/**
	 * The cast to TextView also covers EditText and Button fields. A missing id gives a
	 * NullPointerException, and a view that is not a TextView gives a ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Replaces the text at once with no tap first, so a listener that reacts to a tap on the field
	 * does not run.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * ShadowToast.showedToast matches any toast shown since the last reset, not only the latest.
	 * An identical earlier toast therefore satisfies the wait unless ShadowToast.reset runs in
	 * between.
	 */
	static void toasted(String text) {
		Phone.until("toast " + text, 8000, () -> ShadowToast.showedToast(text));
	}

	/** A screen's map fragment: a SupportMapFragment (androidx) or a MapFragment (framework). */
	static Object mapFragment(Activity a, int id) {
		// The framework manager is asked first. Only when it has no fragment under the id is the
		// activity cast to FragmentActivity, and that cast throws for a plain Activity.
		android.app.Fragment f = a.getFragmentManager().findFragmentById(id);
		return f != null ? f : ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(id);
	}

	/** The stand-in map of a screen's map fragment. */
	static GoogleMap map(Activity a, int id) {
		// A one-element array lets the getMapAsync lambda hand its result out, since a lambda may
		// only capture effectively final locals.
		GoogleMap[] m = new GoogleMap[1];
		Object f = mapFragment(a, id);
		// Anything that is not a MapFragment is cast to SupportMapFragment. A missing fragment
		// therefore ends in a NullPointerException on the getMapAsync call.
		if (f instanceof MapFragment)
			((MapFragment) f).getMapAsync(g -> m[0] = g);
		else
			((SupportMapFragment) f).getMapAsync(g -> m[0] = g);
		// The map callback may arrive after getMapAsync returns, so the caller waits up to 5000 ms
		// for it.
		Phone.until("map ready", 5000, () -> m[0] != null);
		return m[0];
	}

	/** Drags the map with a finger by dx, dy pixels. */
	static void drag(Activity a, int id, float dx, float dy) {
		Object f = mapFragment(a, id);
		View v = f instanceof MapFragment ? ((MapFragment) f).getView() : ((SupportMapFragment) f).getView();
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		// The gesture starts at the view's centre in screen coordinates. For example, a 400x600
		// view placed at (0, 100) starts at (200, 400).
		float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five MOVE events, 20 ms apart, step through fifths of the offset. With dx -93 the x
		// positions run from x-18.6 to x-93, and UP lands at t+120 on the full offset.
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// One step lets the work queued by the gesture run before the caller reads the camera.
		Phone.step();
	}

	/**
	 * Converts the camera target with State.toX and toY and asks the server state for its nearest
	 * place, the same lookup the departure field is expected to show.
	 */
	String nearestAddress(LatLng c) {
		synchronized (server.state()) {
			return server.state().nearestPlace(State.toX(c.longitude), State.toY(c.latitude)).address;
		}
	}

	/** The departure follows the map, nearby riders as markers, 등록 (14) and 취소 (6002); a taxi call. */
	@Test
	public void createAndCancelCabaCall() {
		MainMenu m = menu(OFF_WORK);
		Phone.gps(37.5007, 127.0365);
		untilServerGot(OFF_WORK, 3501);
		CabaAdd c = open(m, 8, CabaAdd.class);
		GoogleMap g = map(c, R.id.map_caba);
		Phone.until("departure from the map centre", 10000, () -> text(c, R.id.et_caba_dpt_memo).equals("서울 강남구 역삼동 804"));
		// Exactly one marker is expected near that position; clicking it raises the call prompt.
		Phone.until("nearby rider", 10000, () -> g.getMarkers().size() == 1);
		g.clickMarker(g.getMarkers().get(0));
		Phone.step();
		// alertText gives the alert's title and message joined by "|", which is the format every
		// alert assertion here uses.
		assertEquals("기사 호출|(택시) 6789 기사님께 전화하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		// The first intent in Phone.outside is the dial request, and its data carries AT_WORK's
		// number.
		assertEquals("tel:" + AT_WORK, Phone.outside.get(0).getDataString());

		type(c, R.id.et_caba_dpt_memo, "코엑스");
		click(c, R.id.lay_caba_search);
		Phone.until("departure of the place found", 10000, () -> text(c, R.id.et_caba_dpt_memo).equals("서울 강남구 삼성동 159"));
		drag(c, R.id.map_caba, -93, -90);
		assertEquals("서울 강남구 삼성동 172-66", nearestAddress(g.getCameraPosition().target));
		Phone.until("departure follows the drag", 10000, () -> text(c, R.id.et_caba_dpt_memo).equals("서울 강남구 삼성동 172-66"));

		click(c, R.id.btn_caba_time_set);
		((EditText) shadowOf(alert()).getView()).setText("30");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("30분 후 출발", text(c, R.id.btn_caba_time_set));
		type(c, R.id.et_caba_arv_memo, "일산 라페스타");
		// Two confirmations come in a fixed order: the departure check first, then the request
		// itself, and each needs its own positive press.
		click(c, R.id.btn_caba_add);
		assertEquals("출발지 확인|서울 강남구 삼성동 172-66\n위 출발지로 요청하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("카바 요청|카바 요청 하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		untilServerGot(OFF_WORK, 14);
		toasted("카바 요청을 보냈습니다.");
		Phone.until(MainMenu.class, 8000);
		// cabaOf returns the last matching order in the iteration order of the server's map.
		State.Order o = cabaOf(OFF_WORK);
		assertEquals("30분 후)서울 강남구 삼성동 172-66", o.smemo);
		assertEquals(30, o.reserveMin);
		assertEquals(2301, o.locate2);
		assertEquals(40000, o.cost);
		// The stored position must lie within 60 State.distance units of the given coordinates.
		assertTrue(State.distance(o.x, o.y, State.toX(127.063160), State.toY(37.508844)) < 60);

		CabaAdd c2 = open(m, 8, CabaAdd.class);
		click(c2, R.id.btn_caba_cancel);
		Phone.until("cancel answer", 8000, () -> alertText().startsWith("카바 알림|"));
		assertEquals("카바 알림|카바 요청이 취소되었습니다.", alertText());
		assertEquals(State.CANCELLED, o.state);
		press(AlertDialog.BUTTON_POSITIVE);

		click(c2, R.id.rb_taxi_req);
		String dpt = text(c2, R.id.et_caba_dpt_memo);
		click(c2, R.id.btn_caba_add);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("택시 요청|택시 요청 하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		// The wait ends once cabaOf yields a different object, which needs the new taxi order to
		// be last for this owner.
		Phone.until("taxi call", 8000, () -> cabaOf(OFF_WORK) != o);
		assertEquals("(택시)" + dpt, cabaOf(OFF_WORK).smemo);
	}

	/** The other ends: no rider positions (server error), an unknown place, geocoding down, no departure, nothing to cancel. */
	@Test
	public void cabaCallRefusals() {
		MainMenu m = menu(OFF_WORK);
		// The 500 handler is registered before the screen opens, so the screen's first
		// rider-position request already fails.
		server.http().register("/ie_App_Rider_GetRiderPos", (method, path, q, body) -> new HttpApi.Reply(500, "text/plain", "down"));
		CabaAdd c = open(m, 8, CabaAdd.class);
		toasted("현재 위치를 찾을 수 없습니다.");
		toasted("서버와 통신할 수 없습니다.");
		// With the request failed, no rider markers reach the map.
		assertTrue(map(c, R.id.map_caba).getMarkers().isEmpty());

		type(c, R.id.et_caba_dpt_memo, "없는 장소");
		click(c, R.id.lay_caba_search);
		toasted("검색된 위치가 없습니다.");
		// The geocoder is made to answer 503 only after the unknown-place search, so the two cases
		// give the same toast for different causes.
		server.http().register(GoogleGeocode.PATH, (method, path, q, body) -> new HttpApi.Reply(503, "text/plain", "down"));
		ShadowToast.reset();
		type(c, R.id.et_caba_dpt_memo, "코엑스");
		click(c, R.id.lay_caba_search);
		toasted("검색된 위치가 없습니다.");
		type(c, R.id.et_caba_dpt_memo, "");
		click(c, R.id.btn_caba_add);
		toasted("출발 주소를 입력해주세요.");
		// An empty departure is refused with a toast alone, and no confirmation alert opens.
		assertEquals(null, alert());

		click(c, R.id.btn_caba_cancel);
		Phone.until("cancel answer", 8000, () -> alertText().startsWith("카바 알림|"));
		assertEquals("카바 알림|취소할 수 있는 카바 요청이 없습니다.", alertText());
		// Command 14 must never have been sent during any of these refusals.
		assertFalse(received(OFF_WORK).contains(14));
	}

	/** The caba rider on the order tab with a GPS fix at 홍대 (3501). */
	OrderListNew cabaOrderTab() {
		MainForm f = quietLogin(CABA);
		Phone.gps(37.5564, 126.9230);
		untilServerGot(CABA, 3501);
		// Tab child 0 is clicked directly, and the wait that follows returns the order list
		// activity.
		f.getTabHost().getTabWidget().getChildAt(0).performClick();
		return Phone.until(OrderListNew.class, 8000);
	}

	/** Opens CabaLocate from the order tab's location button and lists the areas of 서울 (6001). */
	CabaLocate cabaLocate(OrderListNew o) {
		click(o, R.id.btn_locate_selected);
		CabaLocate l = Phone.until(CabaLocate.class, 8000);
		((Spinner) l.findViewById(R.id.sp_caba_gu)).setSelection(1);
		Phone.until("areas of 서울", 8000, () -> "카바 도착지 [도착지 : 5건]".equals(l.getTitle().toString()));
		return l;
	}

	/** Taps an area row and confirms the alert it raises. */
	static void tapArea(CabaLocate l, int pos) {
		ListView lv = (ListView) l.findViewById(R.id.lv_items_caba);
		// A fresh row view from the adapter is passed, with the position also used as the id. The
		// step lets the resulting alert appear before it is confirmed.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		Phone.step();
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Picked caba areas (6001) filter the order tab and are saved; GPS returns to GPS (3501). */
	@Test
	public void cabaAreasFilterTheOrderTab() {
		OrderListNew o = cabaOrderTab();
		ListView lv = o.findViewById(R.id.lv_items);
		CabaLocate l = cabaLocate(o);
		untilServerGot(CABA, 6001);
		// Rows 2 and 4 fill name slots 1 and 2 in tap order, giving 홍대 then 여의도.
		tapArea(l, 2);
		tapArea(l, 4);
		assertEquals("홍대", text(l, R.id.et_caba_name1));
		assertEquals("여의도", text(l, R.id.et_caba_name2));
		click(l, R.id.btn_caba_ok);
		Phone.until("caba filter on the order tab", 8000, () -> Phone.front() == o && text(o, R.id.btn_locate_selected).equals("[홍대,여의도]"));
		// Order 50005 must be listed and 50001 must not, so the filter is proven by both presence
		// and absence.
		Phone.until("orders to or from 홍대, 여의도", 8000, () -> OrderTest.rows(lv).contains(50005));
		assertFalse(OrderTest.rows(lv).contains(50001));
		// Mode 0 is Context.MODE_PRIVATE. Slot 0 stores the area id 2103, and slot 1 stores its
		// name.
		android.content.SharedPreferences p = o.getSharedPreferences("WelroLinPrefs", 0);
		assertEquals(2103, p.getInt("qtec_caba_area_0_id", 0));
		assertEquals("여의도", p.getString("qtec_caba_area_1_nm", ""));

		int reports = java.util.Collections.frequency(received(CABA), 3501);
		click(o, R.id.btn_locate_selected);
		click(Phone.until(CabaLocate.class, 8000), R.id.btn_caba_gps);
		Phone.until("GPS reported", 8000, () -> java.util.Collections.frequency(received(CABA), 3501) > reports);
		Phone.until(OrderListNew.class, 8000);
		assertTrue(data().SaveLocate.m_bGPSUse);
	}

	/** The rules: none picked, four at most, a picked area taps off; the areas are back after a restart. */
	@Test
	public void cabaAreasRulesAndRestart() {
		OrderListNew o = cabaOrderTab();
		CabaLocate l = cabaLocate(o);
		// With no area picked, OK gives a toast and the picker stays in front.
		click(l, R.id.btn_caba_ok);
		toasted("도착지를 [선택]해 주세요!");
		assertTrue(Phone.front() == l);
		for (int i = 0; i < 4; i++)
			tapArea(l, i);
		ListView lv = (ListView) l.findViewById(R.id.lv_items_caba);
		// A fifth pick raises only a toast and no alert, so the limit is four slots.
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
		toasted("더이상 [추가] 하실수 없습니다!");
		assertEquals(null, alert());
		// Tapping an already picked row asks to remove it; here that is 잠실 in slot 2.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals("선택삭제|선택된 도착지 [잠실]\n삭제 하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", text(l, R.id.et_caba_name2));
		tapArea(l, 4);
		assertEquals("여의도", text(l, R.id.et_caba_name2));
		click(l, R.id.btn_caba_ok);
		Phone.until("caba filter", 8000, () -> Phone.front() == o && text(o, R.id.btn_locate_selected).equals("[강남,여의도,홍대,종로]"));

		// The process is ended and booted again, so slots 1 and 4 can only come back from the
		// saved preferences.
		Phone.endProcess();
		Phone.boot(CABA);
		Phone.launch(Loading.class);
		MainForm f = Phone.until(MainForm.class, 10000);
		f.getTabHost().getTabWidget().getChildAt(0).performClick();
		click(Phone.until(OrderListNew.class, 8000), R.id.btn_locate_selected);
		CabaLocate again = Phone.until(CabaLocate.class, 8000);
		assertEquals("강남", text(again, R.id.et_caba_name1));
		assertEquals("종로", text(again, R.id.et_caba_name4));
	}

	/** The caba rider's own caba call 50020, opened from the order tab (5). */
	OrderDetailCaba cabaOrder() {
		OrderListNew o = cabaOrderTab();
		ListView lv = o.findViewById(R.id.lv_items);
		Phone.until("own caba call listed", 8000, () -> OrderTest.rows(lv).contains(50020));
		OrderTest.tapRow(lv, 50020);
		OrderDetailCaba d = Phone.until(OrderDetailCaba.class, 8000);
		// The wait is on smemo, because the detail fills in after the activity is shown.
		Phone.until("detail shown", 8000, () -> text(d, R.id.tv_order_detail_smemo).equals("홍대 걷고싶은거리"));
		return d;
	}

	/** The caba call's detail (5); taken by a driver it can be boarded (탑 승, 4). */
	@Test
	public void cabaOrderBoarded() {
		OrderDetailCaba d = cabaOrder();
		assertEquals("일산 라페스타", text(d, R.id.tv_order_detail_dmemo));
		assertEquals("[기사]", text(d, R.id.tv_order_detail_cuname));
		assertEquals("마포택배", text(d, R.id.tv_order_detail_coname));
		assertEquals("02-3210-3000", text(d, R.id.tv_order_detail_cotel));
		assertEquals("010-3456-7890", text(d, R.id.tv_order_detail_cutel));
		// The wait button stays hidden until a driver takes the order.
		assertEquals(View.GONE, d.findViewById(R.id.btn_order_detail_wait).getVisibility());

		// Once another rider takes 50020 on the server, the detail must reveal the button without
		// any user action.
		server.takeByOther(50020, "01099990000");
		Phone.until("taken: 탑 승", 8000, () -> d.findViewById(R.id.btn_order_detail_wait).getVisibility() == View.VISIBLE);
		assertEquals("탑 승", text(d, R.id.btn_order_detail_wait));
		click(d, R.id.btn_order_detail_wait);
		untilServerGot(CABA, 4);
		Phone.until("detail closed", 8000, () -> d.isFinishing());
		assertEquals(State.DONE, server.state().order(50020).state);
	}

	/** The other ends: the center's answer to a cancel request (1025); 오더 취소 (6002). */
	@Test
	public void cabaOrderCancelAnswerAndCancel() {
		OrderDetailCaba d = cabaOrder();
		server.answerCancelRequest(50020, 1, "취소요청이 거절되었습니다.");
		Phone.until("answer", 8000, () -> alertText().startsWith("취소요청 알림|"));
		assertEquals("취소요청 알림|취소요청이 거절되었습니다.", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		// The detail data holds the 1 that was passed with the cancel answer.
		assertEquals(1, data().DataODeatil.m_DLocate2);

		click(d, R.id.btn_order_delete);
		untilServerGot(CABA, 6002);
		Phone.until(OrderListNew.class, 8000);
		Phone.until("cancel answer", 8000, () -> alertText().startsWith("카바 알림|"));
		assertEquals("카바 알림|카바 요청이 취소되었습니다.", alertText());
		assertEquals(State.CANCELLED, server.state().order(50020).state);
	}

	/**
	 * The own caba call's row and an offered one: the row's white back does not stay on a
	 * recycled row; offered to a driver (3) the caba call is not the rider's own, its numbers stay masked.
	 */
	@Test
	public void cabaOrderRowAndOfferedStaysMasked() {
		OrderListNew o = cabaOrderTab();
		ListView lv = o.findViewById(R.id.lv_items);
		Phone.until("own caba call and an order listed", 8000, () -> OrderTest.rows(lv).containsAll(List.of(50020, 50005)));
		View own = lv.getAdapter().getView(OrderTest.rows(lv).indexOf(50020), null, lv);
		// Order 50005's row is built on top of the own call's view. A null background shows that
		// the adapter resets the white back on recycled rows.
		View recycled = lv.getAdapter().getView(OrderTest.rows(lv).indexOf(50005), own, lv);
		assertEquals(null, recycled.findViewById(R.id.lay_item_back).getBackground());

		// The order is changed directly under the state's monitor to the offered state with
		// another rider, so the detail opened next has to mask both phone numbers.
		synchronized (server.state()) {
			server.state().order(50020).state = State.OFFERED;
			server.state().order(50020).rider = "01099990000";
			server.state().order(50020).offered = State.now();
		}
		OrderTest.tapRow(lv, 50020);
		OrderDetailCaba d = Phone.until(OrderDetailCaba.class, 8000);
		Phone.until("detail shown", 8000, () -> text(d, R.id.tv_order_detail_smemo).equals("홍대 걷고싶은거리"));
		assertEquals("***-****-****", text(d, R.id.tv_order_detail_cotel));
		assertEquals("***-****-****", text(d, R.id.tv_order_detail_cutel));
	}

	/** The rider's own order 50010 on MapDisplay (map option 0, from the start on OrderDetail). */
	MapDisplay mapDisplay() {
		OrderTest t = new OrderTest();
		// The helper instance must use this test's server, or its myOrder call would go to a
		// different server.
		t.server = server;
		OrderDetail od = t.myOrder(AT_WORK, 50010, 0);
		// Tapping the start memo opens MapDisplay, because map option 0 is set by myOrder.
		click(od, R.id.tv_order_detail_smemo);
		return Phone.until(MapDisplay.class, 8000);
	}

	static Marker marker(GoogleMap g, String title) {
		// Returns the first marker with the title, and fails the test when no marker has it.
		for (Marker k : g.getMarkers())
			if (k.getTitle().equals(title))
				return k;
		throw new AssertionError("no marker " + title);
	}

	/** The distance in MapDisplay's title, in metres. */
	static double titleDistance(Activity a) {
		String t = a.getTitle().toString();
		// The title must show exactly one decimal place. Stripping every character but digits and
		// dots turns "… : 1234.5 미터]" into 1234.5.
		assertTrue(t, t.matches("출발지까지 \\[총 거리 : [0-9]+\\.[0-9] 미터\\]"));
		return Double.parseDouble(t.replaceAll("[^0-9.]", ""));
	}

	/** Start and rider markers, the line and the distance; track / fix / start; the customer call (2500); closed, it takes no fix. */
	@Test
	public void orderOnTheMap() {
		MapDisplay md = mapDisplay();
		GoogleMap g = map(md, R.id.map_def);
		Phone.until("markers and line", 8000, () -> g.getMarkers().size() == 2 && g.getPolylines().size() == 1);
		LatLng start = new LatLng(37.4976, 126.9974), rider = new LatLng(37.5007, 126.9974 + 0.0391);
		Marker s = marker(g, "출발 : 반포동 서래마을"), r = marker(g, "현재위치");
		assertEquals("전화 : 01033334444", s.getSnippet());
		assertEquals(start.latitude, s.getPosition().latitude, 1e-6);
		assertEquals(OrderTest.LON, r.getPosition().longitude, 1e-6);
		assertEquals(List.of(s.getPosition(), r.getPosition()), g.getPolylines().get(0).getPoints());
		double d = titleDistance(md);
		// A 20 m tolerance is allowed between the app's distance and State.distance.
		assertEquals(State.distance(State.toX(start.longitude), State.toY(start.latitude), State.toX(OrderTest.LON), State.toY(OrderTest.LAT)), d, 20); // haversine against the ellipsoid

		assertEquals("위치추적", text(md, R.id.btn_map_rider_pos));
		Phone.gps(37.5045, 127.0490); // 선릉역: the rider marker follows
		Phone.until("rider moved", 8000, () -> r.getPosition().longitude == 127.0490);
		// The new position at 127.0490 lies farther east than the start, so the title distance
		// must grow.
		assertTrue(titleDistance(md) > d);
		// After this click the label changes to 위치고정 and the camera centres on the rider.
		click(md, R.id.btn_map_rider_pos);
		assertEquals("위치고정", text(md, R.id.btn_map_rider_pos));
		assertEquals(127.0490, g.getCameraPosition().target.longitude, 1e-6);
		long fixed = SystemClock.elapsedRealtime();
		// Seven seconds of phone time pass before the next position is given.
		Phone.until("7 s later", 20000, () -> SystemClock.elapsedRealtime() - fixed > 7000);
		Phone.gps(37.5133, 127.1001); // 잠실: tracked, the marker and the camera follow
		Phone.until("rider tracked", 8000, () -> r.getPosition().longitude == 127.1001);
		assertEquals(127.1001, g.getCameraPosition().target.longitude, 1e-6);
		// The start button both moves the camera to the start and returns the label to 위치추적.
		click(md, R.id.btn_map_start_pos);
		assertEquals("위치추적", text(md, R.id.btn_map_rider_pos));
		assertEquals(start.longitude, g.getCameraPosition().target.longitude, 1e-6);

		g.clickInfoWindow(s);
		Phone.step();
		assertEquals("전화연결|[전화 : 01033334444] 으로 전화연결 하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		untilServerGot(AT_WORK, 2500);
		Phone.until("call placed", 8000, () -> !Phone.outside.isEmpty());
		assertEquals("tel:01033334444", Phone.outside.get(0).getDataString());
		// An ACTION_CALL intent, unlike a dial intent, places the call directly from this screen.
		assertEquals(Intent.ACTION_CALL, Phone.outside.get(0).getAction()); // MapDisplay's own call, not OrderDetail's dialer

		click(md, R.id.btn_map_close);
		long closed = SystemClock.elapsedRealtime();
		Phone.until("7 s later", 20000, () -> SystemClock.elapsedRealtime() - closed > 7000);
		Phone.gps(37.5045, 127.0490);
		// After close and a seven-second gap, a new position must leave the marker at 127.1001, so
		// updates have stopped.
		Phone.run(500);
		assertEquals(127.1001, r.getPosition().longitude, 1e-9);
	}

	/** The other ends: without a rider position only the start shows; the server refuses the call (2500). */
	@Test
	public void mapWithoutPositionAndCallRefused() {
		MainForm f = quietLogin(AT_WORK);
		// The option is set before the order is opened, so MapDisplay starts with map option 0.
		app().m_MapOption = 0;
		OrderTest.tab(f, 1);
		ListView lv = Phone.until(DoneList.class, 8000).findViewById(R.id.lv_items_nopage);
		Phone.until("done list", 10000, () -> OrderTest.rows(lv).contains(50010));
		OrderTest.tapRow(lv, 50010);
		OrderDetail od = Phone.until(OrderDetail.class, 8000);
		Phone.until("detail shown", 10000, () -> text(od, R.id.tv_order_detail_smemo).length() > 0);
		click(od, R.id.tv_order_detail_smemo);
		MapDisplay md = Phone.until(MapDisplay.class, 8000);
		GoogleMap g = map(md, R.id.map_def);
		Phone.until("start marker", 8000, () -> g.getMarkers().size() == 1);
		// With only the start known, the camera sits on it at exactly zoom 18, the rider button is
		// disabled and the title shows no distance.
		assertEquals(18, g.getCameraPosition().zoom, 0);
		assertEquals(126.9974, g.getCameraPosition().target.longitude, 1e-6);
		assertTrue(g.getPolylines().isEmpty());
		assertFalse(md.findViewById(R.id.btn_map_rider_pos).isEnabled());
		assertFalse(md.getTitle().toString().contains("총 거리"));

		synchronized (server.state()) {
			// Giving the order to OFF_WORK is set up so that the server refuses the call request
			// that follows.
			server.state().order(50010).rider = OFF_WORK;
		}
		g.clickInfoWindow(g.getMarkers().get(0));
		Phone.step();
		press(AlertDialog.BUTTON_POSITIVE);
		untilServerGot(AT_WORK, 2500);
		// After 1500 ms no intent may have left the app.
		Phone.run(1500);
		assertTrue(Phone.outside.isEmpty());
	}

	/** Arrive for the rider's own order 50010, and its map (ActivityMap) showing the current address. */
	ActivityMap arriveMap() {
		OrderTest t = new OrderTest();
		t.server = server;
		click(t.myOrder(AT_WORK, 50010, 0), R.id.btn_order_detail_ok);
		Arrive a = Phone.until(Arrive.class, 10000);
		// Arrive sends command 5037 before its map button is used.
		untilServerGot(AT_WORK, 5037);
		click(a, R.id.btn_arrive_map);
		ActivityMap m = Phone.until(ActivityMap.class, 10000);
		Phone.until("current address", 10000, () -> text(m, R.id.tv_map_memo).equals("서울 강남구 역삼동 804"));
		return m;
	}

	/** Rows of DialogAddressSearch as shown: the place name (if any) and the address. */
	static List<String> rows(DialogAddressSearch d) {
		ListView lv = (ListView) d.findViewById(R.id.lv_address_search);
		List<String> l = new java.util.ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView k = v.findViewById(R.id.tv_map_keyword);
			// The place name and one space are prepended only while the keyword view is visible.
			l.add((k.getVisibility() == View.VISIBLE ? k.getText() + " " : "") + ((TextView) v.findViewById(R.id.tv_map_address)).getText());
		}
		return l;
	}

	/** ActivityMap from Arrive: search (address, then keyword), a picked row moves the map, 변경 returns it. */
	@Test
	public void pickAPointOnTheMap() {
		ActivityMap m = arriveMap();
		assertEquals("방배동 카페골목", text(m, R.id.et_map_serach));
		type(m, R.id.et_map_serach, "역삼");
		click(m, R.id.btn_map_search);
		DialogAddressSearch d = Phone.until(DialogAddressSearch.class, 10000);
		assertEquals("검색 결과 : 3건", text(d, R.id.tv_address_title));
		assertEquals(List.of("서울 강남구 역삼동 804", "역삼역 (서울 강남구 역삼동 804)", "서울 강남구 역삼동 858"), rows(d));
		ListView lv = (ListView) d.findViewById(R.id.lv_address_search);
		// performClick on a row view relies on the row's own click listener, not on the list's
		// item-click listener.
		lv.getAdapter().getView(2, null, lv).performClick();
		Phone.step();
		Phone.until("the map at the picked row", 10000, () -> Phone.front() == m && text(m, R.id.tv_map_memo).equals("서울 강남구 역삼동 858"));
		assertEquals(127.027619, map(m, R.id.map_choice).getCameraPosition().target.longitude, 1e-6);

		click(m, R.id.btn_set_smemo);
		dialog().findViewById(R.id.btn_dlg_ok).performClick();
		Arrive a = Phone.until(Arrive.class, 10000);
		// The result intent carries the picked address, the untouched search keyword, and
		// YPOS/XPOS as latitude and longitude.
		Intent back = shadowOf(m).getResultIntent();
		assertEquals("서울 강남구 역삼동 858", back.getStringExtra("SMEMO"));
		assertEquals("방배동 카페골목", back.getStringExtra("KEYWORD"));
		assertEquals(37.497952, back.getDoubleExtra("YPOS", 0), 1e-6);
		assertEquals(127.027619, back.getDoubleExtra("XPOS", 0), 1e-6);
		assertEquals("서울 강남구 역삼동 858", text(a, R.id.tv_arrive_dmemo));
	}

	/** The other ends: a one-letter search, nothing found, 변경취소 keeps the destination. */
	@Test
	public void mapSearchRulesAndCancel() {
		ActivityMap m = arriveMap();
		// A one-letter search is refused with a toast before any dialog opens.
		type(m, R.id.et_map_serach, "역");
		click(m, R.id.btn_map_search);
		toasted("두 글자 이상 검색해주세요.");
		type(m, R.id.et_map_serach, "없는 동네");
		click(m, R.id.btn_map_search);
		DialogAddressSearch d = Phone.until(DialogAddressSearch.class, 10000);
		assertEquals("검색 결과 : 0건", text(d, R.id.tv_address_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_empty).getVisibility());
		click(d, R.id.lay_msa_close);
		Phone.until(ActivityMap.class, 8000);
		// Closing an empty result leaves the map memo at the current address.
		assertEquals("서울 강남구 역삼동 804", text(m, R.id.tv_map_memo));

		click(m, R.id.btn_set_smemo);
		dialog().findViewById(R.id.btn_dlg_cancel).performClick();
		Arrive a = Phone.until(Arrive.class, 10000);
		// Cancelling the change keeps Arrive's destination at its earlier value.
		assertEquals("방배동 카페골목", text(a, R.id.tv_arrive_dmemo));
	}

	/** MapInfoSGMobile by an Intent: not installed, 설치 opens the store; installed, 실행 hands the position over. */
	@Test
	public void sgMobileInstallOrRun() {
		quietLogin(OFF_WORK);
		// This position is what later arrives as PLAT and PLON in the navigation URI.
		Phone.gps(37.5007, 127.0365);
		untilServerGot(OFF_WORK, 3501);
		Activity front = Phone.front();
		front.startActivity(new Intent(front, MapInfoSGMobile.class));
		MapInfoSGMobile s = Phone.until(MapInfoSGMobile.class, 8000);
		assertEquals("설치 확인|SGMobile 네비게이션이 설치되어 있지 않습니다.", alertText());
		// The negative answer keeps the screen open in its install state, with the run button
		// gone.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.GONE, s.findViewById(R.id.btn_show_map_00).getVisibility());
		assertEquals("먼저 아래 설치 버튼을 눌러 네비게이션을 설치 해 주시기 바랍니다.", text(s, R.id.tv_map_msg_00));
		click(s, R.id.btn_install_package);
		assertEquals("market://details?id=com.eksys.gis.sgmobile", Phone.outside.get(0).getDataString());
		// The install button sends a market URI and finishes the screen.
		assertTrue(s.isFinishing());

		android.content.pm.PackageInfo pkg = new android.content.pm.PackageInfo();
		pkg.packageName = "com.eksys.gis.sgmobile";
		pkg.applicationInfo = new android.content.pm.ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		// Registering the package through the shadow PackageManager makes the next launch treat it
		// as installed.
		shadowOf(front.getPackageManager()).installPackage(pkg);
		front.startActivity(new Intent(front, MapInfoSGMobile.class));
		MapInfoSGMobile run = Phone.until(MapInfoSGMobile.class, 8000);
		assertEquals(null, alert());
		click(run, R.id.btn_show_map_00);
		// Index 1 is read because index 0 still holds the market intent from the first launch.
		android.net.Uri u = Phone.outside.get(1).getData();
		assertEquals("sgmobile://search", u.getScheme() + "://" + u.getHost());
		assertEquals("37.5007", u.getQueryParameter("PLAT"));
		assertEquals("127.0365", u.getQueryParameter("PLON"));
		assertEquals("현재위치", u.getQueryParameter("PCTN"));
	}

	/** The rider's last caba call at the server. */
	State.Order cabaOf(String phone) {
		State.Order last = null;
		synchronized (server.state()) {
			// Only orders with the caba flag whose owner matches count, and the last such order in
			// iteration order wins. When none match, the method returns null.
			for (State.Order o : server.state().orders.values())
				if (o.caba && o.owner.equals(phone))
					last = o;
		}
		return last;
	}
}
