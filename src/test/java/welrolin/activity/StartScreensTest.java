package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import welrolin.host.Phone;
import welrolin.manager.AppManager;

/** The screens at the app's start — phone number check, update notice, terms. */
public class StartScreensTest extends AppTest {

	/** A new process on the same phone (its settings stay), started from the launcher. */
	private void restart(String line) {
		// Ending the process first clears the app's statics and the activity stack, so the launch
		// below goes through Loading from scratch.
		Phone.endProcess();
		Phone.boot(line);
		Phone.launch(Loading.class);
	}

	private void untilAppEnded() {
		Phone.until("the app to end", 8000, () -> Phone.top() == null);
	}

	@Test
	public void phoneCheckKeepsTheNumberForTheNextStart() {
		Phone.boot("");
		Phone.launch(Loading.class);
		RiderPhoneUpdate u = Phone.until(RiderPhoneUpdate.class, 8000);
		Button check = (Button) u.findViewById(R.id.btn_update_certification);
		assertFalse("no check before a code is asked", check.isEnabled());

		((EditText) u.findViewById(R.id.et_update_phone)).setText(OFF_WORK);
		click(u, R.id.btn_update_phone);
		// The check button turning on is the sign that the server answered the code request.
		Phone.until("code sent", 8000, check::isEnabled);
		String code = server.sms().code(OFF_WORK);
		Phone.until("countdown", 5000,
				() -> ((Button) u.findViewById(R.id.btn_update_phone)).getText().toString().matches("02 : \\d\\d"));

		((EditText) u.findViewById(R.id.et_update_certification)).setText(code.equals("000000") ? "111111" : "000000");
		click(u, R.id.btn_update_certification);
		Phone.until("wrong code refused", 8000, () -> "인증번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code gives only a toast, with no alert over the screen.
		assertNull(alert());

		((EditText) u.findViewById(R.id.et_update_certification)).setText(code);
		click(u, R.id.btn_update_certification);
		Phone.until("success", 8000, () -> alertText().contains("앱을 다시 실행해주세요."));
		press(AlertDialog.BUTTON_POSITIVE);
		untilAppEnded();

		// The line number is still empty, so reaching MainForm here rests on the number the check
		// saved.
		restart("");
		Phone.until("terms dialog", 8000, () -> dialog() instanceof DialogAgreeCheck);
		dialog().findViewById(R.id.btn_dlg_ok).performClick();
		Phone.until(MainForm.class, 10000);
		assertEquals(21, (int) received(OFF_WORK).get(0));
	}

	@Test
	public void updateNoticeHandsOverToTheStoreAndEnds() {
		server.setVersion(AppManager.VERSION + 1);
		start(OFF_WORK);
		Phone.until("update notice", 8000, () -> dialog() instanceof DialogUpdateNotice);
		dialog().findViewById(R.id.btn_dlg_ok).performClick();
		untilAppEnded();
		// The store hand-off is the last intent given to another app.
		Intent store = Phone.outside.get(Phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=welrolin.activity", store.getDataString());
	}

	@Test
	public void termsRefusedEndsTheAppAgreedIsAskedOnce() {
		Phone.boot(OFF_WORK);
		Phone.launch(Loading.class);
		Phone.until("terms dialog", 8000, () -> dialog() instanceof DialogAgreeCheck);
		WebView page = (WebView) dialog().findViewById(R.id.wv_agree);
		assertEquals("http://" + AppManager.ServerIP + ":8001/rider", shadowOf(page).getLastLoadedUrl());
		dialog().findViewById(R.id.btn_dlg_cancel).performClick();
		untilAppEnded();
		// Refusing the terms also leaves the server with no connection for this number.
		assertFalse(server.isConnected(OFF_WORK));

		restart(OFF_WORK);
		Phone.until("terms asked again", 8000, () -> dialog() instanceof DialogAgreeCheck);
		dialog().findViewById(R.id.btn_dlg_ok).performClick();
		Phone.until(MainForm.class, 10000);

		// Agreeing once is remembered: this start reaches MainForm with no terms dialog to press.
		restart(OFF_WORK);
		Phone.until(MainForm.class, 10000);
		assertTrue(received(OFF_WORK).size() > 0);
	}
}
