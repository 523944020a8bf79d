// Stand-in for the T map SDK's link to the T map app as OrderDetail, OrderDetailCaba and Option use it. T map is another app on
// the phone: isInstalled() asks the PackageManager, invoke() starts the app with an Intent carrying
// the place (showLocation) or the route parameters (sendParams), getInstallUrls() lists where to
// install it from. The API-key check always refuses: once both the key and the listener are set,
// SKTMapApikeyFailed is called on the main looper, so the app falls back to its own map.
package ext.tmap.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TMapApi {

	public interface ApiKeyListener {
		void SKTMapApikeySucceed();
		void SKTMapApikeyFailed(String msg);
	}

	/** Package of the T map app. */
	static final String TMAP_PACKAGE = "com.skt.tmap.ku";

	private final Context mContext;
	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private String mApiKey = null;
	private ApiKeyListener mListener = null;
	private boolean mKeyAnswered = false;

	public TMapApi(Context context) {
		mContext = context;
	}

	public void setApiKey(String apiKey) {
		mApiKey = apiKey;
		checkApiKey();
	}

	public void setApiKeyListener(ApiKeyListener listener) {
		mListener = listener;
		checkApiKey();
	}

	private void checkApiKey() {
		if (mKeyAnswered || mApiKey == null || mListener == null)
			return;
		mKeyAnswered = true;
		final ApiKeyListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.SKTMapApikeyFailed("티맵 API 키 인증에 실패했습니다.");
			}
		});
	}

	/** Whether the T map app is installed. */
	public boolean isInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(TMAP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The next invoke() shows this place. */
	public void showLocation(String name, float longitude, float latitude) {
		mParams.clear();
		mParams.put("name", name);
		mParams.put("lon", "" + longitude);
		mParams.put("lat", "" + latitude);
	}

	/** The next invoke() passes these parameters (route goal and via points). */
	public void sendParams(HashMap<String, String> params) {
		mParams.clear();
		mParams.putAll(params);
	}

	/** Starts the T map app with the parameters set last. */
	public void invoke() {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(TMAP_PACKAGE);
		if (intent == null)
			intent = new Intent(Intent.ACTION_MAIN).setPackage(TMAP_PACKAGE);
		for (Map.Entry<String, String> e : mParams.entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		mContext.startActivity(intent);
	}

	/** Install links for the T map app: the store app's link, then the store's web page. */
	public ArrayList<String> getInstallUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("market://details?id=" + TMAP_PACKAGE);
		urls.add("https://play.google.com/store/apps/details?id=" + TMAP_PACKAGE);
		return urls;
	}
}
