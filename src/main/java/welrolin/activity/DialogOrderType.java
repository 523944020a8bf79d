/*
 * Dialog for picking a reason from a spinner, reporting the choice through shared AppManager
 * fields. onCreate resets mApp.m_SpOrder and m_OrderCancel, then fills the spinner with a
 * placeholder followed by either every ListCancelType name (type 0) or one fixed entry. The
 * selection listener copies the chosen text into the edit field and the shared fields. OK carries
 * the caller's listener and is enabled only while a non-placeholder entry is selected.
 */
package welrolin.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager;

public class DialogOrderType extends Dialog {

	private DataManager mData;
	private AppManager mApp;
	
	private Context m_context;	
	
	private TextView m_tv_dlg_title = null;	
	private Button m_btn_dlg_ok;		
	private Spinner m_sp_cancel_type = null;
	private EditText m_et_cancel_type = null;
	private LinearLayout m_lay_cancel_type = null;   	
	private String m_title = "";
	/**
	 * 0 lists the names from mData.ListCancelType; any other value lists one fixed entry.
	 */
	private int m_type = 0;
	
	private ArrayAdapter<CharSequence> adapter = null;	
	
	private int m_CheckView = 0;
	
	

	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;

	public DialogOrderType(Context context, int type, String title, View.OnClickListener singleListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mLeftClickListener = singleListener;
		mRightClickListener = rightListener;
		m_title = title;
		m_type = type;
		m_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_order_type);
		
		mApp = AppManager.getInstance();
		mData = DataManager.getInstance();
		// Reset on each onCreate, so an earlier dialog's choice does not carry over into this one.
		mApp.m_SpOrder = 0;
		mApp.m_OrderCancel = "";

		m_tv_dlg_title = (TextView) findViewById(R.id.tv_dlg_title);
		m_sp_cancel_type = (Spinner)findViewById(R.id.sp_order_type);   	
		m_et_cancel_type = (EditText)findViewById(R.id.et_order_type);		
		m_lay_cancel_type = (LinearLayout)findViewById(R.id.lay_cancel_type);	
		m_btn_dlg_ok = (Button) findViewById(R.id.btn_dlg_ok);

		m_tv_dlg_title.setText(m_title);

		adapter = new ArrayAdapter<CharSequence>(m_context, R.layout.spinner_item_order_view);   		
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// The placeholder sits at position 0, so for type 0 m_SpOrder is the ListCancelType index
		// plus 1.
		adapter.add("사유선택");
		
		if(m_type == 0){
			for(DataManager.ObjCancel obj : mData.ListCancelType){			
				adapter.add(obj.Name);
			}
		} else {
			adapter.add("기사:잘못찍음");
		}		
		
		m_sp_cancel_type.setAdapter(adapter);    		
		m_sp_cancel_type.setSelection(0); 
		
		m_sp_cancel_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				
				if(m_type == 0){					
					// Bounds guard: with 3 cancel types the adapter holds 4 items, positions 0 to
					// 3, so pos 4 or more returns early. The fixed-entry case holds 2 items.
					if(pos >= (mData.ListCancelType.size() + 1))
						return;
				} else {
					if(pos >= 2)
						return;
				}
				
				String text = (String)m_sp_cancel_type.getItemAtPosition(pos);  
				m_et_cancel_type.setText(text);  
				mApp.m_SpOrder = pos;
				// Read back from the edit field, which now holds the spinner text.
				mApp.m_OrderCancel = m_et_cancel_type.getText().toString();
				// the OK button only works once a reason other than the placeholder is chosen
				if(pos != 0) {
					DialogOrderType.this.findViewById(R.id.btn_dlg_ok).setOnClickListener(mLeftClickListener);                       
					m_btn_dlg_ok.setEnabled(true);
					m_btn_dlg_ok.setTextColor(Color.parseColor("#000000"));
				}  
				else { 
					DialogOrderType.this.findViewById(R.id.btn_dlg_ok).setOnClickListener(null);
					m_btn_dlg_ok.setEnabled(false);
					m_btn_dlg_ok.setTextColor(Color.parseColor("#c5c5c5"));
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		}); 		

		// This listener stays on OK until the selection listener reports position 0, which removes
		// it and disables the button.
		findViewById(R.id.btn_dlg_ok).setOnClickListener(mLeftClickListener);
		findViewById(R.id.btn_dlg_cancel).setOnClickListener(mRightClickListener);

	}
}
