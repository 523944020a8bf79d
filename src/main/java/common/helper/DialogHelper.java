package common.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Alert with a title, a message, the given view and one OK button.
 */
public class DialogHelper {

	/**
	 * The OK button runs listener; with a null listener it only closes the dialog.
	 */
	public static void show(Context context, String title, String msg, DialogInterface.OnClickListener listener, View view) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setView(view);
		ad.setPositiveButton("확인", listener);
		ad.show();
	}
}
