package welrolin.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.DispatchServer;
import welrolin.activity.Loading;

/**
 * README's start command (not a test): starts the server stand-in, then plays the phone — line
 * number, automatic time, permissions, a GPS fix — starts the launcher activity Loading and runs
 * the main looper, printing each screen that comes to the front (and each dialog) with a PNG of it
 * under target/screens/. -Dwelrolin.phone and -Dwelrolin.seconds change the number and the run time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) throws Exception {
		DispatchServer server = DispatchServer.start(DispatchServer.DEFAULT_TCP, DispatchServer.DEFAULT_HTTP);
		Result r = JUnitCore.runClasses(Start.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		server.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void phone() {
		Phone.recordScreens(new File("target/screens"));
		Phone.boot(System.getProperty("welrolin.phone", "01012345678"));
		Phone.gps(37.5665, 126.9780);
		Phone.launch(Loading.class);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("welrolin.seconds", 15);
		android.app.Dialog shown = null;
		while (System.currentTimeMillis() < end) {
			Phone.step();
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			if (d != shown && d != null && d.isShowing()) {
				shown = d;
				System.out.println("DIALOG " + d.getClass().getSimpleName());
			}
		}
		Phone.endProcess();
	}
}
