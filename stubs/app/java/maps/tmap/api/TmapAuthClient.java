// Stand-in for the T map SDK's API-key check as OrderDetailCaba uses it. T map is another app on the
// phone; the check always refuses: once both the key and the listener are set, SKTMapApikeyFailed is
// called on the main looper, so the app falls back to its own map.
package maps.tmap.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TmapAuthClient {

	public interface AuthListener {
		void SKTMapApikeySucceed();
		void SKTMapApikeyFailed(String errorMsg);
	}

	private final Context mContext;
	private String mAuthKey = null;
	private AuthListener mListener = null;
	private boolean mAnswered = false;

	public TmapAuthClient(Context context) {
		mContext = context;
	}

	public void setAuthKey(String authKey) {
		mAuthKey = authKey;
		checkAuthKey();
	}

	public void setAuthListener(AuthListener listener) {
		mListener = listener;
		checkAuthKey();
	}

	private void checkAuthKey() {
		if (mAnswered || mAuthKey == null || mListener == null)
			return;
		mAnswered = true;
		final AuthListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.SKTMapApikeyFailed("티맵 API 키 인증에 실패했습니다.");
			}
		});
	}
}
