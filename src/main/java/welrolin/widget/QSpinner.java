/*
 * A Spinner that lets callers attach cancel and dismiss listeners to the AlertDialog it opens in
 * dialog mode. On each click it lets Spinner open the dialog first. It then uses reflection to
 * find a field of type AlertDialog, first on Spinner itself and otherwise on the object held in
 * Spinner's mPopup, and sets the stored listeners on that dialog. Reflection failures are
 * swallowed, and the click result from Spinner is returned either way.
 */
package welrolin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class QSpinner extends Spinner {

	DialogInterface.OnCancelListener cancelListener = null;
	DialogInterface.OnDismissListener dismissListener = null;
	
	public QSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean performClick() {

		// This must run first so that the dialog exists before its field is read.
		boolean retValue = super.performClick();

		try {
			// Find the spinner's internal AlertDialog field to attach the listeners
			Field fields[] = Spinner.class.getDeclaredFields();
			Field dialogField = null;
			Object owner = this;

			for (Field field : fields) {
				// Matches the exact type name, so a field declared as a subtype or supertype of
				// AlertDialog is not picked.
				if (field.getType().getName()
						.equals(AlertDialog.class.getName())) {
					dialogField = field;
					break;
				}
			}

			// Newer platforms keep the dialog in the popup object of Spinner.mPopup (a DialogPopup
			// in dialog mode), so its fields are searched the same way.
			if (dialogField == null) {
				// Throws NoSuchFieldException if the field is absent; that exception is caught
				// below.
				Field popup = Spinner.class.getDeclaredField("mPopup");
				popup.setAccessible(true);
				owner = popup.get(this);
				for (Field field : owner.getClass().getDeclaredFields()) {
					if (field.getType().getName()
							.equals(AlertDialog.class.getName())) {
						dialogField = field;
						break;
					}
				}
			}

			// In dropdown mode no AlertDialog field exists, so the listeners are not attached.
			if (dialogField == null)
				return retValue;

			dialogField.setAccessible(true);
			AlertDialog dialog = (AlertDialog) dialogField.get(owner);

			// A null listener is skipped, leaving the dialog's own listener in place.
			if (cancelListener != null)
				dialog.setOnCancelListener(cancelListener);

			if (dismissListener != null)
				dialog.setOnDismissListener(dismissListener);

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		} catch (NoSuchFieldException e) {

		}

		return retValue;

	}

	/**
	 * The empty body drops any click listener passed in.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l)
	{

	}

	/**
	 * Takes effect on the next performClick, since the listeners are attached each time the dialog
	 * opens.
	 */
	public void setOnDialogCancelListener(DialogInterface.OnCancelListener
	l) { cancelListener = l; }

	public void setOnDialogDismissListener(DialogInterface.OnDismissListener
	l) { dismissListener = l; }

}
