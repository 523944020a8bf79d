package welrolin.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The phone's part under Robolectric, not the app's code: a fresh process per run, the phone's
 * settings (line number, automatic time, permissions, GPS), and what the system does with the
 * app's intents — starting and finishing activities (CLEAR_TOP / SINGLE_TOP, results), starting
 * and stopping services, delivering explicit broadcasts. The main looper's clock follows real
 * time, so the app's timers, its socket thread and the server stand-in run as on a phone.
 */
public final class Phone {

	public static Application app;
	/** Intents for other apps (calls, navigation, store, settings), in order. */
	public static final List<Intent> outside = new ArrayList<>();

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final Map<Activity, Object[]> requests = new HashMap<>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static Activity lastFront = null;
	private static File shots = null;

	private Phone() {
	}

	/** The phone as the app finds it: permissions granted, time set automatically, GPS on. */
	public static void boot(String lineNumber) {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS,
				Manifest.permission.CALL_PHONE);
		ShadowSettings.setCanDrawOverlays(true);
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		Settings.System.putInt(app.getContentResolver(), Settings.System.AUTO_TIME, 1);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(lineNumber);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
		proc.processName = app.getApplicationInfo().processName;
		proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
	}

	/** A GPS fix, delivered to the app's location listeners. */
	public static void gps(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos()); // the app asks for one fix each 7 s at most
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	public static void gpsEnabled(String provider, boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(provider, on);
	}

	/** Taps the launcher icon. */
	public static Activity launch(Class<? extends Activity> cls) {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, cls);
		start(i, null, -1);
		return front();
	}

	/** The home key: the app goes to the background (its top activity paused and stopped). */
	public static void home() {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.pause().stop();
		stopped.put(c.get(), true);
	}

	/** A configuration change (font size, language): the system makes the top activity anew. */
	public static void configChange() {
		stack.get(stack.size() - 1).recreate();
		step();
	}

	/** Whether the app is in the background: its top activity stopped by the home key and not shown again. */
	public static boolean inBackground() {
		return top() != null && stopped.containsKey(top());
	}

	/** Runs the phone for ms of real time. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			step();
	}

	/** Runs the phone until the condition holds; fails after timeoutMs. */
	public static void until(String what, long timeoutMs, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (front: " + name(front()) + ")");
			step();
		}
	}

	/** Runs until an activity of cls is in front (as the top activity or its current tab) and returns it. */
	public static <T extends Activity> T until(Class<T> cls, long timeoutMs) {
		until(cls.getSimpleName() + " in front", timeoutMs, () -> cls.isInstance(front()) || cls.isInstance(top()));
		return cls.cast(cls.isInstance(front()) ? front() : top());
	}

	/** The top activity of the task (a TabActivity counts as itself). */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The screen in front: the top activity, or the current tab of a TabActivity. */
	public static Activity front() {
		Activity a = top();
		if (a instanceof TabActivity) {
			Activity tab = ((TabActivity) a).getLocalActivityManager().getCurrentActivity();
			if (tab != null)
				return tab;
		}
		return a;
	}

	public static boolean running(Class<? extends Activity> cls) {
		for (ActivityController<? extends Activity> c : stack)
			if (cls.isInstance(c.get()))
				return true;
		return false;
	}

	public static Service service(Class<? extends Service> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : c.get();
	}

	/** Writes each new front screen's name to stdout and a PNG of it to dir (the start command). */
	public static void recordScreens(File dir) {
		shots = dir;
		dir.mkdirs();
	}

	public static void step() {
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
		ShadowLooper.idleMainLooper();
		system();
		Activity f = front();
		if (f != lastFront && f != null) {
			lastFront = f;
			if (shots != null)
				shoot(f);
		}
	}

	/** What the system does with the intents the app handed it since the last step. */
	private static void system() {
		Intent si;
		while ((si = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(si.getComponent().getClassName());
			if (c != null)
				c.destroy();
		}
		while ((si = shadowOf(app).getNextStartedService()) != null) {
			String name = si.getComponent().getClassName();
			if (!services.containsKey(name)) {
				ServiceController<? extends Service> c = Robolectric.buildService(serviceClass(name), si).create();
				services.put(name, c);
				c.startCommand(0, services.size());
			} else {
				services.get(name).withIntent(si).startCommand(0, 1);
			}
		}
		// explicit broadcasts reach the manifest's receivers through Robolectric itself (once)
		shadowOf(app).clearBroadcastIntents();

		ShadowInstrumentation inst = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
		ShadowActivity.IntentForResult ifr;
		while ((ifr = ReflectionHelpers.callInstanceMethod(inst, "getNextStartedActivityForResult")) != null)
			start(ifr.intent, top(), ifr.requestCode);
		ReflectionHelpers.callInstanceMethod(inst, "clearNextStartedActivities");

		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i < stack.size() && stack.get(i).get().isFinishing())
				finish(stack.get(i), true);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent, Activity requester, int requestCode) {
		Class<? extends Activity> cls = null;
		try {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
				cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			cls = null;
		}
		if (cls == null) {
			outside.add(intent);
			return;
		}

		int flags = intent.getFlags();
		int found = -1;
		for (int i = 0; i < stack.size(); i++)
			if (stack.get(i).get().getClass() == cls)
				found = i;
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && found >= 0) {
			while (stack.size() - 1 > found)
				finish(stack.get(stack.size() - 1), false);
			ActivityController<? extends Activity> c = stack.get(found);
			if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				c.newIntent(intent);
				bringBack(c);
				return;
			}
			finish(c, false);
		}

		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && stopped.containsKey(below.get()))
			below = null; // in the background (home): already paused and stopped
		if (below != null && !below.get().isFinishing())
			below.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		if (requestCode >= 0 && requester != null)
			requests.put(c.get(), new Object[] { requester, requestCode });
		c.create().start().postCreate(null).resume().visible();
		if (below != null && !below.get().isFinishing() && !isDialog(c.get())) {
			below.stop();
			stopped.put(below.get(), true);
		}
	}

	private static boolean isDialog(Activity a) {
		return a.getWindow().isFloating();
	}

	private static final Map<Activity, Boolean> stopped = new HashMap<>();

	/** The activity comes to the front again: restarted if it was stopped, then resumed. */
	private static void bringBack(ActivityController<? extends Activity> c) {
		if (c.get().isFinishing())
			return;
		if (Boolean.TRUE.equals(stopped.remove(c.get())))
			c.restart();
		c.resume();
	}

	private static void finish(ActivityController<? extends Activity> c, boolean reveal) {
		Activity a = c.get();
		boolean wasTop = top() == a;
		stack.remove(c);
		if (!a.isDestroyed()) {
			a.finish();
			c.pause().stop().destroy();
		}
		Object[] req = requests.remove(a);
		if (req != null) {
			ShadowActivity sa = shadowOf(a);
			ReflectionHelpers.callInstanceMethod(Activity.class, req[0], "onActivityResult",
					ClassParameter.from(int.class, req[1]), ClassParameter.from(int.class, sa.getResultCode()),
					ClassParameter.from(Intent.class, sa.getResultIntent()));
		}
		if (reveal && wasTop && !stack.isEmpty())
			bringBack(stack.get(stack.size() - 1));
	}

	private static void shoot(Activity a) {
		Activity win = top();
		System.out.println("SCREEN " + name(a));
		try {
			View v = win.getWindow().getDecorView();
			int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(bm));
			try (FileOutputStream o = new FileOutputStream(new File(shots, String.format("%02d-%s.png", shots.list().length + 1, name(a))))) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		} catch (Exception e) {
			System.out.println("  (no picture: " + e + ")");
		}
	}

	private static String name(Activity a) {
		return a == null ? "none" : a.getClass().getSimpleName();
	}

	/** The process ends: sockets and timers close and every static of the app starts empty again. */
	public static void endProcess() {
		try {
			welrolin.manager.AppManager m = welrolin.manager.AppManager.g_AppMgr;
			if (m != null) {
				m.m_bAppExit = true; // no reconnect from the closing socket's thread
				m.stopTimer();
				if (m.mSock != null) {
					m.mSock.disconnect();
					// the reader thread may still be handling a frame; let it end first
					Thread t = ReflectionHelpers.getField(m.mSock, "readerThread");
					if (t != null)
						t.join(6000);
				}
				// a timer task already running sends once more (SendTask asks AppManager.getInstance());
				// off the main thread a new manager would be left half made, so let it end first
				Thread.sleep(300);
			}
		} catch (RuntimeException | InterruptedException e) {
		}
		for (String c : new String[] { "welrolin.manager.AppManager:g_AppMgr", "welrolin.manager.DataManager:mThis",
				"welrolin.manager.ConfigManager:mThis", "app.net.SocketClient:instance", "app.net.NetworkManager:instance",
				"app.cache.RequestQueue:instance", "app.cache.OrderCache:instance", "app.request.HttpManager:mThis" }) {
			String[] p = c.split(":");
			try {
				Field f = Class.forName(p[0]).getDeclaredField(p[1]);
				f.setAccessible(true);
				if (p[0].equals("app.cache.RequestQueue") && f.get(null) != null) {
					Field t = Class.forName(p[0]).getDeclaredField("timer");
					t.setAccessible(true);
					((java.util.Timer) t.get(f.get(null))).cancel();
				}
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		stack.clear();
		requests.clear();
		services.clear();
		stopped.clear();
		outside.clear();
		lastFront = null;
	}

	/** A phone without a geocoding service: the Geocoder is not present and a lookup fails. */
	@Implements(Geocoder.class)
	public static class NoGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return false;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
			throw new IOException("Service not Available");
		}
	}

	/**
	 * ActivityManager.restartPackage ends the process on a phone; here it ends the thread that
	 * called it (Base.ProcessKill's loop).
	 */
	@Implements(ActivityManager.class)
	public static class ProcessEnd extends ShadowActivityManager {
		@Implementation
		protected void restartPackage(String packageName) {
			throw new ThreadDeath();
		}
	}
}
