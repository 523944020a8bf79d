/*
 * Dimmed dialog whose OK and close buttons are wired to caller-supplied listeners; building its
 * content also sets mApp.m_bUpDlgCheck to 1.
 */
package welrolin.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import welrolin.manager.AppManager;

public class DialogUpdateNotice extends Dialog {	
	
	/**
	 * Shared AppManager instance, fetched when the dialog object is constructed.
	 */
	AppManager mApp = AppManager.getInstance();	   
	
	private View.OnClickListener mLeftClickListener;	
	private View.OnClickListener mRightClickListener;
	
	public DialogUpdateNotice(Context context, View.OnClickListener singleListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mLeftClickListener = singleListener;
		mRightClickListener = rightListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_update_notice);		
		findViewById(R.id.btn_dlg_ok).setOnClickListener(mLeftClickListener);		
		findViewById(R.id.btn_dlg_close).setOnClickListener(mRightClickListener);
		
		// Set in onCreate, so the flag changes when the dialog is first shown, not when it is
		// constructed.
		mApp.m_bUpDlgCheck = 1;
		
	}
}
