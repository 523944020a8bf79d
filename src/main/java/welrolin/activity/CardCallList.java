/*
 * Lets the user pick a start and end day, checks that range against today, asks the app to search
 * that range, and lists what comes back. Both date buttons open one shared date picker. The
 * m_bDate flag, set on click, decides which of the two date triples onDateSet and onPrepareDialog
 * use. A search sends both dates as yyyyMMdd integers through mApp and shows a progress dialog.
 * When the reply arrives, onRecvTongjangList fills the adapter from mData.ListTongjang and
 * dismisses that dialog.
 */
package welrolin.activity;

import android.app.AlertDialog;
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
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;

public class CardCallList extends Base implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	ListView			m_ListView;
	ListItemAdapter 	m_ListAdapter;
	Button				m_BtnClose;
	Button				m_BtnDateF;
	Button				m_BtnDateT;
	Button				m_BtnSearch1;
	
	static final int DATE_DIALOG_ID = 1;
	static final int DLG_PROGRESS	= 2;

	/**
	 * Today's date, taken once in initControl; month values here and in the F/T fields are
	 * 0-based, as Calendar and DatePicker give them.
	 */
	private int mYearNow;
	private int mMonthNow;
	private int mDayNow;
	
	/**
	 * Picks which date triple the shared picker edits: true for the start (F) fields, false for
	 * the end (T) fields. onClick sets it before showing the dialog.
	 */
	private boolean m_bDate = true; //true(F), false(T)
	
	private int mYearF;
	private int mMonthF; 
	private int mDayF;
	
	private int mYearT;
	private int mMonthT; 
	private int mDayT;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		init();
		initControl();
	}

	private void init() 
	{
		setContentView(R.layout.screen_cardcall);

		m_ListView = (ListView) findViewById(R.id.lv_items_cardcall);
		m_ListAdapter = new ListItemAdapter(this, mApp);
		m_ListView.setAdapter(m_ListAdapter);
		m_ListView.setTextFilterEnabled(true);

		m_ListView.setOnItemClickListener(this);
	}
	
	private void cardcallSearch(int nCouponIF)
	{
	    // Packs each date as year*10000 + (month+1)*100 + day so getDiffByDay can parse it as
	    // yyyyMMdd. The +1 turns the 0-based month into 01-12, and a one-digit month or day still
	    // lands in its own two-digit slot.
	    int time1 	= mYearNow*10000 + (mMonthNow+1)*100 + mDayNow;
	    int time2 	= mYearF*10000 + (mMonthF+1)*100 + mDayF;
	    int time3 	= mYearT*10000 + (mMonthT+1)*100 + mDayT;
	    //오늘 날짜가 시작일보다 더 큰지 테스트
	    if(getDiffByDay((long)time1, (long)time2) < 0)
	    {
	    	MessageHelper.showToast(this, "시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
	    	return;
	    }
	    //오늘 날짜가 종료일보다 더 큰지 테스트
	    if(getDiffByDay((long)time1, (long)time3) < 0)
	    {
	    	MessageHelper.showToast(this, "종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
	    	return;
	    }
	    //시작일과 종료일 테스트
	    long nDiff = getDiffByDay((long)time2, (long)time3);
	    // nDiff is start minus end in days, so a valid range gives zero or less. Below -30 the end
	    // is more than 30 days after the start; above 0 the start comes after the end. Example: a
	    // start one week before the end gives -7 and passes.
	    if(nDiff < -30)
	    {
	    	MessageHelper.showToast(this, "30일 이내로 선택해 주세요.");
	    	return;
	    }
	    else if(nDiff > 0)
	    {
	    	MessageHelper.showToast(this, "시작일과 종료일이 잘못되었습니다.");
	    	return;
	    }

		// Only reached when every check passes; the progress dialog stays up until
		// onRecvTongjangList dismisses it.
		mApp.sendSearchTongjang(time2, time3, nCouponIF);
		showDialog(DLG_PROGRESS);
	    	
	}
	/**
	 * Parses both yyyyMMdd values and returns (time1 - time2) in whole days. The long division
	 * drops any partial day toward zero, and the result is positive when time1 is the later date.
	 */
	private long getDiffByDay(long time1, long time2) 
	{
		Date date1 = null;
		Date date2 = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try 
		{
			date1 = sdf.parse(String.valueOf(time1));
			date2 = sdf.parse(String.valueOf(time2));
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		} 

		long diff = date1.getTime() - date2.getTime();
		return diff/(1000*60*60*24);
	}

	private void initControl()
	{
		m_BtnClose		= (Button)findViewById(R.id.btn_cardcall_close);
		m_BtnClose.setOnClickListener(this);

		m_BtnDateF		= (Button)findViewById(R.id.btn_cardcall_date_f);
		m_BtnDateF.setOnClickListener(this);

		m_BtnDateT		= (Button)findViewById(R.id.btn_cardcall_date_t);
		m_BtnDateT.setOnClickListener(this);

		m_BtnSearch1 	= (Button)findViewById(R.id.btn_cardcall_search1);
		// Search is disabled after each click and enabled again only here and when a date is
		// picked in onDateSet.
		m_BtnSearch1.setEnabled(true);
		m_BtnSearch1.setOnClickListener(this);

		Calendar cal 	= Calendar.getInstance();
		
		// Both ends of the range start at today, so an immediate search covers the current day
		// only and passes every check, since all differences are 0.
		mYearNow = cal.get(Calendar.YEAR);;
		mYearT 	= mYearNow;
		mYearF 	= mYearNow;
		
		mMonthNow = cal.get(Calendar.MONTH);
		mMonthF	 = mMonthNow;
		mMonthT 	= mMonthNow;
		
		mDayNow = cal.get(Calendar.DAY_OF_MONTH);
		mDayF = mDayNow;
		mDayT = mDayNow;

		// display the current date (WARING. Must be after initialize the left time!!!!!)
		updateDateDisplay(true);
		updateDateDisplay(false);
	}
	/**
	 * Writes the start (true) or end (false) date onto its button as year-MM-dd, adding 1 to the
	 * 0-based month.
	 */
	private void updateDateDisplay(boolean bDate) 
	{

		if(bDate) 
		{
			this.m_BtnDateF.setText(
					new StringBuilder()
			// Month is 0 based so add 1
			.append(mYearF).append("-")
			.append(pad(mMonthF + 1)).append("-")
			.append(pad(mDayF)).append(""));

		}
		else 
		{
			this.m_BtnDateT.setText(
					new StringBuilder()
			// Month is 0 based so add 1
			.append(mYearT).append("-")
			.append(pad(mMonthT + 1)).append("-")
			.append(pad(mDayT)).append(""));
		}
	}

	/**
	 * Left-pads one-digit values with a zero, e.g. 7 becomes "07"; 10 and above are returned as
	 * they are.
	 */
	private static String pad(int c) 
	{
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	
	/**
	 * Stores the picked date into the triple chosen by m_bDate, refreshes that button's text and
	 * re-enables search.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			if(m_bDate)
			{
				mYearF = year;
				mMonthF = month;
				mDayF = day;
			}
			else
			{
				mYearT = year;
				mMonthT = month;
				mDayT = day;
			}

			updateDateDisplay(m_bDate);
			m_BtnSearch1.setEnabled(true);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id) 
		{
		case DATE_DIALOG_ID:
				// Created once and then reused for both buttons. Its first values come from the
				// start fields, and onPrepareDialog resets them each time it is shown.
				return new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, mDateSetListener, mYearF, mMonthF, mDayF);

		case DLG_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.label_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;
		default:
			break;
		}
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		switch (id) 
		{
		case DATE_DIALOG_ID:
			// Loads the triple for the button that opened the picker, so the reused dialog never
			// shows the other end's date.
			if(m_bDate)
				((DatePickerDialog) dialog).updateDate(mYearF, mMonthF, mDayF);
			else
				((DatePickerDialog) dialog).updateDate(mYearT, mMonthT, mDayT);
			break;
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.btn_cardcall_date_f:
		{
			m_bDate = true;
			showDialog(DATE_DIALOG_ID);
		}
		break;

		case R.id.btn_cardcall_date_t:
		{
			m_bDate = false;
			showDialog(DATE_DIALOG_ID);
		}
		break;
		
		case R.id.btn_cardcall_search1:
		{
			cardcallSearch(99);
			// This runs even when cardcallSearch rejected the range and returned early; picking a
			// date enables the button again.
			m_BtnSearch1.setEnabled(false);
		}
		break;
		
		case R.id.btn_cardcall_close:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{

	}

	/**
	 * Called with the search reply; the list is redrawn before the progress dialog shown in
	 * cardcallSearch is dismissed.
	 */
	@Override
	public void onRecvTongjangList(Message msg)
	{
		DrawList();
		dismissDialog(DLG_PROGRESS);
	}
	
	/**
	 * Copies each entry of mData.ListTongjang into the adapter in order, replacing the previous
	 * results. It then puts the count into the title and a toast; an empty result shows 0 in both.
	 */
	public void DrawList()
	{
		DataManager.ObjTongjang pTongjang = null;

		m_ListAdapter.clear();
		int nDataCnt = mData.ListTongjang.size();
		for(int i=0; i<nDataCnt; i++)
		{
			pTongjang = mData.ListTongjang.get(i);

			m_ListAdapter.add(pTongjang);
		}
		m_ListAdapter.notifyDataSetChanged();

		String title = String.format("%s[검색 : %d 건]", getString(R.string.title_card_list), nDataCnt);
		String msg = String.format("총 [ %d ] 건 조회되었습니다.", nDataCnt);
		setTitle(title);
		MessageHelper.showToast(this, msg);
	}
	
	@Override
	protected void onResume() {
		// Button backgrounds come from mApp.m_BtnShapeResID and are read on every resume, so a
		// changed theme applies when the user returns to this screen.
		onUpdateTheme();
		super.onResume();
	}
	
	private void onUpdateTheme() {
		m_BtnSearch1.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}
	/**
	 * Shows each DataManager.ObjTongjang as one item_cardcall row of five text fields.
	 */
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjTongjang>
	{
        private final LayoutInflater mLayoutInflater;
        private final AppManager mAppMgr;

        ListItemAdapter(Context context, AppManager appMgr)
        {
                super(context, 0);
                mAppMgr = appMgr;
                mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a row and caches its views in a ViewItem tag only when no recycled view is
            // passed in; recycled rows reuse the tagged holder.
            final ViewItem view;
            if (convertView == null)
            {
                    convertView = mLayoutInflater.inflate(R.layout.item_cardcall, parent, false);
                    view = new ViewItem();
                    
                    view.tv_text1 = (TextView) convertView.findViewById(R.id.tv_item_date);
                    view.tv_text2 = (TextView) convertView.findViewById(R.id.tv_item_column1);
                    view.tv_text3 = (TextView) convertView.findViewById(R.id.tv_item_column2);
                    view.tv_text4 = (TextView) convertView.findViewById(R.id.tv_item_payday);
                    view.tv_text5 = (TextView) convertView.findViewById(R.id.tv_item_state);
                    convertView.setTag(view);
            }
            else
            {
            		view = (ViewItem) convertView.getTag();
            }

            // The row background is chosen per position by the activity held in mAppMgr.
            convertView.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));
            
    		String text1, text2, text3, text4, text5;
    		
    		DataManager.ObjTongjang item = getItem(position);

    		view.tv_text2.setTextColor(Color.BLACK);
    		text1 = item.m_Date;
    		text2 = String.format("완료 : %s건", item.m_Param2);
    		text3 = String.format("금액 : %s", item.m_Memo);
    		
    		// Only an eight-digit m_Param4 is shown, as its digits 5-6 and 7-8 joined by a dot
    		// (12345678 gives "56.78"). Any other length leaves the field blank.
    		String temp = Integer.toString(item.m_Param4);
    		if(temp.length() == 8)
    			text4 = temp.substring(4, 6) + "." + temp.substring(6);
    		else
    			text4 = "";
    		
    		// An m_Param3 of 0 selects the first label; any other value selects the second.
    		if(item.m_Param3 == 0)
    			text5 = "지급예정";
    		else
    			text5 = "지급완료";
    		
    		view.tv_text1.setText(text1);
    		view.tv_text2.setText(text2);
    		view.tv_text3.setText(text3);
    		view.tv_text4.setText(text4);
    		view.tv_text5.setText(text5);

            return convertView;
        }
	}

	/**
	 * Holds the five TextViews of one row so getView does not look them up again for a recycled
	 * row.
	 */
	private static class ViewItem
	{
		private TextView tv_text1;
		private TextView tv_text2;
		private TextView tv_text3;
		private TextView tv_text4;
		private TextView tv_text5;
	}
}
