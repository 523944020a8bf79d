package common.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast messages. The names are the ones the screens call; each text variant shows the text
 * through showToast, and each resource variant looks the text up first.
 */
public class MessageHelper {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void showMessage(Context context, String text) {
		showToast(context, text);
	}

	public static void showMessage(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showMessageRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showText(Context context, String text) {
		showToast(context, text);
	}

	public static void showTextRes(Context context, int resId) {
		showToast(context, resId);
	}
}
