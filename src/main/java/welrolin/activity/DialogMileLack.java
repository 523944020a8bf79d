/*
 * Single-button dialog that dims the window behind and shows a caller-supplied message in
 * tv_mile_lack, with OK wired to the caller's listener.
 */
package welrolin.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class DialogMileLack extends Dialog {

	/**
	 * Stored by the constructor and applied in onCreate once the view exists.
	 */
	private String mStr = "";
	
	private TextView m_tv_mile_lack;

	private View.OnClickListener mLeftClickListener;
	

	public DialogMileLack(Context context, String str, View.OnClickListener singleListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mStr = str;
		mLeftClickListener = singleListener;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_mile_lack);
		
		m_tv_mile_lack = (TextView) findViewById(R.id.tv_mile_lack);			
		
		// The dialog does not dismiss itself; the listener passed in must do it.
		findViewById(R.id.btn_dlg_mile_ok).setOnClickListener(mLeftClickListener);	
		
		m_tv_mile_lack.setText(mStr);
		
	}
}
