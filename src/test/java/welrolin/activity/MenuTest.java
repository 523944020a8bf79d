package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import common.dialog.NoticeDialog;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.HttpApi;
import standin.State;
import welrolin.host.Phone;
import welrolin.service.BackgroundService;

/** The menu tab and the screens of the rider's own figures. */
public class MenuTest extends AppTest {

	/** The back key on the screen in front, until the menu is in front again. */
	static MainMenu back() {
		Phone.top().onBackPressed();
		return Phone.until(MainMenu.class, 5000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An order of this rider, done at the given time, put into the server's state. */
	void doneOrder(String phone, long when, int cost, int receipts) {
		State st = server.state();
		synchronized (st) {
			State.Order o = new State.Order();
			o.id = st.nextOrderId++;
			o.rider = phone;
			o.state = State.DONE;
			o.created = o.accepted = o.done = when;
			o.cost = cost;
			o.receipts = receipts;
			st.orders.put(o.id, o);
		}
	}

	static long at(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.set(y, m - 1, d, 12, 0, 0);
		return c.getTimeInMillis();
	}

	/** Each cell opens its screen, the memo cell the office's memo, the last cell the exit prompt. */
	@Test
	public void eachCellOpensItsScreen() {
		MainMenu m = menu(OFF_WORK);
		// a screen that asks the HTTP API is followed by one that ignores its late reply
		int[] cells = { 0, 1, 2, 4, 5, 6, 7, 10, 11, 12, 13, 3 };
		Class<?>[] screens = { RiderInfo.class, MoneyList.class, ActivityBankOut.class, TongjangList.class, CardCallList.class,
				RiderReport.class, Option.class, BoardList.class, SiteCall.class, PriceList.class, RScoreList.class,
				RiderReportMonth.class };
		for (int i = 0; i < cells.length; i++) {
			open(m, cells[i], screens[i].asSubclass(Activity.class));
			m = back();
		}
		cell(m, 9);
		untilServerGot(OFF_WORK, 5020);
		Phone.until("memo", 5000, () -> dialog() instanceof NoticeDialog);
		assertEquals("오늘 오후 3시에 센터에 들러 주세요.", ((TextView) dialog().findViewById(R.id.notice_dlg_text)).getText().toString());
		dialog().findViewById(R.id.notice_dlg_button).performClick();

		cell(m, 14);
		assertEquals("프로그램 종료", shadowOf(alert()).getTitle());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Phone.front() instanceof MainMenu);

		open(m, 8, CabaAdd.class); // last: its map asks the server for riders as it opens
	}

	/** Withdrawal: a rider the login does not allow it sees no cell, and a tap only toasts. */
	@Test
	public void withdrawalOnlyWhereTheLoginAllows() {
		MainMenu m = menu(AT_WORK);
		GridView gv = (GridView) m.findViewById(R.id.gv_menu);
		assertEquals(View.GONE, gv.getAdapter().getView(2, null, gv).getVisibility());
		cell(m, 2);
		Phone.until("toast", 3000, () -> "준비중입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Phone.running(ActivityBankOut.class));
	}

	/** Rider info shows the server's 15 pairs; a check box is stored and the app starts anew. */
	@Test
	public void riderInfoAndItsChoices() {
		RiderInfo r = open(menu(OFF_WORK), 0, RiderInfo.class);
		Phone.until("rider info", 8000, () -> text(r, R.id.et_info_1).length() > 0);
		assertTrue(received(OFF_WORK).containsAll(java.util.Arrays.asList(5006, 3200)));
		assertEquals("이름", text(r, R.id.tv_info_1));
		assertEquals("김민수", text(r, R.id.et_info_1));
		assertEquals("52,000원", text(r, R.id.et_info_7));
		assertEquals("요금조건", text(r, R.id.tv_info_15));
		assertEquals("카드콜 보기", text(r, R.id.et_info_14));
		CheckBox card = (CheckBox) r.findViewById(R.id.ch_info_card);
		assertFalse(card.isChecked());

		card.performClick();
		untilServerGot(OFF_WORK, 1033);
		Phone.until("alert", 5000, () -> alert() != null);
		assertEquals("상태변경|상태변경으로 인해 앱이 종료됩니다.", alertText());
		assertTrue(server.state().rider(OFF_WORK).noCard);
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("the app ends", 5000, () -> Phone.top() == null || Phone.top() instanceof Loading && Phone.top().isFinishing());

		RiderInfo again = open(restart(OFF_WORK), 0, RiderInfo.class);
		Phone.until("rider info", 8000, () -> text(again, R.id.et_info_14).equals("카드콜 안보기"));
		assertTrue(((CheckBox) again.findViewById(R.id.ch_info_card)).isChecked());
	}

	/** The app starts anew on the same phone (terms agreed before) and goes to the menu tab. */
	MainMenu restart(String phone) {
		Phone.endProcess();
		Phone.boot(phone);
		Phone.launch(Loading.class);
		MainForm f = Phone.until(MainForm.class, 10000);
		f.getTabHost().getTabWidget().getChildAt(3).performClick();
		return Phone.until(MainMenu.class, 5000);
	}

	/** The day report shows the server's nine figures, counts in 건 and money in 원. */
	@Test
	public void dayReport() {
		doneOrder(OFF_WORK, System.currentTimeMillis(), 20000, 2000);
		RiderReport r = open(menu(OFF_WORK), 6, RiderReport.class);
		untilServerGot(OFF_WORK, 3001);
		Phone.until("report", 8000, () -> text(r, R.id.et_report_1).length() > 0);
		int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String[] want = { "52,000 원", "20,000 원", "2,000 원", "30,000 원", "1 건", // balance, today
				(d > 1 ? "46,000" : "20,000") + " 원", (d > 1 ? "4,600" : "2,000") + " 원", (d > 2 ? "80,000" : "30,000") + " 원",
				(d > 1 ? 3 : 1) + " 건" };
		int[] ids = { R.id.et_report_1, R.id.et_report_2, R.id.et_report_3, R.id.et_report_4, R.id.et_report_5, R.id.et_report_6,
				R.id.et_report_7, R.id.et_report_8, R.id.et_report_9 };
		for (int i = 0; i < 9; i++)
			assertEquals("figure " + i, want[i], text(r, ids[i]));
	}

	/** The month report of a chosen year, from the server's orders; the next query waits 10 s. */
	@Test
	public void monthReport() {
		doneOrder(OFF_WORK, at(2024, 3, 15), 30000, 3000);
		doneOrder(OFF_WORK, at(2024, 3, 20), 20000, 2000);
		doneOrder(OFF_WORK, at(2024, 11, 2), 15000, 1500);
		RiderReportMonth r = open(menu(OFF_WORK), 3, RiderReportMonth.class);
		Button year = (Button) r.findViewById(R.id.btn_month_report_year);
		year.performClick();
		Phone.until(DialogReportMonth.class, 5000).findViewById(R.id.btn_dlg_cancel).performClick();
		Phone.until(RiderReportMonth.class, 5000);
		assertTrue(year.isEnabled()); // a cancelled dialog gives the button back

		year.performClick();
		DialogReportMonth d = Phone.until(DialogReportMonth.class, 5000);
		((NumberPicker) d.findViewById(R.id.nb_year)).setValue(2024);
		d.findViewById(R.id.btn_dlg_ok).performClick();
		ListView lv = (ListView) Phone.until(RiderReportMonth.class, 5000).findViewById(R.id.lv_report_month);
		Phone.until("months", 8000, () -> lv.getAdapter().getCount() == 2);
		String[][] want = { { "3", "2", "50,000", "5,000", "45,000" }, { "11", "1", "15,000", "1,500", "13,500" } };
		int[] ids = { R.id.tv_month, R.id.tv_cnt, R.id.tv_cost, R.id.tv_receiptes, R.id.tv_revenue };
		for (int i = 0; i < 2; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			for (int k = 0; k < ids.length; k++)
				assertEquals(want[i][k], ((TextView) row.findViewById(ids[k])).getText().toString());
		}
		assertFalse(year.isEnabled());
		assertTrue(year.getText().toString().startsWith("잠시 후 다시 조회가능합니다.("));
		Phone.until("query again", 12000, year::isEnabled);
		assertEquals("2024년 조회", year.getText().toString());

		// a failing server: the progress closes, the error is toasted
		server.http().register("/apw_RiderMonthStats", (method, path, q, body) -> new HttpApi.Reply(500, "text/plain", "down"));
		year.performClick();
		Phone.until(DialogReportMonth.class, 5000).findViewById(R.id.btn_dlg_ok).performClick();
		Phone.until("error toast", 8000, () -> "서버와 통신할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, dialog());
	}

	/** Scores of a chosen day; a future day is refused on screen and nothing is asked. */
	@Test
	public void scores() {
		RScoreList s = open(menu(OFF_WORK), 13, RScoreList.class);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(s, c);
		s.findViewById(R.id.btn_rscore_search).performClick();
		Phone.step();
		assertEquals("이전 날짜를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(received(OFF_WORK).contains(3300));

		c.add(Calendar.DAY_OF_MONTH, -2); // yesterday
		pickDate(s, c);
		s.findViewById(R.id.btn_rscore_search).performClick();
		untilServerGot(OFF_WORK, 3300);
		ListView lv = (ListView) s.findViewById(R.id.lv_items_rscore);
		Phone.until("scores", 8000, () -> lv.getAdapter().getCount() == 4);
		assertEquals("2", text(s, R.id.tv_today_score)); // yesterday's two completions
		assertEquals("6", text(s, R.id.tv_total_score)); // 1 + 1 + 5 - 1
		View row = lv.getAdapter().getView(3, null, lv);
		assertTrue(((TextView) row.findViewById(R.id.tv_szMemo)).getText().toString().endsWith("친절 기사 선정"));
		assertEquals("5", ((TextView) row.findViewById(R.id.tv_Add)).getText().toString());
	}

	static void pickDate(RScoreList s, Calendar c) {
		s.findViewById(R.id.btn_rscore_date).performClick();
		Phone.step();
		((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Prices from start and destination (search from two characters); a row shows its detail. */
	@Test
	public void prices() {
		PriceList p = open(menu(OFF_WORK), 12, PriceList.class);
		Button search = (Button) p.findViewById(R.id.btn_price_search);
		((EditText) p.findViewById(R.id.et_price_start)).setText("강남");
		((EditText) p.findViewById(R.id.et_price_dest)).setText("분");
		assertFalse(search.isEnabled());
		((EditText) p.findViewById(R.id.et_price_dest)).setText("분당");
		assertTrue(search.isEnabled());
		search.performClick();
		untilServerGot(OFF_WORK, 1023);
		ListView lv = (ListView) p.findViewById(R.id.lv_items_price);
		Phone.until("prices", 8000, () -> lv.getAdapter().getCount() > 0);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("요금표 [요금 : 1건]", p.getTitle().toString());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("25,000원", ((TextView) row.findViewById(R.id.tv_item_price)).getText().toString());
		lv.performItemClick(row, 0, 0);
		Phone.step();
		assertEquals("요금 상세정보|출발:강남\n도착:분당\n\n금액:25,000원", alertText());
	}

	/** Taps a row of the settings screen. */
	static void tap(Option o, int key) {
		ListView lv = o.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (o.getString(key).equals(((Preference) lv.getAdapter().getItem(i)).getKey()))
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Phone.step();
	}

	/** Taps a list row of the settings screen and picks the entry at index which in its dialog. */
	static void choose(Option o, int key, int which) {
		tap(o, key);
		ListView l = alert().getListView();
		l.performItemClick(l.getAdapter().getView(which, null, l), which, which);
		Phone.step();
	}

	static String summary(Option o, int key) {
		return o.findPreference(o.getString(key)).getSummary().toString();
	}

	/** Whether the app's sound player played this sound. */
	static boolean played(int raw) {
		Object player = ReflectionHelpers.getField(Phone.service(BackgroundService.class), "poolPlayer");
		return shadowOf((SoundPool) ReflectionHelpers.getField(player, "pool")).wasResourcePlayed(raw);
	}

	static int tabBackground() {
		MainForm f = (MainForm) Phone.top();
		return shadowOf(((ViewGroup) f.getTabHost().getChildAt(0)).getBackground()).getCreatedFromResId();
	}

	/** Settings change what the screens show and play, are saved, and hold after a new start. */
	@Test
	public void settingsHoldAfterANewStart() {
		MainMenu m = menu(CABA);
		assertFalse(played(R.raw.sound_login));
		Option o = open(m, 7, Option.class);
		assertEquals("현재 글자 크기는 '18 사이즈' 입니다.", summary(o, R.string.key_order_text_size));
		choose(o, R.string.key_order_text_size, 4);
		assertEquals("현재 글자 크기는 '22 사이즈' 입니다.", ShadowToast.getTextOfLatestToast());
		choose(o, R.string.key_order_color, 2);
		assertEquals("선택된 색상 : 녹색", summary(o, R.string.key_order_color));
		tap(o, R.string.key_order_distance_view);
		tap(o, R.string.key_order_dmemo_view);
		assertEquals("도착지 표시안함", summary(o, R.string.key_order_dmemo_view));
		tap(o, R.string.key_order_only_my_center);
		tap(o, R.string.key_sound_login);
		tap(o, R.string.key_sound_gps);
		choose(o, R.string.key_sound_auto, 5); // the chosen sound plays: 진동 1초
		Vibrator v = (Vibrator) o.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1000, shadowOf(v).getMilliseconds());
		choose(o, R.string.key_sound_sudong, 2);
		back();
		assertEquals(R.drawable.selector_tab_context_bg_green, tabBackground());

		restart(CABA);
		Phone.until("login sound", 5000, () -> played(R.raw.sound_login));
		assertEquals(R.drawable.selector_tab_context_bg_green, tabBackground());
		assertEquals(5, app().m_SoundAutoOrder);
		assertEquals(2, app().m_SoundSuDongOrder);
		assertFalse(app().m_bOrderOnlyMyCenter);
		assertFalse(app().m_bSoundGPS);
		((MainForm) Phone.top()).getTabHost().getTabWidget().getChildAt(0).performClick();
		ListView lv = (ListView) Phone.until(OrderListNew.class, 5000).findViewById(R.id.lv_items);
		Phone.until("orders", 8000, () -> lv.getAdapter().getCount() > 0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(22f * o.getResources().getDisplayMetrics().scaledDensity, ((TextView) row.findViewById(R.id.tv_item_smemo)).getTextSize(), 0.1f);
		assertEquals(View.GONE, row.findViewById(R.id.tv_item_distance).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_item_dmemo).getVisibility());
	}

	/** Map app: T map is asked of the T map stand-in; not installed offers the store. Volume. */
	@Test
	public void mapAppAndVolume() {
		Option o = open(menu(OFF_WORK), 7, Option.class);
		choose(o, R.string.key_map_option, 1);
		assertEquals("알림|티맵을 설치하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		Phone.until("store opened", 5000, () -> !Phone.outside.isEmpty());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.skt.tmap.ku"), Phone.outside.get(0).getData());
		assertEquals(1, app().m_MapOption);

		choose(o, R.string.key_map_option, 2);
		PackageInfo tmap = new PackageInfo();
		tmap.packageName = "com.skt.tmap.ku";
		shadowOf(o.getPackageManager()).installPackage(tmap);
		choose(o, R.string.key_map_option, 1);
		assertEquals("선택된 지도 : 티맵", summary(o, R.string.key_map_option));
		assertEquals(null, alert()); // installed: nothing to offer

		AudioManager am = (AudioManager) o.getSystemService(Context.AUDIO_SERVICE);
		int before = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		tap(o, R.string.key_sound_volume);
		findSeekBar(dialog().getWindow().getDecorView()).setProgress(before + 2);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(before + 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	static SeekBar findSeekBar(View v) {
		if (v instanceof SeekBar)
			return (SeekBar) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SeekBar s = findSeekBar(((ViewGroup) v).getChildAt(i));
				if (s != null)
					return s;
			}
		return null;
	}
}
