/*
 * Collects a customer evaluation for the current order. onCreate inflates the popup, and onInit
 * binds the views and makes this activity the button's click listener. onResume then restyles the
 * button from an app-wide shape resource. A click turns the checked radio button into a score,
 * hands it with the typed text to mApp.sendCusEval, and closes the popup.
 */
package welrolin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

public class CusEval extends Base implements View.OnClickListener {
	
	private RadioGroup m_rg_cus_eval = null;
	private Button m_btn_cus_eval = null;	
	private EditText m_et_cus_eavl = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		onUpdateTheme();
	}
	
	/**
	 * Runs from onResume, which comes after onCreate's onInit has set m_btn_cus_eval, so the field
	 * is not null here.
	 */
	private void onUpdateTheme() {
		m_btn_cus_eval.setBackgroundResource(mApp.m_BtnShapeResID);		
				
	}
	
	private void onAddClick() {
		
		// Only rb_cus_eval1 (-1) and rb_cus_eval3 (1) change nType; any other checked button, or
		// none (id -1), leaves the score at 0.
		int nID = m_rg_cus_eval.getCheckedRadioButtonId();
		int nType = 0;
		switch (nID) {
		case R.id.rb_cus_eval1:
			nType = -1;
			break;
		case R.id.rb_cus_eval3:
			nType = 1;
			break;
		}	
		
		String strChat = "";		
		// Single quotes become spaces before sending, e.g. "it's fine" is sent as "it s fine".
		strChat = m_et_cus_eavl.getText().toString().replace("'", " ");
		mApp.sendCusEval(mData.DataODeatil.m_OrderID, nType, strChat);
		
		finish();
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.btn_cus_eval:		onAddClick();break;

		}
		

	}
	
	private void onInit() {
		m_rg_cus_eval = (RadioGroup) findViewById(R.id.rg_cus_eval);
		m_btn_cus_eval = (Button) findViewById(R.id.btn_cus_eval);
		m_et_cus_eavl = (EditText) findViewById(R.id.et_cus_eavl);		
		
		m_btn_cus_eval.setOnClickListener(this);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_cus_eval);

		onInit();
		
	}

}
