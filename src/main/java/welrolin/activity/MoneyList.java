/*
 * Shows a list of money records fetched for a chosen from/to date range, plus a popup for making a
 * deposit request. Dates picked in one shared DatePickerDialog go into the from or to fields
 * depending on m_bDate, and MoneySearch checks them before sending a list command through mApp.
 * The onRecvMoneyListS message handler calls DrawList, which copies mData.ListMoney into the
 * adapter, and onRecvMoneyAdd starts a new search. Managed dialogs are built once in
 * onCreateDialog, so the add popup's edit fields are kept in members and read later by onAddMoney.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import common.ui.MessageHelper;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.manager.DataManager.ObjMoney;
import welrolin.manager.Protocol;

public class MoneyList extends Base implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView m_ListView;
	/**
	 * Holds the ObjMoney rows shown in m_ListView; DrawList refills it from mData.ListMoney each
	 * time.
	 */
	ListItemAdapter m_ListAdapter;
	
	// Add Money popup
	EditText m_EditMoney;
	/**
	 * Set only when the DLG_NAME_EDIT dialog is first built, so it is null until the add popup has
	 * been shown once.
	 */
	EditText m_EditName;
	Button m_BtnAccEdit;
	Button m_BtnAdd, m_BtnClose;
	Button m_BtnDateF, m_BtnDateT, m_BtnMoneySearch;
	/**
	 * Picks which date a DatePickerDialog result belongs to: true for the from-date, false for the
	 * to-date. onClick sets it before showing the dialog, and onDateSet and onPrepareDialog both
	 * read it.
	 */
	private boolean m_bDate = true;
	
	/**
	 * Today's date at setup time, used as the upper limit in MoneySearch. Months here and in the
	 * from/to fields are 0-based, as Calendar gives them.
	 */
	private int mYearNow, mMonthNow, mDayNow;
	private int mYearF, mMonthF, mDayF;
	private int mYearT, mMonthT, mDayT;
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	static final int DATE_DIALOG_ID = 3;
	static final int DLG_NAME_EDIT = 1;
	static final int DLG_PROGRESS = 2;
	
	// List 아이템
	private static class ViewItem{
		private ImageView iv_check;
		private TextView tv_text1;
		private TextView tv_text2;
	}
		
	// List 아이템 Adapter
	private static class ListItemAdapter extends ArrayAdapter<ObjMoney> {
		private final LayoutInflater mLayoutInflater;
		private final Context m_context;
		private final AppManager mAppMgr;
		
		ListItemAdapter(Context context, AppManager app) {
			// Resource id 0 is enough because getView inflates item_money itself.
			super(context, 0);			
			m_context = context;
			mAppMgr = app;
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem holder;
			
			// A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row. 
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_money, parent, false);
				holder = new ViewItem();
				holder.iv_check = (ImageView)convertView.findViewById(R.id.iv_check);
				holder.tv_text1 = (TextView)convertView.findViewById(R.id.tv_item_money);
				holder.tv_text2 = (TextView)convertView.findViewById(R.id.tv_item_accname);
				convertView.setTag(holder);
			} else {				
				// Get the ViewHolder back to get fast access to the TextViews and ImageView
				holder = (ViewItem) convertView.getTag();
			}
			// The background is chosen from the row position on every call, because a recycled row
			// may have carried another position's color.
			convertView.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));
			final ObjMoney obj = getItem(position);
			
			// Bind the data efficiently with the holder
			holder.iv_check.setImageResource(obj.m_bChecked ? R.drawable.ic_check_o : R.drawable.ic_check_x);
			// The first line shows the formatted amount with the memo in parentheses. The second
			// line shows the name and date.
			String text1 = m_context.getString(R.string.label_money_item_text1, obj.m_Money) + "(" + obj.m_Memo + ")";
			String text2 = m_context.getString(R.string.label_money_item_text2, obj.m_Name, obj.m_Date);
			holder.tv_text1.setText(text1);
			holder.tv_text2.setText(text2);
			return convertView;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Message handler method
	//
	@Override
	public void onRecvMoneyAdd(Message msg) {
		// After an add message, the list is queried again with the current date range so the new
		// record can appear.
		MoneySearch();
	}
	
	@Override
	public void onRecvMoneyListS(Message msg) {
		// The list data is read from mData.ListMoney when this message arrives.
		DrawList();
	}
	
	@Override
	public void onRecvAccNameEdit(Message msg) {
	}

	//////////////////////////////////////////////////////////////////////////
	// Event handler method
	//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_money:			
			showDialog(DLG_NAME_EDIT); //1
			break;
		case R.id.btn_close_money:
			onBackPressed();
			break;
		case R.id.btn_money_date_f:
			m_bDate = true;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_money_date_t:
			m_bDate = false;
			showDialog(DATE_DIALOG_ID); 
			break;
		case R.id.btn_money_search:
			MoneySearch();
			// Search stays disabled until another date is picked, because onDateSet is the only
			// place that enables it again.
			m_BtnMoneySearch.setEnabled(false);
			break;	
		case R.id.btn_accname_edit:
			String newName = m_EditName.getText().toString();
			// The new account name is stored in the local login data and also sent through mApp.
			mData.DataLogin.m_AccName = newName;
			mApp.sendAccName(newName);
			
			break;
		}
	}
	
	/**
	 * Writes the picked date into the from or to fields according to m_bDate, then refreshes only
	 * that button's label.
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (m_bDate) {
				mYearF = year;
	            mMonthF = monthOfYear;
	            mDayF = dayOfMonth;
			}
			else {
				mYearT = year;
	            mMonthT = monthOfYear;
	            mDayT = dayOfMonth;				
			}
            updateDateDisplay(m_bDate);
			// 날자를 선택한 시점에서 검색이 가능함.
            m_BtnMoneySearch.setEnabled(true);
		}
	};
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // Runs once per id for managed dialogs; later showDialog calls reuse the same Dialog, and
        // onPrepareDialog refreshes it.
        switch (id) {
        case DLG_PROGRESS:
        	ProgressDialog dialogProgress = new ProgressDialog(this);
        	dialogProgress.setMessage(getString(R.string.label_loading));
        	dialogProgress.setIndeterminate(true);
        	dialogProgress.setCancelable(true);
        	return dialogProgress;
            
		case DLG_NAME_EDIT:
	        LayoutInflater inflater = LayoutInflater.from(this);
	        final View view = inflater.inflate(R.layout.popup_money_add, null);
	        
	        m_EditMoney = (EditText) view.findViewById(R.id.et_money);	        
	        Spinner spinner = (Spinner) view.findViewById(R.id.sp_money);
	        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is ignored. Other entries are copied into the amount field after
					// removing commas and the "원" unit, so only the bare number is left.
					if (m_EditMoney != null && position > 0) {
						String item = getResources().getStringArray(R.array.arr_money_select)[position].replace(",", "").replace("원", "");
						m_EditMoney.setText(item);
						// Puts the cursor at the end of the inserted amount.
						m_EditMoney.setSelection(item.length());
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
	        
	        // Account Name
	        m_EditName = (EditText) view.findViewById(R.id.et_accname);
	        m_EditName.setText(mData.DataLogin.m_AccName);
	        m_EditName.setOnClickListener(this);
	        m_BtnAccEdit =(Button) view.findViewById(R.id.btn_accname_edit);
	        m_BtnAccEdit.setOnClickListener(this);
	        
	        return new AlertDialog.Builder(this)
	        .setIcon(R.drawable.ic_s_money)
	        .setTitle("입금요청")
	        .setView(view)
	        .setPositiveButton(R.string.label_money_btn_add, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Rejects amounts shorter than four characters: "500" shows the error toast,
	            	// and "1000" goes on to the confirmation in onAddMoney.
	            	int count = m_EditMoney.getText().toString().length(); 
                	if (count < 4) {
                		MessageHelper.showToast(MoneyList.this, "금액입력이 잘못되었습니다.");
                	}
                	else {
                		dismissDialog(DLG_NAME_EDIT);
                		onAddMoney();
                	}
	            }
	        })
	        .setNegativeButton(R.string.label_money_edit_btn_cancel, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dismissDialog(DLG_NAME_EDIT);
	            }
	        })
	        .create();
        case DATE_DIALOG_ID:
        	// The dialog starts on the from-date. onPrepareDialog moves it to whichever date is
        	// being edited before each showing.
        	return new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener, mYearF, mMonthF, mDayF);
        }
        return null;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Needed because the DatePickerDialog is reused, and without this it would keep showing
		// the last picked date even when switching between from and to.
		switch(id) {
        case DATE_DIALOG_ID:
        	DatePickerDialog dp = (DatePickerDialog)dialog;
        	if (m_bDate)
        		dp.updateDate(mYearF, mMonthF, mDayF);
        	else
        		dp.updateDate(mYearT, mMonthT, mDayT);
            break;
        }
    }
	
	/**
	 * Left-pads values below 10 with one zero, for example 5 becomes "05" and 12 stays "12".
	 */
	private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
	/**
	 * Writes the chosen date to its button as year-month-day, adding 1 to the 0-based month, so
	 * month index 2 and day 5 show as "Y-03-05".
	 */
	private void updateDateDisplay(boolean bFrom) {
		if (bFrom) {
			m_BtnDateF.setText(new StringBuilder()
	        // Month is 0 based so add 1
	        .append(mYearF).append("-")
	        .append(pad(mMonthF + 1)).append("-")
	        .append(pad(mDayF)).append(""));
		}
		else {
			m_BtnDateT.setText(new StringBuilder()
	        // Month is 0 based so add 1
	        .append(mYearT).append("-")
	        .append(pad(mMonthT + 1)).append("-")
	        .append(pad(mDayT)).append(""));
		}
	}
		
	/**
	 * Parses both yyyyMMdd numbers as dates and divides their millisecond difference by one day's
	 * 86,400,000 ms. The result is positive when dateSrc is later than dateDest.
	 */
	private long getDiffByDay(long dateSrc, long dateDest) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date frDt = null;
		Date toDt = null;
		
		try {
			frDt = dateFormat.parse(String.valueOf(dateSrc));
			toDt = dateFormat.parse(String.valueOf(dateDest));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 일치 : 0, dateSrc가 dateDest보다 이르면 minus
		return (frDt.getTime() - toDt.getTime()) / (24 * 60 * 60 * 1000);
	}
	
	// 조회기간 설정은 최대 7일
	// 시작일과 종료일이 잘못된 기간을 설정했는지 검사해야 한다.
	private void MoneySearch() {
		// Packs each date into a yyyyMMdd integer, for example month index 2, day 5 in year Y
		// gives Y*10000 + 300 + 5.
		int dateNow = (mYearNow * 10000) + ((mMonthNow + 1) * 100) + mDayNow;  
		int dateF = (mYearF * 10000) + ((mMonthF + 1) * 100) + mDayF;
		int dateT = (mYearT * 10000) + ((mMonthT + 1) * 100) + mDayT;
		long diff;
		// A negative result means the from-date is after today.
		diff = getDiffByDay(dateNow, dateF);
		// 시작일이 오늘 날자 이후 일 때
		if (diff < 0) {
			MessageHelper.showToast(this, "시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
			return;
		}
		// 종료일이 오늘날자 이후 일 때
		diff = getDiffByDay(dateNow, dateT);
		if (diff < 0) {
			MessageHelper.showToast(this, "종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
			return;
		}
		// 조회 범위가 최대 7일을 넘을 때
		diff = getDiffByDay(dateF, dateT);
		if (diff < -7) {
			MessageHelper.showToast(this, "7일 이내로 선택해 주세요.");
			return;
		}
		// 시작일이 종료일보다 클 때
		if (diff > 0) {
			MessageHelper.showToast(this, "시작일과 종료일이 잘못되었습니다.");
			return;
		}
		// Only a range that passes every check is sent; the result comes back through
		// onRecvMoneyListS.
		mApp.sendCmd(Protocol.CMD_MONEY_LIST, dateF, dateT);		
	}
		
	private void onUpdateTheme() {
		// Reapplied on every resume so the buttons follow the button shape currently set in mApp.
		m_BtnAdd.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnMoneySearch.setBackgroundResource(mApp.m_BtnShapeResID);
	}
	
	private void onAddMoney() {
		// Reads the amount and account name from the add popup's fields, which exist because this
		// is only reached from that popup's positive button.
		String msg = String.format("[금액] : %s원\n[예금주] : %s\n\n입금요청 하시겠습니까?", m_EditMoney.getText().toString(), m_EditName.getText().toString());		
		View layoutView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_app_exit, null);
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
    	alert_confirm.setTitle("입금요청 확인");
    	alert_confirm.setIcon(R.drawable.ic_s_money);
    	alert_confirm.setMessage(msg);		
		alert_confirm.setView(layoutView);
    	// Left : Accept Button 
		alert_confirm.setPositiveButton("입금하기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String price = m_EditMoney.getText().toString();
				String accName = m_EditName.getText().toString();
    			// Sends the current text of both fields; the add message later triggers a fresh
    			// search through onRecvMoneyAdd.
    			mApp.sendMoneyAdd(price,accName);
			}
		});
    	    	
		// Right Button
		alert_confirm.setNegativeButton("입금취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// Cancelling reopens the same managed add popup, which still holds the text
				// entered before.
				showDialog(DLG_NAME_EDIT);
			}
		});
		
    	alert_confirm.show();
	}
	
	private void initMoeny() {
		m_BtnAdd = (Button) findViewById(R.id.btn_add_money);
		m_BtnAdd.setOnClickListener(this);
		
		m_BtnClose = (Button) findViewById(R.id.btn_close_money);
		m_BtnClose.setOnClickListener(this);
		
		m_BtnDateF = (Button) findViewById(R.id.btn_money_date_f);
		m_BtnDateF.setOnClickListener(this);
		
		m_BtnDateT = (Button) findViewById(R.id.btn_money_date_t);
		m_BtnDateT.setOnClickListener(this);
		
		m_BtnMoneySearch = (Button) findViewById(R.id.btn_money_search);
		// The search button stays disabled until a date is chosen, although onResume still runs
		// one search with both dates set to today.
		m_BtnMoneySearch.setEnabled(false);				// 날자를 선택한 시점에서 enable
		m_BtnMoneySearch.setOnClickListener(this);
		
	    // get the current date
		final Calendar c = Calendar.getInstance();
		// From, to and today all start as the current date, so the first search covers today only
		// and passes every check in MoneySearch.
		mYearF = mYearT = mYearNow = c.get(Calendar.YEAR);
		mMonthF = mMonthT = mMonthNow = c.get(Calendar.MONTH);
		mDayF = mDayT = mDayNow = c.get(Calendar.DAY_OF_MONTH);
		// update the label
        updateDateDisplay(true);	// From
        updateDateDisplay(false);	// To
	}
	
	private void init() {
		// Must run before initMoeny, because initMoeny looks up buttons in the screen_money layout
		// set here.
		setContentView(R.layout.screen_money);
		m_ListView = (ListView)findViewById(R.id.lv_items_money);
		m_ListAdapter = new ListItemAdapter(this, mApp);
		m_ListView.setAdapter(m_ListAdapter);
		m_ListView.setTextFilterEnabled(true);
		m_ListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initMoeny();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 리스트 뷰 클릭 이벤트 핸들러.
		ObjMoney item = m_ListAdapter.getItem(position);
		// The detail message shows the record's amount, name, date and memo in one OK-only dialog.
		String fmt = getString(R.string.label_money_select_item_text, item.m_Money, item.m_Name, item.m_Date, item.m_Memo);
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MoneyList.this);
    	alert_confirm.setIcon(android.R.drawable.ic_menu_info_details);
		alert_confirm.setTitle(R.string.label_money_list_title);
		alert_confirm.setMessage(fmt);
		alert_confirm.setPositiveButton(R.string.label_alert_ok, null);
		final AlertDialog dlgAlert = alert_confirm.create();
		dlgAlert.show();
	}
	
	public void DrawList() {
		// Clears the adapter and refills it in list order, so the adapter always matches
		// mData.ListMoney.
		m_ListAdapter.clear();
		int count = mData.ListMoney.size();
		for (int i = 0; i < count; i++) {
			ObjMoney obj = mData.ListMoney.get(i);
			m_ListAdapter.add(obj);
		}
		m_ListAdapter.notifyDataSetChanged();		
		// The title gets the result count appended, for example 3 records add "[검색 : 3 건]".
		String title = String.format("%s[검색 : %d 건]", getString(R.string.title_money_list), count);
		setTitle(title);
	}
	
	@Override
	protected void onResume() {
		onUpdateTheme();
		super.onResume();
		// 최신의 Data List를 호출한다.
		MoneySearch();
	}

	public void HideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the window token of the view that currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
}
