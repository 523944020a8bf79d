package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import common.dialog.NoticeDialog;
import standin.DispatchServer;
import standin.State;
import welrolin.host.Phone;
import welrolin.service.BackgroundService;

public class LoginTest extends AppTest {

	/** A bound on the app's retries once the server is gone: 10 more connects of up to 10 s each. */
	private static final long RETRIES = 120000;

	/** Log in and reach the main screen on the notice tab. */
	@Test
	public void logsInToNoticeTab() {
		MainForm f = login(OFF_WORK);
		List<Integer> got = received(OFF_WORK);
		assertEquals(21, (int) got.get(0));
		assertTrue(got.toString(), got.containsAll(Arrays.asList(1024, 6000, 1013, 1026, 40, 3401)));
		TabWidget w = f.getTabHost().getTabWidget();
		assertEquals(4, w.getChildCount());
		String[] titles = { "오더", "완료", "공지", "메뉴" };
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], ((TextView) ((RelativeLayout) w.getChildAt(i)).getChildAt(1)).getText().toString());
		assertEquals("TAB_NOTICE", f.getTabHost().getCurrentTabTag());
		assertTrue(Phone.front() instanceof NoticeList);
	}

	/** An unknown number is refused with the server's title and message; the app ends. */
	@Test
	public void unknownNumberIsRefusedAndAppEnds() {
		Loading l = start("01099990000");
		Phone.until("login refused", 10000, () -> alertText().startsWith("로그인 실패|등록되지 않은 전화번호입니다."));
		assertFalse(server.isConnected("01099990000"));
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("app ends", 8000, () -> l.isFinishing() && Phone.service(BackgroundService.class) == null);
	}

	/** Alive every 8 s; a dropped connection is logged in again on the same screen; the error offers 재접속. */
	@Test
	public void staysConnectedThroughDrops() throws IOException {
		home(OFF_WORK);
		Activity tab = Phone.front();
		Phone.until("alive", 12000, () -> received(OFF_WORK).contains(3000));
		server.dropConnection(OFF_WORK);
		Phone.until("login again", 10000, () -> Collections.frequency(received(OFF_WORK), 21) == 2 && server.isConnected(OFF_WORK));
		assertSame(tab, Phone.front());
		assertNull(alert());

		server.stop();
		Phone.until("network error", RETRIES, () -> alertText().startsWith("네트워크 장애|"));
		assertEquals("재접속", alert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("종료", alert().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		server = DispatchServer.start(DispatchServer.DEFAULT_TCP, DispatchServer.DEFAULT_HTTP);
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("reconnected", 10000, () -> received(OFF_WORK).contains(21) && server.isConnected(OFF_WORK));
		assertSame(tab, Phone.front());
	}

	/** A connection lost for good while in the background brings the app back on its notice tab, with the error. */
	@Test
	public void lostInBackgroundComesBackOnNoticeTab() {
		home(OFF_WORK);
		Phone.home();
		server.stop();
		// after up to 10 more connects (10 s each); the same MainForm or a new one on top is the app in front again
		Phone.until("back in front", RETRIES, () -> Phone.top() instanceof MainForm && !Phone.inBackground());
		Phone.until("network error", 20000, () -> alertText().startsWith("네트워크 장애|"));
		assertEquals("TAB_NOTICE", ((MainForm) Phone.top()).getTabHost().getCurrentTabTag());
		assertTrue(Phone.front() instanceof NoticeList);
	}

	/** Back on the main screen asks; 종료 ends the app through Loading, and GPS is no longer asked. */
	@Test
	public void backExitsThroughLoading() {
		home(OFF_WORK);
		Phone.front().onBackPressed();
		assertEquals("프로그램 종료|프로그램을 종료하시겠습니까?", alertText());
		assertEquals("종료", alert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse("no 퇴근 while off work", alert().getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("app ends", 8000, () -> !Phone.running(MainForm.class) && Phone.service(BackgroundService.class) == null);
		assertEquals(List.of(), shadowOf(Phone.app.getSystemService(LocationManager.class)).getLocationUpdateListeners());
		Phone.until("socket closed", 5000, () -> !server.isConnected(OFF_WORK));
		assertFalse(received(OFF_WORK).contains(5019));
	}

	/** 퇴근 on the exit dialog is refused while an accepted order is counted; then 5019, off work, the app ends. */
	@Test
	public void workOffOnExit() {
		start(AT_WORK);
		Phone.until(DoneList.class, 10000);
		assertTrue(received(AT_WORK).containsAll(Arrays.asList(8, 5006, 1001)));
		readNotice(AT_WORK);
		Phone.front().onBackPressed();
		assertEquals("퇴근 후 종료", alert().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(app().mActivity.getString(R.string.msg_done_check), ShadowToast.getTextOfLatestToast());
		Phone.run(1000);
		assertFalse(received(AT_WORK).contains(5019));
		assertTrue(server.state().rider(AT_WORK).atWork());

		server.changeState(50010, State.DONE);
		Phone.until("order done", 8000, () -> data().DataOCount.m_AccCount == 0);
		Phone.front().onBackPressed();
		press(AlertDialog.BUTTON_NEUTRAL);
		untilServerGot(AT_WORK, 5019);
		Phone.until("app ends", 8000, () -> !Phone.running(MainForm.class) && Phone.service(BackgroundService.class) == null);
		assertFalse(server.state().rider(AT_WORK).atWork());
	}

	/** The order tab's button opens 출근, then 퇴근 (stay), 출근 again, 퇴근 and exit. */
	@Test
	public void attendsAndWorksOff() {
		MainForm f = home(OFF_WORK);
		OrderListNew o = orderTab(f);
		Button b = (Button) o.findViewById(R.id.btn_order_type_01);
		assertEquals("출근하기", b.getText().toString());
		click(o, R.id.btn_order_type_01);
		RiderAttend a = Phone.until(RiderAttend.class, 5000);
		click(a, R.id.btn_attend_ok);
		Phone.until("attended", 8000, () -> a.isFinishing() || a.isDestroyed());
		untilServerGot(OFF_WORK, 1001);
		assertTrue(server.state().rider(OFF_WORK).atWork());
		List<Integer> got = received(OFF_WORK);
		assertTrue(got.toString(), got.subList(got.indexOf(5004), got.size()).containsAll(Arrays.asList(8, 5006, 1001)));
		Phone.until("퇴근 offered", 5000, () -> b.getText().toString().equals("퇴근하기"));

		Phone.until("button enabled again (10 s after a tap)", 15000, b::isEnabled);
		click(o, R.id.btn_order_type_01);
		RiderWorkOff w = Phone.until(RiderWorkOff.class, 5000);
		click(w, R.id.btn_attend_ok);
		Phone.until("off work", 8000, () -> w.isFinishing() || w.isDestroyed());
		assertFalse(server.state().rider(OFF_WORK).atWork());
		Phone.until("출근 offered again", 5000, () -> b.getText().toString().equals("출근하기"));
		assertEquals("다시 출근처리 하시겠습니까?", ((TextView) o.findViewById(R.id.tv_order_remark)).getText().toString());

		Phone.until("button enabled again (10 s after a tap)", 15000, b::isEnabled);
		click(o, R.id.btn_order_type_01);
		click(Phone.until(RiderAttend.class, 5000), R.id.btn_attend_ok);
		Phone.until("at work again", 8000, () -> b.getText().toString().equals("퇴근하기"));
		Phone.until("button enabled again (10 s after a tap)", 15000, b::isEnabled);
		click(o, R.id.btn_order_type_01);
		click(Phone.until(RiderWorkOff.class, 5000), R.id.btn_attend_ok_exit);
		Phone.until("app ends", 8000, () -> !Phone.running(MainForm.class) && Phone.service(BackgroundService.class) == null);
		assertFalse(server.state().rider(OFF_WORK).atWork());
		assertEquals(2, Collections.frequency(received(OFF_WORK), 5019));
	}

	/** 출근 refused by the server: its text in an alert, 확인 closes the screen, still off work. */
	@Test
	public void attendRefusedShowsServerText() {
		synchronized (server.state()) {
			server.state().settings.put("min_balance", "60000");
		}
		OrderListNew o = orderTab(home(OFF_WORK));
		click(o, R.id.btn_order_type_01);
		RiderAttend a = Phone.until(RiderAttend.class, 5000);
		click(a, R.id.btn_attend_ok);
		Phone.until("refusal", 8000, () -> alertText().startsWith("알림|잔액이 부족합니다."));
		assertFalse(a.findViewById(R.id.btn_attend_ok).isEnabled());
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("attend closed", 5000, () -> a.isFinishing() || a.isDestroyed());
		assertFalse(server.state().rider(OFF_WORK).atWork());
		assertEquals("출근하기", ((Button) o.findViewById(R.id.btn_order_type_01)).getText().toString());
		assertFalse(received(OFF_WORK).contains(1001));
	}

	/** A stopped rider gets the badge alert at login, and the order tab shows it again instead of opening. */
	@Test
	public void stoppedRiderIsToldAndKeptFromOrders() {
		MainForm f = login(STOPPED);
		Phone.until("badge alert", 8000, () -> alertText().contains("업무정지 상태입니다."));
		press(AlertDialog.BUTTON_POSITIVE);
		f.getTabHost().getTabWidget().getChildAt(0).performClick();
		Phone.until("badge alert again", 5000, () -> alertText().contains("업무정지 상태입니다."));
		assertEquals("TAB_NOTICE", f.getTabHost().getCurrentTabTag());
	}

	/** Reconnecting at work sends the position and asks the count and orders again; a new accepted order then refuses 퇴근. */
	@Test
	public void reconnectAtWorkRecountsOrders() {
		OrderListNew o = orderTab(home(CABA));
		click(o, R.id.btn_order_type_01);
		RiderWorkOff w = Phone.until(RiderWorkOff.class, 5000);
		assertTrue(server.takeByOther(50001, CABA));
		server.clearReceived();
		server.dropConnection(CABA);
		Phone.until("login again", 10000, () -> received(CABA).containsAll(Arrays.asList(21, 8, 5006, 1001)));
		assertFalse(received(CABA).contains(1013));
		Phone.until("accepted order counted", 5000, () -> data().DataOCount.m_AccCount == 1);
		assertSame(w, Phone.top());
		click(w, R.id.btn_attend_ok);
		assertEquals(w.getString(R.string.msg_done_check), ShadowToast.getTextOfLatestToast());
		Phone.run(1000);
		assertFalse(received(CABA).contains(5019));
		assertTrue(server.state().rider(CABA).atWork());
	}

	/** Logs in and reads the notice the server pushes after 3401. */
	private MainForm home(String phone) {
		MainForm f = login(phone);
		readNotice(phone);
		return f;
	}

	private void readNotice(String phone) {
		Phone.until("pushed notice", 15000, () -> dialog() instanceof NoticeDialog);
		dialog().findViewById(R.id.notice_dlg_button).performClick();
		untilServerGot(phone, 2003);
	}

	private static OrderListNew orderTab(MainForm f) {
		f.getTabHost().getTabWidget().getChildAt(0).performClick();
		return Phone.until(OrderListNew.class, 5000);
	}
}
