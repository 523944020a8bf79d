/*
 * Shows a date-range search screen whose results are fetched through the app manager and listed
 * with a custom adapter. The user picks a start and end date through one shared date-picker
 * dialog, then runs one of two search types. TongjangSearch checks the range, sends the request
 * and shows a progress dialog. When onRecvTongjangList is called, DrawList copies the shared data
 * list into the adapter and the progress dialog is dismissed. The static m_bSearchType flag, set
 * on each search click, tells the adapter which row format to use.
 */
package welrolin.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import common.ui.MessageHelper;
import common.util.GeoDistance;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;

public class TongjangList extends Base implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	ListItemAdapter		m_ListAdapter;
	ListView			m_ListView;
	
	Button				m_BtnClose;
	Button				m_BtnDateF;
	Button				m_BtnDateT;
	Button				m_BtnSearch1;
	Button				m_BtnSearch2;
	
	static final int	DATE_DIALOG_ID = 1;
	static final int	DLG_PROGRESS = 2;
	
	/**
	 * Static so the static nested adapter can read it; true for search type 0 (amount rows), false
	 * for type 1 (count rows).
	 */
	private static boolean m_bSearchType;
	
	/**
	 * Chooses which date the shared picker edits: true for the start date, false for the end date.
	 */
	private	boolean m_bDate = true;
	
	/**
	 * The "Now" fields hold the date when the screen was created; all months are zero-based as in
	 * Calendar.
	 */
	private int			mYearNow;
	private int			mMonthNow;
	private int			mDayNow;
	private int			mYearF;
	private int			mMonthF;
	private int			mDayF;
	private int			mYearT;
	private int			mMonthT;
	private int			mDayT;
	
	/**
	 * Holds a row's three TextViews in the view's tag so recycled rows skip findViewById.
	 */
	private static class	ViewItem {
		private TextView tv_text1;
		private TextView tv_text2;
		private TextView tv_text3;
	}
	
	private static class	ListItemAdapter extends ArrayAdapter<DataManager.ObjTongjang> {
		
		private final AppManager		mAppMgr;
		private final LayoutInflater	mLayoutInflater;
		
		ListItemAdapter(Context context, AppManager mgr) {
			super(context, 0);
			mAppMgr = mgr;
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewItem viewItem = null;
			if ( view == null ) {
				view = mLayoutInflater.inflate(R.layout.item_tongjang, parent, false);
				
				viewItem = new ViewItem();
				viewItem.tv_text1 = (TextView) view.findViewById(R.id.tv_item_date);
				viewItem.tv_text2 = (TextView) view.findViewById(R.id.tv_item_column1);
				viewItem.tv_text3 = (TextView) view.findViewById(R.id.tv_item_column2);
				view.setTag(viewItem);
			} else {
				viewItem = (ViewItem) view.getTag();
			}
			// The background is chosen by the activity from the row position.
			view.setBackgroundResource(mAppMgr.mActivity.onGetListColor(pos));
			
			final DataManager.ObjTongjang oItem = getItem(pos);
			
			String str1, str2, str3;
			// Recycled rows may still be red from a negative amount, so the colour is reset to
			// black before each bind.
			viewItem.tv_text2.setTextColor(Color.BLACK);
			// Type 0 rows show a formatted signed amount and memo, coloured red when negative;
			// type 1 rows show m_Param1 as a count and m_Memo as the amount.
			if(m_bSearchType) {
				str1 = oItem.m_Date;
				str2 = String.format("금액 : %s원", GeoDistance.formatNumber(oItem.m_Param1));
				str3 = String.format("구분 : %s", oItem.m_Memo);
				if(oItem.m_Param1 < 0) {
					viewItem.tv_text2.setTextColor(Color.RED);
				}
			}
			else {
				str1 = oItem.m_Date;
				str2 = String.format("완료 : %s건", oItem.m_Param1);
				str3 = String.format("금액 : %s", oItem.m_Memo);
			}
			viewItem.tv_text1.setText(str1);
			viewItem.tv_text2.setText(str2);
			viewItem.tv_text3.setText(str3);
			viewItem.tv_text3.setSelected(true);
			
			return view;
		}
		
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker is shared, so m_Bdate, set by the button that opened it, decides
				// which date receives the result.
				if(m_bDate) {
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
				// Changing a date re-enables both searches, which the search clicks disable one at
				// a time.
				m_BtnSearch1.setEnabled(true);
				m_BtnSearch2.setEnabled(true);
			}
		};
	
	@Override
	public void	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		initControl();
	}
	
	@Override
	protected	void		onResume() {
		onUpdateTheme();
		
		super.onResume();
	}
	
	@Override
	protected	Dialog	onCreateDialog(int nID) {
		switch(nID) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener, mYearF, mMonthF, mDayF);
		case DLG_PROGRESS:
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(R.string.label_loading));
	        dlg.setIndeterminate(true);
	        dlg.setCancelable(true);
			return dlg;
		}
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int nID, Dialog dialog) {
        switch (nID) {
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(m_bDate?mYearF : mYearT, m_bDate?mMonthF : mMonthT, m_bDate?mDayF : mDayT);
            break;
        }
    }
	
	@Override
	public void	onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_tongjang_date_f:
			m_bDate = true;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_tongjang_date_t:
			m_bDate = false;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_tongjang_search1:
			m_bSearchType = true;
			TongjangSearch(0);
			// The button just used stays disabled until a date changes or the other search runs,
			// even when validation rejected the search.
			m_BtnSearch1.setEnabled(false);
			m_BtnSearch2.setEnabled(true);
			break;
		case R.id.btn_tongjang_search2:
			m_bSearchType = false;
			TongjangSearch(1);
			m_BtnSearch1.setEnabled(true);
			m_BtnSearch2.setEnabled(false);
			break;
		case R.id.btn_tongjang_close:
			onBackPressed();
			break;
		}
	}
	
	// Dates are encoded as yyyyMMdd integers
	private	void TongjangSearch(int nType) {
		int nDate, nF, nT;
		long Diff;
		
		// Month is stored zero-based, so one is added; e.g. year Y, month index 2, day 5 becomes
		// Y*10000 + 305.
		nDate = mYearNow * 10000 + (mMonthNow + 1) * 100 + mDayNow;
		nF = mYearF * 10000 + (mMonthF + 1) * 100 + mDayF;
		nT = mYearT * 10000 + (mMonthT + 1) * 100 + mDayT;
		
		// A negative result means the start date lies after today.
		Diff = getDiffByDay(nDate, nF);
		if(Diff < 0)
		{
			String str = "시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.";
			MessageHelper.showToast(this,str);
			return;
		}
		Diff = getDiffByDay(nDate, nT);
		if(Diff < 0)
		{
			String str = "종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.";
			MessageHelper.showToast(this,str);
			return;
		}
		// Diff is start minus end in days, so it is zero or negative for a valid range; a start on
		// the 1st and an end on the 5th gives -4, rejected for type 0 (limit -3) but allowed for
		// type 1 (limit -7).
		Diff = getDiffByDay(nF, nT);

		if(nType == 0)
		{
			if(Diff < -3) {
				String str = "3일 이내로 선택해 주세요.";
				MessageHelper.showToast(this,str);
				return;
			}
		}
		else
		{
			if(Diff < -7) {
				String str = "7일 이내로 선택해 주세요.";
				MessageHelper.showToast(this,str);
				return;
			}
		}
		// A positive Diff means the start date comes after the end date.
		if(Diff > 0) {
			String str = "시작일과 종료일이 잘못되었습니다.";
			MessageHelper.showToast(this,str);
			return;
		}
		// The progress dialog stays open until onRecvTongjangList dismisses it.
		mApp.sendSearchTongjang(nF, nT, nType);
		showDialog(DLG_PROGRESS);
	}
	
	// Number of days from nDate2 to nDate1 (both yyyyMMdd)
	private long getDiffByDay(long nDate1, long nDate2)
	{
		java.util.Date fromDate = null;
		java.util.Date toDate = null;

		// Both values are turned back into text and parsed as yyyyMMdd dates at midnight in the
		// default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		try {
			fromDate = format.parse(String.valueOf(nDate1));
			toDate = format.parse(String.valueOf(nDate2));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 
		// The millisecond difference is divided by one day's length and truncated to a whole
		// number of days.
		return (fromDate.getTime() - toDate.getTime()) / (1000*60*60*24);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	private void	init() {
		setContentView(R.layout.screen_tongjang);
		
		m_ListView = (ListView) findViewById(R.id.lv_items_tongjang);
		m_ListAdapter = new ListItemAdapter(this, mApp);
		m_ListView.setAdapter(m_ListAdapter);
		m_ListView.setTextFilterEnabled(true);
		m_ListView.setOnItemClickListener(this);
	}
	
	private	void	initControl() {
		
		m_BtnClose = (Button) findViewById(R.id.btn_tongjang_close);
		m_BtnClose.setOnClickListener(this);
		
		m_BtnDateF = (Button) findViewById(R.id.btn_tongjang_date_f);
		m_BtnDateF.setOnClickListener(this);
		m_BtnDateT = (Button) findViewById(R.id.btn_tongjang_date_t);
		m_BtnDateT.setOnClickListener(this);
		m_BtnSearch1 = (Button) findViewById(R.id.btn_tongjang_search1);
		m_BtnSearch1.setEnabled(true);
		m_BtnSearch1.setOnClickListener(this);
		m_BtnSearch2 = (Button) findViewById(R.id.btn_tongjang_search2);
		m_BtnSearch2.setEnabled(true);
		m_BtnSearch2.setOnClickListener(this);
		
		// Start, end and "now" dates all begin at today, so an immediate search covers a single
		// day.
		final Calendar c = Calendar.getInstance();
		mYearT = mYearF = mYearNow = c.get(Calendar.YEAR);
		mMonthT = mMonthF = mMonthNow = c.get(Calendar.MONTH);
		mDayT = mDayF = mDayNow = c.get(Calendar.DAY_OF_MONTH);
		
		updateDateDisplay(true);
		updateDateDisplay(false);
	}
	
	private void	onUpdateTheme() {
		m_BtnSearch1.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnSearch2.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}
	
	/**
	 * Zero-pads to two digits, e.g. 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/**
	 * Writes the chosen date as year-month-day onto its button, adding one to the zero-based
	 * month.
	 */
	private void updateDateDisplay(boolean bDateF) {
		if(bDateF) {
			m_BtnDateF.setText(new StringBuilder()
					.append(mYearF).append("-")
					.append(pad(mMonthF + 1)).append("-")
					.append(pad(mDayF)).append(""));
		}
		else {
			m_BtnDateT.setText(new StringBuilder()
			.append(mYearT).append("-")
			.append(pad(mMonthT + 1)).append("-")
			.append(pad(mDayT)).append(""));
		}
	}
	
	public void		DrawList() {
		
		// Clearing first keeps rows from an earlier search from staying in the list.
		m_ListAdapter.clear();
		
		int		i;
		DataManager.ObjTongjang	oItem;
		
		int nCount = mData.ListTongjang.size();
		
		for(i=0; i<nCount; i++) {
			oItem = mData.ListTongjang.get(i);
			m_ListAdapter.add(oItem);
		}
		
		m_ListAdapter.notifyDataSetChanged();
		
		// The title and a toast both report how many rows were found.
		String str = String.format("%s[검색 : %d 건]", getString(R.string.title_tongjang_list), nCount);
		String strMsg = String.format("총 [ %d ] 건 조회되었습니다.", nCount);

		setTitle(str);
		MessageHelper.showToast(this, strMsg);
	}
	
	@Override
	public void	onRecvTongjangList(Message msg) {
		// Rebuilds the list from the received data, then closes the progress dialog opened by
		// TongjangSearch.
		DrawList();
		dismissDialog(DLG_PROGRESS);
	}
}
