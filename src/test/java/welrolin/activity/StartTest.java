/*
 * Checks under Robolectric that the manifest's application class is myApp, that a launch of
 * Loading leaves it in front, and that BackgroundService gets started.
 */
package welrolin.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrolin.host.Phone;
import welrolin.service.BackgroundService;
import welrolin.service.myApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void end() {
		// Ends the process after each test so the app's statics and the phone's stacks start empty
		// for the next one.
		Phone.endProcess();
	}

	/** The app starts as the manifest says, myApp then Loading, and starts its service. */
	@Test
	public void startsLoadingWithService() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof myApp);
		Phone.boot("01012345678");
		Phone.launch(Loading.class);
		Phone.run(500);
		assertTrue(Phone.front() instanceof Loading);
		assertNotNull(Phone.service(BackgroundService.class));
	}
}
