/*
 * Popup activity with a panel theme, anchored to the top-left of the screen, that displays text
 * passed in its Intent. init binds the views and makes the OK button close the activity. It shows
 * the app name as the title and the "title" and "body" extras joined as the body.
 */
package welrolin.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DlgBaechaState extends Base implements View.OnClickListener {

	TextView m_tv_dlg_baecha_title = null;
	TextView m_tv_dlg_baecha_body = null;
	Button m_btn_dlg_baecha_ok = null;
	LinearLayout m_lay_dlg_baecha_top = null;

	public void init() {

		m_tv_dlg_baecha_title = (TextView) findViewById(R.id.tv_dlg_baecha_title);
		m_tv_dlg_baecha_body = (TextView) findViewById(R.id.tv_dlg_baecha_body);
		m_btn_dlg_baecha_ok = (Button) findViewById(R.id.btn_dlg_baecha_ok);
		// Only the OK button gets this activity as its click listener here.
		m_btn_dlg_baecha_ok.setOnClickListener(this);		
		m_lay_dlg_baecha_top = (LinearLayout)findViewById(R.id.lay_dlg_baecha_top);

		Intent BaeCha_Intent = getIntent();
		String title = BaeCha_Intent.getStringExtra("title");
		String msg = BaeCha_Intent.getStringExtra("body");

		m_tv_dlg_baecha_title.setText(R.string.app_name);
		// The extras are joined without a separator; a missing extra is null, and string
		// concatenation renders it as "null".
		m_tv_dlg_baecha_body.setText(title + msg);		
		
		getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// Theme_Panel is applied on top of the declared theme with force true, so its attributes
		// override any that are already set.
		theme.applyStyle(android.R.style.Theme_Panel, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_baecha_ok: {
			this.finish();
			super.onBackPressed();
		}
			break;
		case R.id.lay_dlg_baecha_item: {
			PendingIntent.getActivity(this, 0, new Intent(), 0);
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_baecha_state);
		init();
	}
}
