package common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import welrolin.activity.R;

/**
 * Notice popup: title, date line, scrollable body and one button whose click runs the caller's
 * listener. The listener decides when the dialog closes.
 */
public class NoticeDialog extends Dialog {

	private String mTitle;
	private String mText;
	private String mDate;
	private String mBottom;
	private int mColor;
	private View.OnClickListener mListener;

	/**
	 * colorIndex is the theme colour index (AppManager.m_OrderColor, 0-6 in MainForm's order),
	 * not a resource id.
	 */
	public NoticeDialog(Context context, String title, String text, String date, String bottom, int colorIndex,
			View.OnClickListener listener) {
		super(context);
		mTitle = title;
		mText = text;
		mDate = date;
		mBottom = bottom;
		mColor = colorIndex;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notice);

		((TextView) findViewById(R.id.notice_dlg_title)).setText(mTitle);
		((TextView) findViewById(R.id.notice_dlg_date)).setText(mDate);
		((TextView) findViewById(R.id.notice_dlg_text)).setText(mText);

		Button button = (Button) findViewById(R.id.notice_dlg_button);
		button.setText(mBottom);
		button.setOnClickListener(mListener);

		//순서 #0 - 파란색, #1 - 붉은색, #2 - 녹색, #3 - 회색, #4 - 황색, #5 - 보라색, #6 - 옥색
		switch (mColor) {
			case 0: button.setBackgroundResource(R.drawable.button_bg_blue); break;
			case 1: button.setBackgroundResource(R.drawable.button_bg_pink); break;
			case 2: button.setBackgroundResource(R.drawable.button_bg_green); break;
			case 3: button.setBackgroundResource(R.drawable.button_bg_gray); break;
			case 4: button.setBackgroundResource(R.drawable.button_bg_yellow); break;
			case 5: button.setBackgroundResource(R.drawable.button_bg_purple); break;
			case 6: button.setBackgroundResource(R.drawable.button_bg_emerald); break;
		}
	}
}
