package app.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.AppEvent;
import app.net.UrlRequestTask;
import core.net.RequestHub;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;

/**
 * The HTTP requests of the app. Our own API is GET http://<ServerIP>:8001/<event name>?name=value&...
 * and answers {"result":n,"msg":"...","data":[...]}; the Kakao local API answers
 * {"documents":[...]}. The reply is parsed into DataManager, then a Message (what = the event's
 * ordinal, arg1 = result, obj = msg) goes to the screen: to the given RequestHub, or else through
 * AppManager.onReceive to the current screen. A failed fetch or an unreadable reply comes as
 * EXCEPTION with an error text in obj.
 */
public class HttpManager {

	static final int HTTP_PORT = 8001;
	static final String PARSE_ERROR_TEXT = "서버 응답을 처리할 수 없습니다.";

	private static HttpManager mThis = null;

	public static HttpManager getInstance() {
		if (mThis == null) {
			mThis = new HttpManager();
		}
		return mThis;
	}

	/**
	 * Our own API. Each parameter is a "name=value" string; the value is URL-encoded here.
	 */
	public void request(AppEvent event, String... params) {
		send(null, event, false, params);
	}

	/**
	 * A full outside URL (Kakao local API).
	 */
	public void request(AppEvent event, URL url) {
		execute(null, event, false, url);
	}

	/**
	 * Our own API, with the reply going to target. progress is handed to UrlRequestTask (callers
	 * pass false and show their own progress dialog).
	 */
	public void request(RequestHub target, AppEvent event, boolean progress, String... params) {
		send(target, event, progress, params);
	}

	private void send(RequestHub target, AppEvent event, boolean progress, String... params) {
		StringBuilder url = new StringBuilder();
		url.append("http://").append(AppManager.ServerIP).append(':').append(HTTP_PORT).append('/').append(event.name());
		try {
			for (int i = 0; i < params.length; i++) {
				int eq = params[i].indexOf('=');
				url.append(i == 0 ? '?' : '&');
				if (eq < 0) {
					url.append(URLEncoder.encode(params[i], "UTF-8"));
				} else {
					url.append(params[i].substring(0, eq + 1));
					url.append(URLEncoder.encode(params[i].substring(eq + 1), "UTF-8"));
				}
			}
			execute(target, event, progress, new URL(url.toString()));
		} catch (IOException e) {
			Message msg = Message.obtain();
			msg.what = AppEvent.EXCEPTION.ordinal();
			msg.obj = UrlRequestTask.ERROR_TEXT;
			deliver(target, msg);
		}
	}

	private void execute(final RequestHub target, final AppEvent event, boolean progress, URL url) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message reply) {
				onReply(target, event, reply);
			}
		};
		new UrlRequestTask(event, progress, handler).execute(url);
	}

	/**
	 * Runs on the main thread. Fills DataManager from the reply, then hands the screen its message.
	 */
	private void onReply(RequestHub target, AppEvent event, Message reply) {
		Message msg = Message.obtain();
		if (reply.what == AppEvent.EXCEPTION.ordinal()) {
			msg.what = reply.what;
			msg.obj = reply.obj;
		} else {
			try {
				DataManager data = DataManager.getInstance();
				JSONObject json = new JSONObject((String) reply.obj);

				switch (event) {
					case apw_RiderMonthStats:
						data.m_obj_month_report.setData(json.getJSONArray("data"));
						break;
					case ie_Customer_BankListGet:
						data.m_obj_bank_list.setData(json.getJSONArray("data"));
						break;
					case ie_App_Rider_GetRiderPos:
						data.ListGetRiderPos.setData(json.getJSONArray("data"));
						break;
					case PROC_LOCATION_SEARCH_DAUM_CAMERA:
						data.m_obj_map_address.setData(json.getJSONArray("documents"));
						break;
					case PROC_LOCATION_SEARCH_ADDRESS:
						data.m_obj_address_list.setData(json.getJSONArray("documents"));
						break;
					case PROC_LOCATION_SEARCH_KEYWORD:
						data.m_obj_keyword_list.setData(json.getJSONArray("documents"));
						break;
					default:
						break;
				}

				msg.what = event.ordinal();
				msg.arg1 = json.optInt("result");
				msg.obj = json.optString("msg");
			} catch (JSONException e) {
				msg.what = AppEvent.EXCEPTION.ordinal();
				msg.obj = PARSE_ERROR_TEXT;
			}
		}
		deliver(target, msg);
	}

	private void deliver(RequestHub target, Message msg) {
		if (target != null) {
			target.onReceiveEvent(msg, AppEvent.values()[msg.what]);
		} else {
			AppManager.getInstance().onReceive(msg);
		}
	}
}
