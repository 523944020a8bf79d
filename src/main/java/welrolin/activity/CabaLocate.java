/*
 * Screen where the user picks up to DataManager.CABA_LOCATE_COUNT destination areas, kept in the
 * shared mData.DataCaba slots (mArId/mArName) and mirrored in one EditText per slot. Choosing an
 * ObjGu in the spinner stores its id in DataCaba.mGuId, shows a progress dialog and sends
 * CMD_CABA_MIDDLE_AREAS. onRecvCabaAreaS then rebuilds the list from mData.ListCabaArea and closes
 * the dialog. Tapping a list row asks to remove it if it already fills a slot, or else to add it
 * to the first free slot. The OK button saves the joined names into SaveLocate, stores the slots
 * in SharedPreferences and restarts the main activity on the order tab.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.ui.MessageHelper;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.manager.DataManager.ObjArea;
import welrolin.manager.DataManager.ObjGu;
import welrolin.manager.Protocol;
import welrolin.widget.QSpinner;

public class CabaLocate extends Base implements AdapterView.OnItemClickListener , View.OnClickListener{
			
	/**
	 * Single dialog id shared by showDialog, onCreateDialog and dismissDialog.
	 */
	final int DLG_PROGRESS = 1;

	Button m_BtnOk;
	Button m_BtnDel;
	Button m_BtnClose;
	Button m_BtnGPS;
	/**
	 * Slot i here always shows DataCaba.mArName[i]; setDestFilter updates both together.
	 */
	EditText[] m_DestName = new EditText[DataManager.CABA_LOCATE_COUNT];
	
	ListItemAdapter m_ListAdapter;
	int[] m_DestRes = {R.id.et_caba_name1 , R.id.et_caba_name2 , R.id.et_caba_name3 , R.id.et_caba_name4};
	QSpinner m_SpGuList;	
	/**
	 * Stays false until the spinner's first selection event, which is then swallowed.
	 */
	boolean m_bGuSelected = false;
	

	@Override 
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        init();              
        initGuList();
    }
	
	@Override
	protected void onResume() {
		// Refreshes the theme, list and slot texts from DataCaba on every resume, so changes made
		// while the screen was hidden appear.
		onUpdateTheme();
		drawList();
		
		m_BtnOk.setEnabled(true);
		m_BtnDel.setEnabled(true);
		m_BtnGPS.setEnabled(mData.SaveGPS.m_bGPSState);
		for(int i = 0 ; i < DataManager.CABA_LOCATE_COUNT ; i++){
			m_DestName[i].setText(mData.DataCaba.mArName[i]);
		}
		super.onResume();		
	}
	
	private void init(){
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		
		setContentView(R.layout.screen_caba_locate);
		
		ListView lv = (ListView)findViewById(R.id.lv_items_caba);
		m_ListAdapter = new ListItemAdapter(this);
        lv.setAdapter(m_ListAdapter);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(this);
        
		m_BtnOk  = (Button)findViewById(R.id.btn_caba_ok);
		m_BtnOk.setOnClickListener(this);
		m_BtnDel  = (Button)findViewById(R.id.btn_caba_del);
		m_BtnDel.setOnClickListener(this);
		m_BtnClose  = (Button)findViewById(R.id.btn_caba_close);
		m_BtnClose.setOnClickListener(this);
		m_BtnGPS  = (Button)findViewById(R.id.btn_caba_gps);
		m_BtnGPS.setOnClickListener(this);

		for(int i = 0 ; i < DataManager.CABA_LOCATE_COUNT ; i++){
			m_DestName[i] = (EditText)findViewById(m_DestRes[i]);
		}
	}
	
	private void initGuList(){		
		m_SpGuList = (QSpinner)findViewById(R.id.sp_caba_gu);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this , R.layout.spinner_item_locate_view);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		// Position 0 is a prompt label, so spinner position i maps to ListCabaGu index i-1.
		adapter.add(getString(R.string.label_caba_locate_gu));	   
		
		int cnt = 0;
		int sel = -1;
		for (DataManager.ObjGu data : mData.ListCabaGu) {
			adapter.add(data.m_Name);
			// Example: if the saved mGuId matches the third entry (cnt 2), sel becomes 3.
			if(data.m_ID == mData.DataCaba.mGuId) sel = cnt + 1;//0번은 안내 항목
			cnt++;
		}
		m_SpGuList.setAdapter(adapter);		
		//초기 저장된값을 설정한다.
		if(sel > -1)m_SpGuList.setSelection(sel); 
		
		
		m_SpGuList.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
	        public void onDismiss(DialogInterface arg0) {
	        }
	    });

		m_SpGuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView , View view , int i , long l) {
				//처음 발생하는 선택 이벤트는 무시한다.
				if(!m_bGuSelected){
					m_bGuSelected = true;
					return;
				}
				
				// Choosing the prompt only clears mGuId and sends nothing.
				if(i == 0){
					mData.DataCaba.mGuId = 0;
					return;
				}
				
				showDialog(DLG_PROGRESS);
				setProgressBarIndeterminateVisibility(true);
				setTitle(R.string.label_data_loading);

				ObjGu item = mData.ListCabaGu.get(i-1);								
				// Stores the chosen id in DataCaba.mGuId and in the local id with one assignment.
				int id  = mData.DataCaba.mGuId = item.m_ID;
				
				// onRecvCabaAreaS redraws the list and closes the progress dialog shown above.
				mApp.sendCmd(Protocol.CMD_CABA_MIDDLE_AREAS, id);	
			}
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
	}	
										
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DLG_PROGRESS:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.label_data_loading));
				progress.setIndeterminate(true);
				// Cancelable, so the user can back out if the reply never comes.
				progress.setCancelable(true);
				return progress;			

			default:
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * If GPS is on, this switches SaveLocate to GPS use, sends the position, resets the recall
	 * flags and restarts the main screen on the order tab. If not, it shows a toast and disables
	 * the GPS button.
	 */
	private void onGpsUse(){
		if(mData.SaveGPS.m_bGPSState){
			mData.SaveGPS.m_bGPSRecvUpdate = true;
			mData.SaveLocate.m_bGPSUse = true;
			
			mApp.sendGPSPos();
			
			mApp.m_bReCallReSet = true;
			mApp.m_bReCallMode = false;
			mApp.m_bReCallReOrder = false;			
			mApp.onChangeRestartMainActivity(MainForm.TAG_TAB_ORDER);
		}else {
			MessageHelper.showToast(CabaLocate.this, R.string.msg_gps_not_use);
			m_BtnGPS.setEnabled(false);
		}
	}
	
	/**
	 * Gives the spinner and every button the app's current button shape.
	 */
	private void onUpdateTheme(){
		m_SpGuList.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnOk.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnDel.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnGPS.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}
	

	/**
	 * Row holder stored as the view tag, so recycled rows skip findViewById.
	 */
	private static class ViewItem{
		private TextView tv_text1;
		private CheckBox cb_select;		
	}
	
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjArea> {
		private final LayoutInflater mLayoutInflater;
		private final AppManager mApp = AppManager.getInstance();
		private final DataManager mData = DataManager.getInstance();
		
		ListItemAdapter(Context context) {
			super(context, 0);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_caba_locate, parent, false);
				holder = new ViewItem();
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_item_caba);
				holder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_item_caba);
				convertView.setTag(holder);
			} else {
				holder = (ViewItem) convertView.getTag();
			}
			// The row background comes from the activity's onGetListColor for each position.
			convertView.setBackgroundResource(mApp.mActivity.onGetListColor(position));

			DataManager.ObjArea data = getItem(position);
			
			// "A B" shows only "A"; a one-word or three-word name is shown in full.
			String[] dongs = data.m_Name.split(" ");
			if(dongs.length == 2){	//두 단어면 앞부분만 표시			
				holder.tv_text1.setText(dongs[0]);
			}else{
				holder.tv_text1.setText(data.m_Name);	
			}
			
			// The checkbox is ticked while the area's id is in a DataCaba slot. It is recomputed
			// on every bind, so notifyDataSetChanged refreshes it.
			boolean bCheck = mData.DataCaba.isIdCheck(data.m_ID);
			holder.cb_select.setChecked(bCheck);
			return convertView;
		}
	}
    
    /**
     * Clears the adapter and refills it in ListCabaArea order. The title shows the count, e.g. 12
     * areas give "[도착지 : 12건]".
     */
    public void drawList(){
    	m_ListAdapter.clear();
    	int cnt = mData.ListCabaArea.size();
        
        for(int i = 0 ; i < cnt ; i++){
        	DataManager.ObjArea dt = mData.ListCabaArea.get(i);
        	m_ListAdapter.add(dt);
        }
        m_ListAdapter.notifyDataSetChanged();
        setTitle(String.format("%s [도착지 : %d건]", getString(R.string.title_caba_locate) , cnt));
    }


	@Override
	public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
		final ObjArea data = m_ListAdapter.getItem(pos); 
		if (data == null) return;
		
		//리스트 클릭시 선택된 항목이 있으면, 항목을 삭제한다.
		//만일 선택된 항목이 없다면 리스트에서 추가한다.
		for(int i = 0 ; i < DataManager.CABA_LOCATE_COUNT ; i++){	
			// Id 0 marks an empty slot. The non-zero check stops an area with id 0 from matching
			// empty slots.
			if(mData.DataCaba.mArId[i] != 0 && mData.DataCaba.mArId[i] == data.m_ID){
				deleteAlert(i);
				return;
			}
		}
		
		//여기는 선택되지 않은 항목, 다만 추가되었는지 확인하고 처리한다.
		int index = mData.DataCaba.getAddIdIndex();
		//여기서 꽉차있다면,, 에러메세지를 출력한다.
		if(index == -1){
			MessageHelper.showToast(CabaLocate.this, "더이상 [추가] 하실수 없습니다!");
		}else{
			addAlert(data , index);
		}
		
	}

	/**
	 * Asks for confirmation and, on OK, writes the area into the given slot through setDestFilter.
	 */
	public void addAlert(final ObjArea data , final int index){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.label_caba_locate_dlg_title);
		alt_bld.setIcon(android.R.drawable.ic_dialog_info);
		alt_bld.setMessage("[" + data.m_Name + "] 도착지를 선택창에 추가하시겠습니까?" );
		alt_bld.setPositiveButton(R.string.dlg_caba_ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	setDestFilter(data , index);
	        }
	      });
		alt_bld.setNegativeButton(R.string.close, null); 
		alt_bld.show();
	}
	
	/**
	 * Confirms clearing all slots, using the index -1 convention of setDestFilter.
	 */
	public void deleteAlert(){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("도착지 전체삭제");
		alt_bld.setIcon(android.R.drawable.ic_delete);
		alt_bld.setMessage("선택된 도착지를 [전체삭제] 하시겠습니까?" );
		alt_bld.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setDestFilter(null , -1);
			}
		});
		alt_bld.setNegativeButton(R.string.close, null); 
		alt_bld.show();
	}
	
	
	/**
	 * Confirms clearing one slot, showing its current name.
	 */
	public void deleteAlert(final int index){
		String oldName = mData.DataCaba.mArName[index]; 
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("선택삭제");
		alt_bld.setIcon(android.R.drawable.ic_dialog_info);
		alt_bld.setMessage("선택된 도착지 [" + oldName + "]\n삭제 하시겠습니까?" );
		alt_bld.setPositiveButton("선택삭제", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	setDestFilter(null, index);        	
	        }
	      });
		alt_bld.setNegativeButton(R.string.close, null); 
		alt_bld.show();
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// setSharedDataRiderLocate runs after sendDestFilter whether sendDestFilter returned early
		// or not.
		case R.id.btn_caba_ok :  sendDestFilter(); setSharedDataRiderLocate();	break;
		case R.id.btn_caba_gps :  onGpsUse();	break;
		case R.id.btn_caba_del :  deleteAlert();	break;
		case R.id.btn_caba_close :  onBackPressed(); 	break;
		}
	}
	
	
	/**
	 * Needs at least one filled slot. It stores DataCaba.getString() as the locate name, turns off
	 * GPS use and auto-accept, and restarts the main screen on the order tab.
	 */
	public void sendDestFilter(){		
		if(!mData.DataCaba.isIdUseing()){
			MessageHelper.showToast(CabaLocate.this, "도착지를 [선택]해 주세요!");
			return;
		}
		
		mData.SaveLocate.m_LocateName = mData.DataCaba.getString();
		mData.SaveLocate.m_bGPSUse = false;
					
		mApp.m_bReCallReSet = true;
		mApp.m_bReCallMode = false;
		mApp.m_bReCallReOrder = false;
		mData.SaveLocate.m_bAutoCall = false;	//착지 선택후 자동적인 접수는 없도록..
		mApp.onChangeRestartMainActivity(MainForm.TAG_TAB_ORDER);
	}
	
	/**
	 * The arguments encode the action: null data with index -1 clears all slots, null data with a
	 * slot index clears that slot, and non-null data fills the slot. notifyDataSetChanged then
	 * refreshes the row checkboxes.
	 */
	public void setDestFilter(ObjArea data , int index){
		//삭제를 한다면 데이터포인트를 0,"" 여기서 포인트..
		if(data == null){
			//여기서 -1 이면 전체삭제다...
			if(index == -1){
				for(int i = 0 ; i < DataManager.CABA_LOCATE_COUNT ; i++){					
					mData.DataCaba.mArId[i] = 0; 
					mData.DataCaba.mArName[i] = "";	
					m_DestName[i].setText("");
				}
			}else{
				mData.DataCaba.mArId[index] = 0; 
				mData.DataCaba.mArName[index] = "";
				m_DestName[index].setText("");
			}
		}else{
			mData.DataCaba.mArId[index] = data.m_ID; 
			mData.DataCaba.mArName[index] = data.m_Name;
			m_DestName[index].setText(data.m_Name);
		}
		
		//여기서 선택된 이름들을 텍스트뷰에 넣고 변경된 목록을 리스트뷰에 반영한다.
		m_ListAdapter.notifyDataSetChanged();
	}
	
	public void setSharedDataRiderLocate(){
		// Keys are built per slot, e.g. slot 0 gives "qtec_caba_area_0_id" and
		// "qtec_caba_area_0_nm". commit writes them at once, before the call returns.
		SharedPreferences mPrefs = getSharedPreferences(Option.PREFS_NAME, 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		for(int i = 0 ; i < DataManager.CABA_LOCATE_COUNT ; i++){
			mEditor.putInt("qtec_caba_area_" + i + "_id", mData.DataCaba.mArId[i]);
		    mEditor.putString("qtec_caba_area_" + i + "_nm", mData.DataCaba.mArName[i]);
		}
		mEditor.commit();
	}
	
	@Override
	public void onRecvCabaAreaS(Message msg) {
		drawList();
		dismissDialog(DLG_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
	}	
}
