package app.net;

import android.os.Handler;
import android.os.Message;

import welrolin.service.UrlFetchTask;

/**
 * Fetches a URL with UrlFetchTask's body (GET, UTF-8 reply) and hands the reply to the handler:
 * what is the event's ordinal and obj the reply body, or what is EXCEPTION's ordinal and obj an
 * error text when the fetch failed. UrlFetchTask passes every URL through AppManager.webUrl.
 */
public class UrlRequestTask extends UrlFetchTask {

	// UrlFetchTask's result for a failed fetch
	static final String FAIL = "fail";
	public static final String ERROR_TEXT = "서버와 통신할 수 없습니다.";

	AppEvent mEvent;
	Handler mHandler;

	// progress: 진행창 표시 여부. 호출하는 곳은 모두 false를 넘기고 진행창을 직접 띄운다.
	public UrlRequestTask(AppEvent event, boolean progress, Handler handler) {
		super(null, null);
		mEvent = event;
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = mHandler.obtainMessage();
		if (FAIL.equals(result)) {
			msg.what = AppEvent.EXCEPTION.ordinal();
			msg.obj = ERROR_TEXT;
		} else {
			msg.what = mEvent.ordinal();
			msg.obj = result;
		}
		mHandler.sendMessage(msg);
	}
}
