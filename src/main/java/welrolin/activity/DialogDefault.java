/*
 * Modal message dialog with a fixed title and one or two buttons. The three-argument constructor
 * sets a single "확인" button and m_is_single, so onCreate hides the right button's layout and the
 * spacer view. The six-argument constructor shows both buttons with caller-given labels and
 * listeners. The back key is ignored, so dismissal depends on the listeners.
 */
package welrolin.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogDefault extends Dialog {
	
	/**
	 * Set only by the constructors and read only in onCreate to decide which parts are shown.
	 */
	private boolean m_is_single = false;	

	/**
	 * No shown code changes this default title.
	 */
	private String mTitle = "알림";
	private String mContent = "";
	private String mStrLeft = "";
	private String mStrRight = "";

	private TextView m_tv_def_title, m_tv_def_contents;
	private Button m_btn_def_set, m_btn_private_close;

	private View mViewEmpty;

	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;

	public DialogDefault(Context context, String content, View.OnClickListener singleListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContent = content;
		mStrLeft = "확인";
		// In single mode the right listener stays null and its button is hidden.
		mStrRight = "";
		mLeftClickListener = singleListener;
		
		m_is_single = true;
		
	}
	
	public DialogDefault(Context context, String content, String left, String right, View.OnClickListener leftClientListener, View.OnClickListener rightClientListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContent = content;
		mStrLeft = left;
		mStrRight = right;
		mLeftClickListener = leftClientListener;
		mRightClickListener = rightClientListener;		
		
		m_is_single = false;
	}	
	
	// the back key does not close this dialog
	@Override
	public void onBackPressed() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dims what lies behind the dialog to 80 percent.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_default);

		m_tv_def_title = (TextView) findViewById(R.id.tv_dlg_title);
		m_tv_def_contents = (TextView) findViewById(R.id.tv_dlg_body);
		m_btn_def_set = (Button) findViewById(R.id.btn_dlg_ok);
		m_btn_private_close = (Button) findViewById(R.id.btn_dlg_cancel);

		mViewEmpty = findViewById(R.id.view_empty);

		LinearLayout lay_dlg_left = (LinearLayout) findViewById(R.id.lay_dlg_left);
		LinearLayout lay_dlg_right = (LinearLayout) findViewById(R.id.lay_dlg_right);

		// One visibility value drives both the right layout and the spacer, so they appear or
		// vanish together.
		int nViewDisappear = View.VISIBLE;
		if (m_is_single)
			nViewDisappear = View.GONE;

		lay_dlg_right.setVisibility(nViewDisappear);
		mViewEmpty.setVisibility(nViewDisappear);

		m_tv_def_title.setText(mTitle);
		m_tv_def_contents.setText(mContent);
		m_btn_def_set.setText(mStrLeft);
		// The label is set even when the button is hidden; in single mode it is the empty string.
		m_btn_private_close.setText(mStrRight);

		m_btn_def_set.setOnClickListener(mLeftClickListener);
		m_btn_private_close.setOnClickListener(mRightClickListener);
	}
}
