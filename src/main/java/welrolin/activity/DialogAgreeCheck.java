/*
 * Dialog that shows a title and an agreement page in a WebView, with OK and cancel buttons wired
 * to caller-supplied listeners. The constructor only stores its arguments. onCreate dims the
 * window behind, inflates the layout, and loads the path only when nchk is 0; for any other value
 * the WebView stays blank.
 */
package welrolin.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class DialogAgreeCheck extends Dialog {

	private WebView m_wv_agree;	

	private TextView m_tv_title = null;	
	private String m_str_path = ""; 
	private String m_str_title = ""; 
	
	/**
	 * Copied from nchk; only 0 triggers loading m_str_path.
	 */
	private int RuleCheck = 0;
	

	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;

	public DialogAgreeCheck(Context context, String title, String path, View.OnClickListener singleListener, View.OnClickListener rightListener, int nchk) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mLeftClickListener = singleListener;
		mRightClickListener = rightListener;
		m_str_path = path;
		m_str_title = title;	
		
		RuleCheck = nchk;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_agree_check);

		m_tv_title = (TextView) findViewById(R.id.tv_dlg_title);		

		m_wv_agree = (WebView) this.findViewById(R.id.wv_agree);			
	    m_wv_agree.getSettings().setDefaultTextEncodingName("UTF-8");	    
	    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
	    // another app.
	    m_wv_agree.setWebViewClient(new WebViewClient());
	    
	    if(RuleCheck == 0){
	    	m_wv_agree.loadUrl(m_str_path);	
	    }
		
		m_tv_title.setText(m_str_title);
		
		// The dialog never dismisses itself; closing is left to the caller's listeners, and a null
		// listener leaves its button without an action.
		findViewById(R.id.btn_dlg_ok).setOnClickListener(mLeftClickListener);		
		findViewById(R.id.btn_dlg_cancel).setOnClickListener(mRightClickListener);
	}
}
