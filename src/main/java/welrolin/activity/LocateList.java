/*
 * Lets the user choose a location by district or by search. The user picks a district (gu) in a
 * spinner or types a search term, and either action sends a request through mApp. When the reply
 * arrives, onRecvAreaS redraws the list from mData.ListArea. Tapping an area opens a confirm
 * dialog that copies the area's ids and coordinates into mData.SaveLocate, sends them and restarts
 * the main screen on the order tab. The GPS button switches to GPS positioning instead.
 * mData.SaveLocate carries m_GID, m_bSearch and m_SearchData between the spinner, the search
 * button and the reply handlers.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.ui.MessageHelper;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager.ObjArea;
import welrolin.manager.DataManager.ObjGu;
import welrolin.manager.Protocol;
import welrolin.widget.QSpinner;

public class LocateList extends Base implements AdapterView.OnItemClickListener,View.OnClickListener 
{
	/**
	 * Keeps the search button enabled only while the field holds two or more characters, the same
	 * threshold init applies to the restored text.
	 */
	public class SearchFieldWatcher implements TextWatcher 
	{
        public void afterTextChanged(Editable s) 
        {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
			// For example "a" leaves the button disabled, and "ab" enables it.
			if (s.length() > 1) 
			{
				m_BtnSearch.setEnabled(true);
			}
			else
			{
				m_BtnSearch.setEnabled(false);
			} 
        }
    }
	
	/**
	 * Caches a row's two text views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewItem 
	{
		private TextView tv_text1;
		private TextView tv_text2;
	}
	
	/**
	 * Shows each ObjArea as a row. A name with exactly one space is split across the two text
	 * views.
	 */
	private static class ListItemAdapter extends ArrayAdapter<ObjArea> 
	{
		private final AppManager mAppMgr;
		private final LayoutInflater mLayoutInflater; 
		
		ListItemAdapter(Context context,AppManager appMgr) 
		{
			// Passes 0 as the layout resource because getView inflates item_locate itself.
			super(context,0);
			mAppMgr = appMgr;
			mLayoutInflater = LayoutInflater.from(context);	
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewItem viewItem;
			View view;
			if (convertView == null) 
			{
				view = mLayoutInflater.inflate(R.layout.item_locate,parent, false);
				viewItem = new ViewItem();
				viewItem.tv_text1 = (TextView)view.findViewById(R.id.tv_item_locate);
				viewItem.tv_text2 = (TextView)view.findViewById(R.id.tv_item_locate2);
				view.setTag(viewItem);
			} 
			else 
			{
				view = convertView;
				viewItem = (ViewItem) view.getTag();
			}
			// Sets the background on every call because a recycled row may still carry the color
			// chosen for another position.
			view.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));
			ObjArea obj = getItem(position);
			String SubStr[] = obj.m_Name.split(" ");
			int nSize = SubStr.length;
			// "Foo Bar" fills both columns. "Foo" or "A B C" goes whole into the first column, and
			// the second is cleared so a recycled row shows no stale text.
			if (nSize == 2)
			{
				viewItem.tv_text1.setText(SubStr[0]);
				viewItem.tv_text2.setText(SubStr[1]);
			}
			else
			{
				viewItem.tv_text1.setText(obj.m_Name);
				viewItem.tv_text2.setText("");
			}
			return view; 
		}
	}
	
	ListItemAdapter m_ListAdapter;
	QSpinner m_SpGuList;
	Button  m_BtnSearch,m_BtnGPSUse,m_BtnClose;	
	EditText m_EditSearch;
	ObjArea m_SelectedArea = null;
	/**
	 * Set by the spinner listener on its first selection event, so that event causes no request.
	 */
	boolean m_bGuSelected = false;
	int m_nGuId = 0;
	
	public LocateList() 
	{
	}             
	
	private void init() 
	{
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.screen_locate);
		ListView listView = (ListView) findViewById(R.id.lv_items_locate);
		m_ListAdapter = new ListItemAdapter(this,mApp); 
		listView.setAdapter(m_ListAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(this);
		
		m_EditSearch = (EditText)findViewById(R.id.et_area_search);
		m_EditSearch.setText(mData.SaveLocate.m_SearchData);
		m_EditSearch.addTextChangedListener(new SearchFieldWatcher());
		m_BtnSearch = (Button)findViewById(R.id.btn_area_search);
		m_BtnSearch.setOnClickListener(this);		
		m_BtnSearch.setEnabled((mData.SaveLocate.m_SearchData.length() > 1));
		m_BtnGPSUse = (Button)findViewById(R.id.btn_locate_gps_use);
		m_BtnGPSUse.setOnClickListener(this);		
		m_BtnClose = (Button) findViewById(R.id.btn_locate_close);
		m_BtnClose.setOnClickListener(this);
		
		EditText et_locate_name = (EditText)findViewById(R.id.et_locate_name);
		String LocateName = mData.SaveLocate.m_LocateName;
		// When no location name is saved, a placeholder label appears instead.
		if ("".equals(LocateName))
		{
			et_locate_name.setText(R.string.label_locate_selected);
		}
		else
		{
			et_locate_name.setText(LocateName);
		}
	}
	
    private void initGuList() 
    {
    	m_SpGuList = (QSpinner) findViewById(R.id.sp_locate_gu);
    	ArrayAdapter<String> temp = new ArrayAdapter<String>(this,R.layout.spinner_item_locate_view);
    	temp.setDropDownViewResource(R.layout.spinner_dropdown_item);
    	int nGuCount = mData.ListGu.size(),nIndex=-1;
    	ObjGu gu;

    	// Index 0 is the placeholder label, so each gu in ListGu sits at its list index plus one.
    	temp.add(this.getString(R.string.label_gu));//pos 0
    	for (int i = 0; i < nGuCount; i++) 
    	{
    		gu = mData.ListGu.get(i);
    		temp.add(gu.m_Name);
    		// If the saved GID matches ListGu entry 2, nIndex becomes 3. With no match the spinner
    		// stays on the placeholder.
    		if (gu.m_ID == mData.SaveLocate.m_GID)
    		{
    			nIndex = i + 1;
    		}
    	}
    	m_SpGuList.setAdapter(temp);  	
    	if (nIndex > -1) 
    	{
    		m_SpGuList.setSelection(nIndex);
		}
    	m_SpGuList.setOnDialogDismissListener(new  DialogInterface.OnDismissListener()
        {
        	public void onDismiss(DialogInterface dialog) 
        	{
        		// Reloads the areas of the current gu when the spinner dialog closes after a
        		// search set m_bSearch. Clearing the flag first means one search causes at most
        		// one reload here.
        		if ((mData.SaveLocate.m_GID != 0) && (mData.SaveLocate.m_bSearch == true))
        		{
        			mData.SaveLocate.m_bSearch = false;
        			setProgressBarIndeterminateVisibility(true);
					setTitle(R.string.label_data_loading);
					// request the area list of the selected gu
        			mApp.sendCmd(Protocol.CMD_MIDDLE_AREAS, mData.SaveLocate.m_GID);
        		}
        	}
        });
    	m_SpGuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
        	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) 
        	{
        		// skip the first selection event fired when the adapter is set
        		if (m_bGuSelected == false)
        		{
        			m_bGuSelected = true;
        			return;
        		}
			
        		// Position 0 is the placeholder. Choosing it clears the gu id and sends no
        		// request, so the list keeps its current rows.
        		if (pos == 0) 
        		{
        			mData.SaveLocate.m_GID = 0;
        		}
        		else
        		{
        			// Clears any pending search flag, so the dismiss listener does not send a
        			// second request for the same gu.
        			mData.SaveLocate.m_bSearch = false;
        			setProgressBarIndeterminateVisibility(true);
					setTitle(R.string.label_data_loading);
					// Subtracting one maps the spinner position back to a ListGu index, undoing
					// the placeholder offset.
					ObjGu item = mData.ListGu.get(pos - 1);
					mData.SaveLocate.m_GID = item.m_ID;
					mApp.sendCmd(Protocol.CMD_MIDDLE_AREAS,mData.SaveLocate.m_GID);
        		}
        	}
        	public void onNothingSelected(AdapterView<?> arg0) 
        	{
        	}
        });
    }

    private void onUpdateTheme() 
	{
    	m_SpGuList.setBackgroundResource(mApp.m_BtnShapeResID);
	    m_BtnSearch.setBackgroundResource(mApp.m_BtnShapeResID);
	    m_BtnGPSUse.setBackgroundResource(mApp.m_BtnShapeResID);
	    m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}    
	
	public void onClick(View v) 
	{
		switch(v.getId()) 
		{
		case R.id.btn_area_search:
			onSearchArea();
			break;	
		case R.id.btn_locate_gps_use:
			// Only when GPS is on does this turn on GPS use, start location updates, send the
			// position and restart the main screen on the order tab.
			if (mData.SaveGPS.m_bGPSState == true)
			{
				mData.SaveGPS.m_bGPSRecvUpdate = true;
				mData.SaveLocate.m_bGPSUse = true;
				mApp.mService.startLocationUpdates();
				mApp.sendGPSPos();
				// Same recall-flag reset as in the area confirm dialog.
				mApp.m_bReCallReSet = true;
				mApp.m_bReCallMode = false;
				mApp.m_bReCallReOrder = false;
				mApp.onChangeRestartMainActivity(MainForm.TAG_TAB_ORDER);
			}
			else
			{
				MessageHelper.showToast(this, R.string.msg_gps_not_use);
				// The button stays disabled until onResume reads the GPS state again.
				m_BtnGPSUse.setEnabled(false);
			}
			break;
		case R.id.btn_locate_close:
			onBackPressed();
			break;				
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		init();	
		initGuList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	{
		// Kept in a field because the dialog's OK listener reads it later.
		m_SelectedArea = m_ListAdapter.getItem(pos);
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = li.inflate(R.layout.popup_app_exit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_locate_dlg_title);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(m_SelectedArea.m_Name);
        builder.setView(popView);
        builder.setPositiveButton(R.string.label_locate_dlg_ok,
                new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	if (m_SelectedArea != null)
                    	{
                    		// Follows the adapter's split rule: a two-part name saves only its
                    		// first part as the location name.
                    		String SubStr[] = m_SelectedArea.m_Name.split(" ");
                    		int nSize = SubStr.length;
                    		if (nSize == 2)
                    		{
                    			mData.SaveLocate.m_LocateName = SubStr[0];
                    		}
                    		else
                    		{
                    			mData.SaveLocate.m_LocateName = m_SelectedArea.m_Name;
                    		}
                    		mData.SaveLocate.m_bGPSUse = false;
            		        // m_Locate gets the gu id, and m_Locate2, m_X and m_Y come from the
            		        // chosen area.
            		        mData.SaveLocate.m_Locate = mData.SaveLocate.m_GID;
            		        mData.SaveLocate.m_Locate2 = m_SelectedArea.m_ID;
            		        mData.SaveLocate.m_X = m_SelectedArea.m_X;
            		        mData.SaveLocate.m_Y = m_SelectedArea.m_Y;
                    		mApp.sendLocate();
                    		mApp.m_bReCallReSet = true;
                    		mApp.m_bReCallMode = false;
                    		mApp.m_bReCallReOrder = false;
                    		mData.SaveLocate.m_bAutoCall = false;
                			mApp.onChangeRestartMainActivity(MainForm.TAG_TAB_ORDER);
                    	}
                    }
        		}
        );
        builder.setNegativeButton(R.string.label_locate_dlg_close, null);
        builder.show();
	}
	
	public void HideKeyBoard()
	{
		try 
		{
			// With no focused view there is no window token to hide the keyboard from. Any
			// exception from the input method service is ignored.
			if (getCurrentFocus() != null) 
			{
			     InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void onSearchArea()
	{
		String Data = m_EditSearch.getText().toString();
		// Saves the text and sets m_bSearch, so closing the gu spinner dialog later reloads that
		// gu's areas.
		mData.SaveLocate.m_SearchData = Data;
		mData.SaveLocate.m_bSearch = true;
		// Passes the current gu id, which is 0 when the placeholder is selected.
		mApp.sendSearchArea(mData.SaveLocate.m_GID, 1, Data);
		HideKeyBoard();
	}

	public void DrawLocateList()
	{
		// Rebuilds the adapter from the shared area list on each call. The title then shows the
		// entry count, for example 12 for 12 areas.
		m_ListAdapter.clear();
		int nAreaCount = mData.ListArea.size();
		for (int i=0;i < nAreaCount;i++)
		{
			ObjArea area = mData.ListArea.get(i);
			m_ListAdapter.add(area);
		}
		m_ListAdapter.notifyDataSetChanged();
		setTitle(String.format("%s [지명 : %d건]",getString(R.string.title_locate_list),nAreaCount));
	}
	
	@Override
	public void onRecvAreaS(Message msg) 
	{  
		// Runs when the area reply arrives, draws the new list and stops the title-bar progress
		// indicator.
		DrawLocateList();
		setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void onRecvRiderPos(Message msg) 
	{ 
		// Only a GPS failure is handled. It shows an alert with the EXIT option.
		if (msg.arg1 == Protocol.GPS_LOCATE_FAIL) 
		{
			mApp.ViewAlert("GPS 사용확인",
				"해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.",Protocol.ALERT_OPTION.EXIT);
		}
	}	
	
	@Override
	protected void onResume() 
	{
		// Clearing the field fires the watcher, which disables the search button.
		m_EditSearch.setText("");
		m_BtnGPSUse.setEnabled(mData.SaveGPS.m_bGPSState);
		// Relies on onCreate having already assigned the spinner and buttons.
		onUpdateTheme();
		// Draws from the cached area list, so returning to the screen shows the last results
		// without a new request.
		DrawLocateList();
		super.onResume();
	}
	
	@Override
	protected void onStop() 
	{
		HideKeyBoard();
		super.onStop();
	}
}
