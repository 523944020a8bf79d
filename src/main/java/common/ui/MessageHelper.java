package common.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast messages, of a text or of a string resource.
 */
public class MessageHelper {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
