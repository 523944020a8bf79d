/*
 * Exercises the notice tab, the message board, the memo cell, and what the server pushes to a
 * logged-in rider: notices, admin and lock messages, and failed auto-dispatch overlays. Tests read
 * list rows by inflating adapter views and tap them through performItemClick, then check both the
 * dialogs and toasts the app shows and the records and command codes the server ends with. Server
 * state is also changed directly, board removals under synchronized(server.state()), so the app
 * meets posts that vanished behind its back. notice and post look up server records by id or title
 * and return null when none matches.
 */
package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.SoundPool;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import common.dialog.NoticeDialog;
import standin.State;
import welrolin.host.Phone;
import welrolin.service.BackgroundService;

/** The notice tab, the board, and what the office sends to the rider. */
public class NoticeTest extends AppTest {

	/** What each row of the list shows. */
	static List<String> rows(ListView lv, int textId) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return l;
	}

	static void tapRow(ListView lv, int textId, String text) {
		// A text not in the list gives -1, which is then passed on to the adapter as a position.
		int i = rows(lv, textId).indexOf(text);
		// Position and id are both i; Phone.step lets the click handler run before the caller
		// checks anything.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Phone.step();
	}

	static String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	State.Notice notice(int id) {
		for (State.Notice n : server.state().notices)
			if (n.id == id)
				return n;
		return null;
	}

	State.Board post(String title) {
		// Iterates under the state's monitor, the same one the tests hold while removing boards;
		// the first post with the title wins.
		synchronized (server.state()) {
			for (State.Board b : server.state().boards)
				if (b.title.equals(title))
					return b;
		}
		return null;
	}

	/** 1003 lists the notices of the chosen kind, newest on top; a row asks 6 and shows the notice. */
	@Test
	public void noticeTabListsKindsAndOpensOne() {
		quietLogin(OFF_WORK);
		NoticeList n = (NoticeList) Phone.front();
		ListView lv = n.findViewById(R.id.lv_items);
		Phone.until("notices listed", 8000, () -> lv.getAdapter().getCount() > 0);
		// Kinds are filtered by buttons; the default list holds three notices, newest on top.
		assertEquals(Arrays.asList("오늘의 공지", "접수금 정산일 변경", "설 연휴 배차 안내"), rows(lv, R.id.tv_item_notice));
		click(n, R.id.btn_notice_caba);
		assertEquals(Arrays.asList("카바 운행 수칙"), rows(lv, R.id.tv_item_notice));
		click(n, R.id.btn_notice_bohum);
		assertEquals(Arrays.asList("기사 보험 갱신 안내"), rows(lv, R.id.tv_item_notice));
		// The job button brings back a list holding 설 연휴 배차 안내 for the tap below.
		click(n, R.id.btn_notice_job);

		tapRow(lv, R.id.tv_item_notice, "설 연휴 배차 안내");
		// The row tap sends 6 before the notice dialog appears.
		untilServerGot(OFF_WORK, 6);
		Phone.until("notice dialog", 8000, () -> alert() != null);
		assertEquals("설 연휴 배차 안내", text(alert(), R.id.tv_notice_title));
		// The date comes from the server record at day precision, so the check is independent of
		// the time of day.
		assertEquals("날짜 : " + State.fmt(notice(1).date, "yyyy-MM-dd"), text(alert(), R.id.tv_notice_date));
		assertEquals("연휴 기간에는 오후 10시까지 배차합니다.\n안전 운행 부탁드립니다.", text(alert(), R.id.tv_notice_body));
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(dialog());
	}

	/** A notice the office sends opens with 읽음; closing it sends 2003 and the server marks it read. */
	@Test
	public void pushedNoticeIsReadBack() {
		quietLogin(OFF_WORK);
		// sendNotice returns the notice id used for the lookups below; the wait allows 15 s
		// because the push is shown about 5 s after it is sent.
		int id = server.sendNotice(OFF_WORK, 0, "긴급 공지", "오후 6시 이후 강남 전 지역 배차 중단");
		Phone.until("pushed notice", 15000, () -> dialog() instanceof NoticeDialog);
		assertEquals("긴급 공지", text(dialog(), R.id.notice_dlg_title));
		assertEquals("날짜 : " + State.fmt(notice(id).date, "yyyy-MM-dd"), text(dialog(), R.id.notice_dlg_date));
		assertEquals("오후 6시 이후 강남 전 지역 배차 중단", text(dialog(), R.id.notice_dlg_text));
		assertEquals("읽음", text(dialog(), R.id.notice_dlg_button));
		// Nothing is marked read until the button is pressed.
		assertTrue(notice(id).readBy.isEmpty());
		dialog().findViewById(R.id.notice_dlg_button).performClick();
		assertNull(dialog());
		// The dialog closes at once, but the read mark reaches the server later, so it is awaited.
		Phone.until("read at the server", 8000, () -> notice(id).readBy.contains(OFF_WORK));
	}

	/** A pushed notice waits its 5 s off the socket: what the office sends after it comes at once. */
	@Test
	public void pushedNoticeHoldsUpNothingBehindIt() {
		quietLogin(OFF_WORK);
		server.sendNotice(OFF_WORK, 0, "긴급 공지", "오후 6시 이후 강남 전 지역 배차 중단");
		server.adminMessage(OFF_WORK, "센터 알림", "오늘 오후 2시 정기 점검이 있습니다.", false);
		// The admin message, sent after the notice, must show within 3 s, before the notice's 5 s
		// are up, so the delay does not hold back what comes after it.
		Phone.until("the admin message before the notice", 3000, () -> alertText().equals("센터 알림|오늘 오후 2시 정기 점검이 있습니다."));
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("pushed notice", 8000, () -> dialog() instanceof NoticeDialog);
		assertEquals("긴급 공지", text(dialog(), R.id.notice_dlg_title));
	}

	/** A notice pushed while another is open is dropped; unread, it comes again at the next login, the read one not. */
	@Test
	public void noticeWhileAnotherIsOpenComesAtNextLogin() {
		quietLogin(OFF_WORK);
		int first = server.sendNotice(OFF_WORK, 0, "첫 공지", "하나");
		int second = server.sendNotice(OFF_WORK, 0, "둘째 공지", "둘");
		Phone.until("first notice", 15000, () -> dialog() instanceof NoticeDialog);
		NoticeDialog d = (NoticeDialog) dialog();
		assertEquals("첫 공지", text(d, R.id.notice_dlg_title));
		Phone.run(6000); // the second comes 5 s after it was sent, as the first did
		// The same dialog is still in front, so the second notice was dropped rather than stacked
		// on top.
		assertSame(d, dialog());
		d.findViewById(R.id.notice_dlg_button).performClick();
		Phone.until("first read", 8000, () -> notice(first).readBy.contains(OFF_WORK));
		// A further second passes after reading the first, and no queued notice takes its place.
		Phone.run(1000);
		assertNull(dialog());
		assertFalse(notice(second).readBy.contains(OFF_WORK));

		// A fresh process, boot and launch from Loading log the rider in again, and only the
		// still-unread second notice is shown.
		Phone.endProcess();
		Phone.boot(OFF_WORK);
		Phone.launch(Loading.class);
		Phone.until("unread notice again", 20000, () -> dialog() instanceof NoticeDialog);
		assertEquals("둘째 공지", text(dialog(), R.id.notice_dlg_title));
		dialog().findViewById(R.id.notice_dlg_button).performClick();
		Phone.until("second read", 8000, () -> notice(second).readBy.contains(OFF_WORK));
	}

	BoardList board(String phone) {
		// Cell 10 opens the board; both the 5012 request and the filled list are awaited before
		// the caller uses it.
		BoardList b = open(menu(phone), 10, BoardList.class);
		untilServerGot(phone, 5012);
		ListView lv = b.findViewById(R.id.lv_board);
		Phone.until("posts listed", 8000, () -> lv.getAdapter().getCount() > 0);
		return b;
	}

	/** 5012 lists the posts of each type; 등록 (5015) adds one; the own post is edited (5015) and deleted (5017), another's only read. */
	@Test
	public void boardPostsAddEditDelete() {
		BoardList b = board(OFF_WORK);
		ListView lv = b.findViewById(R.id.lv_board);
		// The first type lists two posts; the second type has one of its own.
		assertEquals(Arrays.asList("헬멧 팝니다", "강남역 주차 팁"), rows(lv, R.id.tv_item_board));
		click(b, R.id.btn_board_type2);
		assertEquals(Arrays.asList("마포 오토바이 수리점"), rows(lv, R.id.tv_item_board));
		click(b, R.id.btn_board_type1);

		click(b, R.id.btn_board_add);
		assertEquals("자유게시판 글쓰기", shadowOf(alert()).getTitle());
		((EditText) alert().findViewById(R.id.et_board_add_title)).setText("우비 나눔");
		// The third expiry choice gives seven days: expires minus created equals 7 × 86,400,000
		// ms.
		alert().findViewById(R.id.rb_board_add_expiry3).performClick();
		((EditText) alert().findViewById(R.id.et_board_add_body)).setText("센터에 우비 5벌 두었습니다.");
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("new post on top", 8000, () -> rows(lv, R.id.tv_item_board).get(0).equals("우비 나눔"));
		assertEquals("등록되었습니다!", ShadowToast.getTextOfLatestToast());
		State.Board p = post("우비 나눔");
		assertEquals(OFF_WORK, p.author);
		// The server stores type 5 for a post written from the first board type.
		assertEquals(5, p.type);
		assertEquals("센터에 우비 5벌 두었습니다.", p.body);
		assertEquals(7 * 86400000L, p.expires - p.created);

		// The rider's own post opens the edit dialog with name and body filled in.
		tapRow(lv, R.id.tv_item_board, "우비 나눔");
		Phone.until("edit dialog", 8000, () -> alert() != null && "자유게시판 글 수정".equals(shadowOf(alert()).getTitle()));
		assertEquals("김민수", text(alert(), R.id.et_board_update_name));
		assertEquals("센터에 우비 5벌 두었습니다.", text(alert(), R.id.et_board_update_body));
		((EditText) alert().findViewById(R.id.et_board_update_title)).setText("우비 나눔 (3벌 남음)");
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("saved", 8000, () -> rows(lv, R.id.tv_item_board).get(0).equals("우비 나눔 (3벌 남음)"));
		assertEquals("수정되었습니다!", ShadowToast.getTextOfLatestToast());
		// p was fetched before the edit and now carries the new title.
		assertEquals("우비 나눔 (3벌 남음)", p.title);

		tapRow(lv, R.id.tv_item_board, "강남역 주차 팁");
		Phone.until("read-only dialog", 8000, () -> alert() != null && "자유게시판".equals(shadowOf(alert()).getTitle()));
		assertEquals("이영희", text(alert(), R.id.et_board_view_name));
		assertEquals("강남역 11번 출구 뒤편 공영주차장이 30분 무료입니다.", text(alert(), R.id.et_board_view_body));
		// Another rider's post opens read only: the body cannot take focus and the neutral button,
		// which deletes on the own post, is hidden.
		assertFalse(alert().findViewById(R.id.et_board_view_body).isFocusable());
		assertFalse(alert().getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
		press(AlertDialog.BUTTON_POSITIVE);

		tapRow(lv, R.id.tv_item_board, "우비 나눔 (3벌 남음)");
		Phone.until("edit dialog", 8000, () -> alert() != null && "자유게시판 글 수정".equals(shadowOf(alert()).getTitle()));
		// The neutral button asks for confirmation before deleting.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("게시판 삭제|정말 삭제하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("deleted", 8000, () -> !rows(lv, R.id.tv_item_board).contains("우비 나눔 (3벌 남음)"));
		assertEquals("삭제 되었습니다!", ShadowToast.getTextOfLatestToast());
		assertNull(post("우비 나눔 (3벌 남음)"));
	}

	/** A post gone from the server answers 5014 and leaves the list; refused saves answer 5016 with the server's text. */
	@Test
	public void boardGoneAndRefusedPosts() {
		BoardList b = board(OFF_WORK);
		ListView lv = b.findViewById(R.id.lv_board);
		// The post is removed on the server while the app still lists it.
		synchronized (server.state()) {
			server.state().boards.remove(post("강남역 주차 팁"));
		}
		tapRow(lv, R.id.tv_item_board, "강남역 주차 팁");
		// The tap asks 5013; the answer drops the row with a toast and opens no dialog.
		untilServerGot(OFF_WORK, 5013);
		Phone.until("gone", 8000, () -> "삭제된 게시판 입니다!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("헬멧 팝니다"), rows(lv, R.id.tv_item_board));
		assertNull(alert());

		click(b, R.id.btn_board_add);
		((EditText) alert().findViewById(R.id.et_board_add_body)).setText("제목 없는 글");
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("refused", 8000, () -> "제목을 입력해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("헬멧 팝니다"), rows(lv, R.id.tv_item_board));
		assertEquals(2, server.state().boards.size());

		// the own post, deleted elsewhere while its edit dialog is open: save and delete both fail
		tapRow(lv, R.id.tv_item_board, "헬멧 팝니다");
		Phone.until("edit dialog", 8000, () -> alert() != null && "자유게시판 글 수정".equals(shadowOf(alert()).getTitle()));
		synchronized (server.state()) {
			// Removed after the edit dialog opened, so the save below goes out for a post that no
			// longer exists.
			server.state().boards.remove(post("헬멧 팝니다"));
		}
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("save refused", 8000, () -> "삭제된 글입니다.".equals(ShadowToast.getTextOfLatestToast()));
		tapRow(lv, R.id.tv_item_board, "헬멧 팝니다");
		Phone.until("gone", 8000, () -> "삭제된 게시판 입니다!".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap finds the post gone and leaves the list of this type empty.
		assertEquals(0, lv.getAdapter().getCount());
	}

	/** Menu cell 9 asks 5020 and shows the memo; a second tap shows the memo already received. */
	@Test
	public void memoFromTheMenu() {
		MainMenu m = menu(OFF_WORK);
		cell(m, 9);
		untilServerGot(OFF_WORK, 5020);
		Phone.until("memo", 8000, () -> dialog() instanceof NoticeDialog);
		assertEquals("센터 쪽지", text(dialog(), R.id.notice_dlg_title));
		// Only the date format and the memo's 09:10 time are fixed; the day depends on when the
		// test runs.
		assertTrue(text(dialog(), R.id.notice_dlg_date).matches("날짜 : \\d{4}-\\d\\d-\\d\\d 09:10"));
		assertEquals("오늘 오후 3시에 센터에 들러 주세요.", text(dialog(), R.id.notice_dlg_text));
		assertEquals("확인", text(dialog(), R.id.notice_dlg_button));
		dialog().findViewById(R.id.notice_dlg_button).performClick();
		assertNull(dialog());

		// The server's memo changes, yet the second tap shows the first memo and 5020 is received
		// only once.
		server.setMemo(OFF_WORK, "새 쪽지", "내일 쉬는 날입니다.");
		cell(m, 9);
		Phone.until("memo again", 5000, () -> dialog() instanceof NoticeDialog);
		assertEquals("오늘 오후 3시에 센터에 들러 주세요.", text(dialog(), R.id.notice_dlg_text));
		assertEquals(1, Collections.frequency(received(OFF_WORK), 5020));
	}

	/** An admin message plays its sound and shows its alert; the exit variant ends the app. */
	@Test
	public void adminMessageAndItsExitVariant() {
		quietLogin(OFF_WORK);
		// The SoundPool is reached by reflection through the service's poolPlayer and pool fields;
		// clearPlayed drops sounds played at login so only the admin message's sound counts.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(
				ReflectionHelpers.getField(Phone.service(BackgroundService.class), "poolPlayer"), "pool"));
		pool.clearPlayed();
		server.adminMessage(OFF_WORK, "센터 알림", "오늘 오후 2시 정기 점검이 있습니다.", false);
		Phone.until("alert", 8000, () -> alertText().equals("센터 알림|오늘 오후 2시 정기 점검이 있습니다."));
		Phone.until("sound", 2000, () -> pool.wasResourcePlayed(R.raw.sound_login));
		press(AlertDialog.BUTTON_POSITIVE);
		// A plain admin message leaves the app on the notice tab once closed.
		assertTrue(Phone.front() instanceof NoticeList);

		server.adminMessage(OFF_WORK, "사용 중지", "관리자가 접속을 종료합니다.", true);
		Phone.until("exit alert", 8000, () -> alertText().equals("사용 중지|관리자가 접속을 종료합니다."));
		press(AlertDialog.BUTTON_POSITIVE);
		// After the exit variant's OK, MainForm stops, the background service is gone and the
		// server sees the socket close.
		Phone.until("app ends", 8000, () -> !Phone.running(MainForm.class) && Phone.service(BackgroundService.class) == null);
		Phone.until("socket closed", 5000, () -> !server.isConnected(OFF_WORK));
	}

	/** A lock message shows its alert and ends the wait state of auto dispatch (3410). */
	@Test
	public void lockMessageStopsWaiting() {
		synchronized (server.state()) {
			// The rider is marked attended before login so that the order tab sends 3400 and the
			// server sets it waiting.
			server.state().rider(OFF_WORK).attended = true;
		}
		MainForm f = quietLogin(OFF_WORK);
		Phone.gps(37.500622, 127.036456);
		f.getTabHost().getTabWidget().getChildAt(0).performClick();
		Phone.until(OrderListNew.class, 5000);
		untilServerGot(OFF_WORK, 3400);
		assertTrue(server.state().rider(OFF_WORK).waiting);
		server.lockMessage(OFF_WORK, "배차 잠금", "센터 요청으로 배차가 잠겼습니다.");
		Phone.until("alert", 8000, () -> alertText().equals("배차 잠금|센터 요청으로 배차가 잠겼습니다."));
		untilServerGot(OFF_WORK, 3410);
		// Both the app's wait flag and the server's waiting mark end after 3410.
		assertFalse(app().m_bWaitState);
		assertFalse(server.state().rider(OFF_WORK).waiting);
	}

	/** What BaechaService shows in its overlay window, or null. */
	static View overlay() {
		// Searches every view added through the WindowManager and returns the dispatch item layout
		// inside it, or null when none is attached.
		WindowManager wm = (WindowManager) Phone.app.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(R.id.lay_dlg_baecha_item) != null)
				return v.findViewById(R.id.lay_dlg_baecha_item);
		return null;
	}

	/** A failed auto dispatch slides BaechaService's overlay in and takes it away after 2 s; in the background a tap opens the main screen. */
	@Test
	public void autoDispatchFailOverlay() {
		MainForm first = quietLogin(OFF_WORK);
		// Code 3 shows [배차제한] before the place; the overlay slides in with a TranslateAnimation.
		server.autoDispatchFail(OFF_WORK, 3, "역삼역 3번출구", "");
		Phone.until("overlay", 8000, () -> overlay() != null);
		View v = overlay();
		assertEquals("자동배차실패", ((TextView) v.findViewById(R.id.tv_dlg_baecha_title)).getText().toString());
		assertEquals("[배차제한]->역삼역 3번출구", ((TextView) v.findViewById(R.id.tv_dlg_baecha_body)).getText().toString());
		assertTrue(v.getAnimation() instanceof TranslateAnimation);
		long shown = System.currentTimeMillis();
		Phone.until("overlay gone", 6000, () -> overlay() == null);
		// The overlay must stay at least 1.5 s, which leaves slack around its 2 s life.
		assertTrue(System.currentTimeMillis() - shown >= 1500);

		// code 5 (재접오더) shows nothing
		server.autoDispatchFail(OFF_WORK, 5, "논현동 가구거리", "");
		// Code 101 follows code 5 at once, so the next overlay seen being 101's shows code 5
		// produced none.
		server.autoDispatchFail(OFF_WORK, 101, "논현동 가구거리", "");
		Phone.until("second overlay", 8000, () -> overlay() != null);
		assertEquals("[다른기사 배차중]->논현동 가구거리", ((TextView) overlay().findViewById(R.id.tv_dlg_baecha_body)).getText().toString());
		Phone.until("overlay gone", 6000, () -> overlay() == null);

		Phone.home();
		server.autoDispatchFail(OFF_WORK, 100, "양재역 1번출구", "");
		Phone.until("overlay", 8000, () -> overlay() != null);
		overlay().performClick();
		// With the app in the background, tapping the overlay brings a MainForm to the top that is
		// not the instance from login.
		Phone.until("main screen in front", 5000, () -> Phone.top() != first && Phone.top() instanceof MainForm);
	}
}
