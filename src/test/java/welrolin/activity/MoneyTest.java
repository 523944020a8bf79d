/*
 * Drives the rider app's money screens (deposit requests, passbook, card-call settlements and
 * withdrawal) against the test server and compares what they render with what the server's State
 * holds. Each test opens its first screen through menu, which logs the rider in, and later screens
 * through open, which taps a cell on the menu already shown. Dates are set through the date
 * pickers as offsets from today, and expected texts are built with daysAgo and State.fmt so the
 * checks move with the clock. List rows are read by inflating adapter views and joining their
 * texts, so a whole list compares in one assertion. received and count inspect the command codes
 * the server got from a rider, to prove that a request went out or was held back.
 */
package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.State;
import welrolin.host.Phone;

/** Deposit requests, passbook, card-call settlement, withdrawal (menu cells 1, 4, 5, 2). */
public class MoneyTest extends AppTest {

	/** Logs in quietly and opens a menu cell. */
	<T extends Activity> T menu(String phone, int cell, Class<T> cls) {
		// The inner menu(phone) call returns the main menu, and the cell is tapped on that screen,
		// so login has finished before the tap.
		return open(menu(phone), cell, cls);
	}

	/** Taps a cell of the menu tab; returns the screen it opens. */
	static <T extends Activity> T open(int cell, Class<T> cls) {
		// Takes the MainMenu through Phone.until with a 5000 bound instead of logging in, so it
		// only serves once a rider is logged in and the menu is back in front after the previous
		// screen closed.
		return open(Phone.until(MainMenu.class, 5000), cell, cls);
	}

	/**
	 * A negative count moves forward: daysAgo(-2) is the day after tomorrow, used as a future pay
	 * date. Calendar.add rolls over month and year ends, so 30 days back always gives a valid
	 * date; the time of day stays the current one.
	 */
	static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	/** Picks a date (days before today; negative = after) in the date picker the button opens. */
	static void pickDate(Activity a, int button, int days) {
		click(a, button);
		// The cast below expects the button to have opened a DatePickerDialog; any other dialog
		// ends in a ClassCastException. Calendar.MONTH is zero-based, as DatePicker's month is, so
		// it passes through unchanged.
		Calendar c = daysAgo(days);
		((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static TextView cell(ListView lv, int pos, int id) {
		// A null convertView makes the adapter build a fresh row, so the text reflects the
		// adapter's data rather than what is scrolled on screen; an id missing from the row layout
		// fails in the cast chain.
		return (TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id);
	}

	/** The rows of a list, each as its texts joined by " | ". */
	static List<String> rows(ListView lv, int... ids) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			StringBuilder b = new StringBuilder();
			for (int id : ids)
				b.append(b.length() > 0 ? " | " : "").append(cell(lv, i, id).getText());
			l.add(b.toString());
		}
		return l;
	}

	static String toast() {
		// String.valueOf turns the null returned before any toast into the text "null", so
		// contains and equals on the result never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static void untilToast(String part) {
		Phone.until("toast " + part, 8000, () -> toast().contains(part));
	}

	/**
	 * Taking a root view lets the same helper fill fields in an activity or in a dialog's decor
	 * view.
	 */
	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Today's requests, a search over three days, a new request, the holder name changed. */
	@Test
	public void depositRequests() {
		MoneyList m = menu(OFF_WORK, 1, MoneyList.class);
		ListView lv = (ListView) m.findViewById(R.id.lv_items_money);
		// The list fills from a server reply, so its count is awaited; today holds one request of
		// 30,000.
		Phone.until("today's requests", 8000, () -> lv.getAdapter().getCount() == 1);
		assertEquals("입금요청[검색 : 1 건]", m.getTitle().toString());
		assertEquals("금액 : 30,000원(입금요청)", cell(lv, 0, R.id.tv_item_money).getText().toString());

		// A from-date two days back covers three days with today, which adds an older 50,000
		// request as the second row.
		pickDate(m, R.id.btn_money_date_f, 2);
		click(m, R.id.btn_money_search);
		Phone.until("three days' requests", 8000, () -> lv.getAdapter().getCount() == 2);
		assertEquals("금액 : 50,000원(입금요청)", cell(lv, 1, R.id.tv_item_money).getText().toString());

		click(m, R.id.btn_add_money);
		AlertDialog add = alert();
		((Spinner) add.findViewById(R.id.sp_money)).setSelection(2);
		// Lets the spinner's selection listener run; position 2 puts 20000 into the amount field.
		Phone.step();
		assertEquals("20000", ((EditText) add.findViewById(R.id.et_money)).getText().toString());
		// The holder name is saved on the server by its own button before the request is made, and
		// the toast echoes the new name.
		type(add.getWindow().getDecorView(), R.id.et_accname, "김민수(국민)");
		add.findViewById(R.id.btn_accname_edit).performClick();
		untilToast("예금주가 '김민수(국민)'(으)로 변경되었습니다.");
		assertEquals("김민수(국민)", server.state().rider(OFF_WORK).accName);

		press(AlertDialog.BUTTON_POSITIVE);
		// The expected text puts the title, then "|", then the message; the confirm dialog shows
		// the amount ungrouped (20000), while the toast after it groups it (20,000).
		assertEquals("입금요청 확인|[금액] : 20000원\n[예금주] : 김민수(국민)\n\n입금요청 하시겠습니까?", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		untilToast("입금요청이 접수되었습니다. (20,000원, 예금주 김민수(국민))");
		Phone.until("the list again", 8000, () -> lv.getAdapter().getCount() == 3);
		// The new request is the third record, after the two already listed; its date comes from
		// that record so the row check does not depend on when the test ran.
		State.MoneyReq r = server.state().moneyReqs.get(2);
		List<String> shown = rows(lv, R.id.tv_item_money, R.id.tv_item_accname);
		assertTrue(shown.toString(), shown.contains("금액 : 20,000원(입금요청) | 예금주 : 김민수(국민) (" + State.fmt(r.date, "yyyy-MM-dd HH:mm") + ")"));
		assertEquals(20000, r.money);
		assertFalse(r.checked);
		List<Integer> got = received(OFF_WORK);
		// Only codes from the first 5000 onward count, so earlier sends are ignored; 5006 and 5001
		// may come in any order. With no 5000 at all, indexOf gives -1 and subList throws.
		assertTrue(got.toString(), got.subList(got.indexOf(5000), got.size()).containsAll(Arrays.asList(5006, 5001)));
	}

	/** Money movements over three days (red when negative), then daily completions; the count in a toast. */
	@Test
	public void passbook() {
		TongjangList t = menu(OFF_WORK, 4, TongjangList.class);
		ListView lv = (ListView) t.findViewById(R.id.lv_items_tongjang);
		pickDate(t, R.id.btn_tongjang_date_f, 2);
		click(t, R.id.btn_tongjang_search1);
		// The three-day search (from two days back) lists four movements, newest first.
		Phone.until("passbook lines", 8000, () -> lv.getAdapter().getCount() == 4);
		String d1 = State.fmt(daysAgo(1).getTimeInMillis(), "yyyy-MM-dd"), d2 = State.fmt(daysAgo(2).getTimeInMillis(), "yyyy-MM-dd");
		assertEquals(Arrays.asList(d1 + " 16:40 | 금액 : -1,000원 | 구분 : 콜비 #49002", d1 + " 14:50 | 금액 : -1,600원 | 구분 : 콜비 #49001",
				d2 + " 11:31 | 금액 : -800원 | 구분 : 콜비 #49003", d2 + " 10:20 | 금액 : 50,000원 | 구분 : 입금 (김민수)"),
				rows(lv, R.id.tv_item_date, R.id.tv_item_column1, R.id.tv_item_column2));
		// A negative amount is drawn red and the positive deposit in the last row black.
		assertEquals(Color.RED, cell(lv, 0, R.id.tv_item_column1).getCurrentTextColor());
		assertEquals(Color.BLACK, cell(lv, 3, R.id.tv_item_column1).getCurrentTextColor());
		assertEquals("총 [ 4 ] 건 조회되었습니다.", toast());
		assertEquals("통장내역[검색 : 4 건]", t.getTitle().toString());

		// Six days back with the second search button lists completions per day; only yesterday
		// has any, two for 26,000.
		pickDate(t, R.id.btn_tongjang_date_f, 6);
		click(t, R.id.btn_tongjang_search2);
		Phone.until("completions", 8000, () -> lv.getAdapter().getCount() == 1);
		assertEquals(d1 + " | 완료 : 2건 | 금액 : 26,000원", rows(lv, R.id.tv_item_date, R.id.tv_item_column1, R.id.tv_item_column2).get(0));
		assertEquals("총 [ 1 ] 건 조회되었습니다.", toast());
	}

	/** Card-call settlements over 30 days, with pay date and 지급예정 / 지급완료. */
	@Test
	public void cardCallSettlement() {
		CardCallList c = menu(OFF_WORK, 5, CardCallList.class);
		ListView lv = (ListView) c.findViewById(R.id.lv_items_cardcall);
		// Thirty days is the widest range the card-call search takes; 31 is refused in
		// rangesAndAmountsAreChecked.
		pickDate(c, R.id.btn_cardcall_date_f, 30);
		click(c, R.id.btn_cardcall_search1);
		Phone.until("settlements", 8000, () -> lv.getAdapter().getCount() == 2);
		// A settlement whose pay date is still ahead (two days after today) shows 지급예정, the one
		// paid three days ago 지급완료; the pay date is shown as MM.dd.
		assertEquals(Arrays.asList(
				State.fmt(daysAgo(1).getTimeInMillis(), "yyyy-MM-dd") + " | 완료 : 1건 | 금액 : 10,000원 | "
						+ State.fmt(daysAgo(-2).getTimeInMillis(), "MM.dd") + " | 지급예정",
				State.fmt(daysAgo(6).getTimeInMillis(), "yyyy-MM-dd") + " | 완료 : 3건 | 금액 : 42,000원 | "
						+ State.fmt(daysAgo(3).getTimeInMillis(), "MM.dd") + " | 지급완료"),
				rows(lv, R.id.tv_item_date, R.id.tv_item_column1, R.id.tv_item_column2, R.id.tv_item_payday, R.id.tv_item_state));
		assertEquals("카드콜내역[검색 : 2 건]", c.getTitle().toString());
		assertEquals("총 [ 2 ] 건 조회되었습니다.", toast());
	}

	/** The bank list, the account checked and stored, a withdrawal booked, the history. */
	@Test
	public void withdrawal() {
		ActivityBankOut b = menu(CABA, 2, ActivityBankOut.class);
		// This rider starts with no checked account, so the screen first raises a notice asking
		// for one.
		Phone.until("account info", 8000, () -> alert() != null);
		assertEquals("알림|출금 계좌를 확인해 주세요.", alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		Spinner banks = (Spinner) b.findViewById(R.id.sp_bank_name);
		assertEquals(7, banks.getAdapter().getCount());
		assertEquals("신한은행", banks.getAdapter().getItem(1));
		banks.setSelection(1);
		type(b.getWindow().getDecorView(), R.id.et_bank_user_name, "박준호");
		// The number is typed with dashes; the assertion below shows the server keeping the digits
		// only (110123456789).
		type(b.getWindow().getDecorView(), R.id.et_bank_user_num, "110-123-456789");
		click(b, R.id.btn_user_num_check);
		Phone.until("account checked", 8000, () -> alertText().contains("계좌가 확인되었습니다."));
		press(AlertDialog.BUTTON_POSITIVE);
		State.Rider r = server.state().rider(CABA);
		// Four fields joined into one string so a single assertion reports them all.
		assertEquals("신한은행 110123456789 박준호 true", r.bank + " " + r.account + " " + r.accountOwner + " " + r.accountOk);

		// Reopening the screen shows the stored bank, the check button reading 계좌확인 성공, and the
		// withdrawal layout visible.
		b = open(2, ActivityBankOut.class);
		TextView avail = (TextView) b.findViewById(R.id.tv_bank_out_mileage);
		Phone.until("available amount", 8000, () -> avail.getText().length() > 0);
		assertEquals("3,000원", avail.getText().toString());
		assertEquals("신한은행", ((Spinner) b.findViewById(R.id.sp_bank_name)).getSelectedItem());
		assertEquals("계좌확인 성공", ((TextView) b.findViewById(R.id.btn_user_num_check)).getText().toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.lay_bank_out).getVisibility());
		type(b.getWindow().getDecorView(), R.id.et_bank_user_money, "2000");
		click(b, R.id.btn_bank_out);
		Phone.until("withdrawn", 8000, () -> alertText().contains("출금 요청이 완료되었습니다."));
		// With 3,000 available, withdrawing 2,000 leaves 1,000, which the alert and the rider
		// record both show.
		assertEquals("알림|출금 요청이 완료되었습니다.\n2,000원 (잔액 1,000원)", alertText());
		// r was fetched before the withdrawal; its balance is read only now.
		assertEquals(1000, r.balance);
		press(AlertDialog.BUTTON_POSITIVE);

		b = open(2, ActivityBankOut.class);
		// Tapping tv_bank_list shows the withdrawal history list.
		b.findViewById(R.id.tv_bank_list).performClick();
		ListView lv = (ListView) b.findViewById(R.id.lv_bank_out);
		Phone.until("withdrawals", 8000, () -> lv.getAdapter().getCount() == 1);
		// The new withdrawal is the second record, after one already in the server state.
		State.Withdrawal w = server.state().withdrawals.get(1);
		assertEquals(State.fmt(w.date, "yyyy-MM-dd HH:mm") + " | 2,000원 | 신한은행-출금 요청",
				rows(lv, R.id.tv_bank_out_date, R.id.tv_bank_out_money, R.id.tv_bank_out_memo).get(0));
	}

	/** The screens check what the rider picks or types before anything goes out. */
	@Test
	public void rangesAndAmountsAreChecked() {
		MoneyList m = menu(OFF_WORK, 1, MoneyList.class);
		// The screen's first search is awaited so that the later count of 5001 starts from a known
		// 1.
		untilServerGot(OFF_WORK, 5001);
		click(m, R.id.btn_add_money);
		// 999 is refused on the phone with a toast and nothing is sent.
		type(alert().getWindow().getDecorView(), R.id.et_money, "999");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("금액입력이 잘못되었습니다.", toast());
		// Eight days back is wider than the 7-day limit; the search button is left disabled
		// afterwards.
		pickDate(m, R.id.btn_money_date_f, 8);
		click(m, R.id.btn_money_search);
		assertEquals("7일 이내로 선택해 주세요.", toast());
		assertFalse(m.findViewById(R.id.btn_money_search).isEnabled());
		// A to-date of tomorrow is refused as after today.
		pickDate(m, R.id.btn_money_date_t, -1);
		click(m, R.id.btn_money_search);
		assertEquals("종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.", toast());
		// A to-date nine days back lies before the from-date eight days back, so both are reported
		// wrong.
		pickDate(m, R.id.btn_money_date_t, 9);
		click(m, R.id.btn_money_search);
		assertEquals("시작일과 종료일이 잘못되었습니다.", toast());
		// Eight days back to yesterday is a week and goes out, bringing the count of 5001 to 2
		// while 5000 stays unsent.
		pickDate(m, R.id.btn_money_date_t, 1);
		click(m, R.id.btn_money_search);
		Phone.until("a week searched", 8000, () -> count(5001) == 2);
		assertEquals(0, count(5000));
		click(m, R.id.btn_close_money);

		TongjangList t = open(4, TongjangList.class);
		// Four days back passes the limit of the first passbook search (3 days) but the second
		// search takes it and sends one 5008.
		pickDate(t, R.id.btn_tongjang_date_f, 4);
		click(t, R.id.btn_tongjang_search1);
		assertEquals("3일 이내로 선택해 주세요.", toast());
		click(t, R.id.btn_tongjang_search2);
		Phone.until("completions over five days", 8000, () -> count(5008) == 1);
		// A from-date of tomorrow is refused before any send.
		pickDate(t, R.id.btn_tongjang_date_f, -1);
		click(t, R.id.btn_tongjang_search1);
		assertEquals("시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.", toast());
		click(t, R.id.btn_tongjang_close);

		CardCallList c = open(5, CardCallList.class);
		pickDate(c, R.id.btn_cardcall_date_f, 31);
		click(c, R.id.btn_cardcall_search1);
		assertEquals("30일 이내로 선택해 주세요.", toast());
		// After half a second the count of 5008 is still 1, so the refused card-call search sent
		// nothing.
		Phone.run(500);
		assertEquals(1, count(5008));
	}

	/** Withdrawal rules: whole thousands, more than 0, up to what is available; an edited account must be checked again. */
	@Test
	public void withdrawalRules() {
		ActivityBankOut b = menu(OFF_WORK, 2, ActivityBankOut.class);
		TextView avail = (TextView) b.findViewById(R.id.tv_bank_out_mileage);
		Phone.until("available amount", 8000, () -> avail.getText().length() > 0);
		// This rider has 62,000 available and a stored account number filled in.
		assertEquals("62,000원", avail.getText().toString());
		assertEquals("12345678901234", ((EditText) b.findViewById(R.id.et_bank_user_num)).getText().toString());
		View root = b.getWindow().getDecorView();
		// Each of 1500 (not whole thousands), 63000 (over 62,000) and 0 is refused with its own
		// toast, and the count of 7003 below stays 0.
		type(root, R.id.et_bank_user_money, "1500");
		click(b, R.id.btn_bank_out);
		untilToast("출금 금액이 1,000원 단위가 아닙니다.");
		type(root, R.id.et_bank_user_money, "63000");
		click(b, R.id.btn_bank_out);
		untilToast("보유금액 보다 많은 출금액을 입력하셨습니다.");
		type(root, R.id.et_bank_user_money, "0");
		click(b, R.id.btn_bank_out);
		untilToast("금액입력이 잘못되었습니다.");
		assertEquals(0, count(7003));
		// The full 62,000 is allowed: the balance drops to 0 and the first card call is marked
		// paid, while 7001 is never sent.
		type(root, R.id.et_bank_user_money, "62000");
		click(b, R.id.btn_bank_out);
		Phone.until("withdrawn", 8000, () -> alertText().contains("출금 요청이 완료되었습니다."));
		press(AlertDialog.BUTTON_POSITIVE);
		State.Rider r = server.state().rider(OFF_WORK);
		assertEquals(0, r.balance);
		assertTrue(server.state().cardCalls.get(0).paid);
		assertEquals(0, count(7001));

		b = open(2, ActivityBankOut.class);
		TextView avail2 = (TextView) b.findViewById(R.id.tv_bank_out_mileage);
		Phone.until("available amount", 8000, () -> avail2.getText().length() > 0);
		assertEquals("0원", avail2.getText().toString());
		root = b.getWindow().getDecorView();
		// Editing the holder name hides the withdrawal layout and turns the button back to 계좌확인,
		// so the account has to be checked again.
		type(root, R.id.et_bank_user_name, "홍길동");
		assertEquals(View.GONE, b.findViewById(R.id.lay_bank_out).getVisibility());
		Button check = (Button) b.findViewById(R.id.btn_user_num_check);
		assertEquals("계좌확인", check.getText().toString());
		click(b, R.id.btn_user_num_check);
		// The check is refused because the name differs from the rider's, and the stored owner
		// stays 김민수.
		untilToast("예금주가 기사 이름과 다릅니다.");
		assertEquals("김민수", r.accountOwner);
	}

	/**
	 * Counts only codes received from OFF_WORK, whichever rider the calling test uses.
	 */
	int count(int cmd) {
		int n = 0;
		for (int c : received(OFF_WORK))
			n += c == cmd ? 1 : 0;
		return n;
	}
}
