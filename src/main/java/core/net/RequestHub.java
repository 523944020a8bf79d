package core.net;

import android.os.Message;

import app.net.AppEvent;
import app.request.HttpManager;

/**
 * A screen that takes HTTP replies. instance and Dispatcher are the one HttpManager under the two
 * names the screens use.
 */
public interface RequestHub {

	HttpManager instance = HttpManager.getInstance();
	HttpManager Dispatcher = instance;

	void onReceiveEvent(Message msg, AppEvent event);
}
