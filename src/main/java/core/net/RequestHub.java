package core.net;

import android.os.Message;

import app.net.AppEvent;
import app.request.HttpManager;

/**
 * A screen that takes HTTP replies. Dispatcher is the one HttpManager that sends the requests.
 */
public interface RequestHub {

	HttpManager Dispatcher = HttpManager.getInstance();

	void onReceiveEvent(Message msg, AppEvent event);
}
