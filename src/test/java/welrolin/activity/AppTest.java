package welrolin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.DispatchServer;
import standin.State;
import welrolin.host.Phone;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;

/**
 * Base of the app's tests: the server stand-in runs in-process on the code's ports for each test,
 * the phone's part (Phone) starts the app from Loading, and each test ends its process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Seed riders of stubs/server/data.txt. */
	static final String OFF_WORK = "01012345678", AT_WORK = "01023456789", CABA = "01034567890", STOPPED = "01045678901";

	protected DispatchServer server;

	@Before
	public void serverUp() throws IOException {
		server = DispatchServer.start(DispatchServer.DEFAULT_TCP, DispatchServer.DEFAULT_HTTP);
	}

	@After
	public void processEnds() {
		Phone.endProcess();
		server.stop();
	}

	static AppManager app() {
		return AppManager.getInstance();
	}

	static DataManager data() {
		return DataManager.getInstance();
	}

	/** Starts the app on a phone with this number (GPS fix in Seoul) and agrees to the terms. */
	protected Loading start(String phone) {
		Phone.boot(phone);
		Phone.gps(37.5006, 127.0364);
		Loading l = (Loading) Phone.launch(Loading.class);
		Phone.until("terms dialog", 5000, () -> dialog() instanceof DialogAgreeCheck);
		dialog().findViewById(R.id.btn_dlg_ok).performClick();
		return l;
	}

	/** Starts and logs in; returns the main screen. */
	protected MainForm login(String phone) {
		start(phone);
		MainForm f = Phone.until(MainForm.class, 10000);
		Phone.until("the first tab's login message (3401)", 8000, () -> received(phone).contains(3401));
		return f;
	}

	/** Logs in with the office's notices already read, so none is pushed after the login. */
	protected MainForm quietLogin(String phone) {
		synchronized (server.state()) {
			for (State.Notice n : server.state().notices)
				n.readBy.add(phone);
		}
		return login(phone);
	}

	/** Logs in quietly and opens the menu tab. */
	protected MainMenu menu(String phone) {
		quietLogin(phone).getTabHost().getTabWidget().getChildAt(3).performClick();
		return Phone.until(MainMenu.class, 5000);
	}

	/** Taps a cell of the menu grid. */
	static void cell(MainMenu m, int pos) {
		GridView gv = (GridView) m.findViewById(R.id.gv_menu);
		gv.performItemClick(gv.getAdapter().getView(pos, null, gv), pos, pos);
		Phone.step();
	}

	/** Opens a menu cell and waits for its screen. */
	static <T extends android.app.Activity> T open(MainMenu m, int pos, Class<T> cls) {
		cell(m, pos);
		return Phone.until(cls, 8000);
	}

	protected List<Integer> received(String phone) {
		return server.receivedCommands(phone);
	}

	/** Runs the phone until the server got cmd from this rider. */
	protected void untilServerGot(String phone, int cmd) {
		Phone.until("command " + cmd + " at the server", 8000, () -> received(phone).contains(cmd));
	}

	/** The dialog showing now, or null. */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static AlertDialog alert() {
		Dialog d = dialog();
		return d instanceof AlertDialog ? (AlertDialog) d : null;
	}

	/** The title and message of the alert showing now. */
	static String alertText() {
		AlertDialog a = alert();
		return a == null ? "" : shadowOf(a).getTitle() + "|" + shadowOf(a).getMessage();
	}

	/** Presses an alert button (AlertDialog.BUTTON_POSITIVE / NEUTRAL / NEGATIVE). */
	static void press(int which) {
		alert().getButton(which).performClick();
		Phone.step();
	}

	static void click(android.app.Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		Phone.step();
	}
}
