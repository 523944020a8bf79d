/*
 * Shows a score history for a chosen date. A date button opens a picker, and the search button
 * sends CMD_RSCORE_LIST with the date as a yyyymmdd number. The reply is drawn from
 * DataManager.ListRScore. mYear, mMonth and mDay hold the selected date and change only through
 * the picker. The Now fields keep the date captured in init so future dates can be refused.
 * onRecvRScoreList fills the list, shows today's and total scores, and closes the progress dialog
 * that the search opened.
 */
package welrolin.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import welrolin.manager.Protocol;

public class RScoreList extends Base implements View.OnClickListener {
	
    /**
     * Both ids name managed dialogs built in onCreateDialog.
     */
    static final int DATE_DIALOG_ID 	= 1;
    static final int DLG_PROGRESS 		= 2;
    
    TextView m_tv_total_score;
    Button m_btn_rscore_date;
    Button m_btn_rscore_search;
    Button m_btn_rscore_close;
    ListView m_lv_items_rscore;
    ListItemAdapter m_ListAdapter;
    
    /*rscore_row*/
    TextView m_tv_rscore_memo;
    TextView m_tv_rscore_add;
    TextView m_tv_rscore_sub;
    
    TextView m_tv_today_score;
    TextView m_tv_total_score_text;
    
    
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Captured once in init and never changed afterwards; RScoreSearch compares the selection
     * against these.
     */
    private int mYearNow;
    private int mMonthNow;
    private int mDayNow;
    
    private static class ViewItem {
        private TextView tv_text1; //sz_memo
        private TextView tv_text2; //Add
        private TextView tv_text3; //Sub
    }
    
    private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjRScore> {
        private final LayoutInflater mLayoutInflater;
        private final AppManager mAppMgr;
       
        ListItemAdapter(Context context, AppManager mApp) {
            super(context, 0);
            mAppMgr = mApp;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewItem view;
        	if (convertView == null) {
        		convertView = mLayoutInflater.inflate(R.layout.item_rscore, parent, false);
        		
    			view = new ViewItem();
    			view.tv_text1 = (TextView)convertView.findViewById(R.id.tv_szMemo);
    			view.tv_text2 = (TextView)convertView.findViewById(R.id.tv_Add);
    			view.tv_text3 = (TextView)convertView.findViewById(R.id.tv_Sub);
    			
    			convertView.setTag(view);
        	} else {
        		view = (ViewItem)convertView.getTag();
        	}
        	
        	DataManager.ObjRScore item = getItem(position);
        	
            view.tv_text1.setText(item.m_szMemo);
            view.tv_text2.setText(""+item.m_Add);
            view.tv_text3.setText(""+item.m_Sub);
            
            return convertView;
        }
    }
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.screen_rscore_list);
	    
	    init();
    }

    private void init() {
    	m_tv_total_score 		= (TextView)findViewById(R.id.tv_total_score);    	
        m_btn_rscore_date	 	= (Button)findViewById(R.id.btn_rscore_date);
        m_btn_rscore_search		= (Button)findViewById(R.id.btn_rscore_search);     
        m_btn_rscore_close		= (Button)findViewById(R.id.btn_rscore_close);      
        m_lv_items_rscore		= (ListView)findViewById(R.id.lv_items_rscore);
        
        m_ListAdapter = new ListItemAdapter(this, mApp);
        m_lv_items_rscore.setAdapter(m_ListAdapter);
        m_lv_items_rscore.setTextFilterEnabled(true);
        
        m_tv_rscore_memo		= (TextView)findViewById(R.id.tv_rscore_memo);
        m_tv_rscore_add			= (TextView)findViewById(R.id.tv_rscore_add);
        m_tv_rscore_sub			= (TextView)findViewById(R.id.tv_rscore_sub);
        
        m_tv_total_score_text 	= (TextView)findViewById(R.id.tv_total_score_text);
        m_tv_today_score 		= (TextView)findViewById(R.id.tv_today_score);
        
        m_btn_rscore_date.setOnClickListener(this);
        m_btn_rscore_search.setOnClickListener(this);
        m_btn_rscore_close.setOnClickListener(this);



        final Calendar c 	= Calendar.getInstance();
        // Calendar months are zero-based (0 is January), so every display and encoding of mMonth
        // adds 1.
        mYear 				= mYearNow	=  c.get(Calendar.YEAR);
        mMonth 				= mMonthNow = c.get(Calendar.MONTH);
        mDay 				= mDayNow 	= c.get(Calendar.DAY_OF_MONTH);
        
        updateDateDisplay();
    	m_btn_rscore_search.setBackgroundResource(mApp.m_BtnShapeResID);
    	
    	m_btn_rscore_close.setBackgroundResource(mApp.m_BtnShapeResID);
    	
    	m_tv_rscore_memo.setBackgroundResource(mApp.m_BtnShapeResID);
    	m_tv_rscore_add.setBackgroundResource(mApp.m_BtnShapeResID);
    	m_tv_rscore_sub.setBackgroundResource(mApp.m_BtnShapeResID);
    }
    
    /*============================================
     *  ACTION METHODS
     *============================================*/
    
    private void DrawList() {
		m_ListAdapter.clear();
		int total_score = 0;
		
		int nSize = mData.ListRScore.size();
		// Starts at 1 because entry 0 is not a list row: its m_Add is shown as today's score. The
		// total adds both m_Add and m_Sub of each row, e.g. rows (10, 3) and (4, 0) give 17.
		for(int inx=1; inx<nSize; inx++ ) {
			DataManager.ObjRScore obj = mData.ListRScore.get(inx);
			total_score += obj.m_Add+obj.m_Sub;
			m_ListAdapter.add(obj);
		}
		m_ListAdapter.notifyDataSetChanged();
		
		// Expects at least one entry in ListRScore, because get(0) throws
		// IndexOutOfBoundsException on an empty list.
		m_tv_today_score.setText(""+mData.ListRScore.get(0).m_Add);	//금일 적립된 점수
		/*총 계산 된 '나의점수' */
		m_tv_total_score.setText(""+total_score);
	}
    
    private void RScoreSearch() {
    	
    	// Dates are encoded as yyyymmdd integers, e.g. month index 2 and day 5 add 300 + 5 to the
    	// year times 10000, ending in 0305.
    	long nToday 	= mYearNow * 10000 + (mMonthNow + 1) * 100 + mDayNow;
    
    	int	nSelect	= (mYear*10000+(mMonth+1)*100+mDay);
    	
    	//현재일자보다 이전 일자 체크
    	long diff_day 	= 	getDiffByDay(nToday, nSelect);
    	// diff_day is today minus the selection in whole days, so a future date is negative and
    	// refused, while today itself (0) is allowed.
    	if(diff_day < 0L) {
    		MessageHelper.showToast(this, "이전 날짜를 선택해 주세요.");
    		return;
    	}
    	
    	// The progress dialog is shown after sending; onRecvRScoreList dismisses it when the reply
    	// arrives.
    	mApp.sendCmd(Protocol.CMD_RSCORE_LIST, nSelect);
    	showDialog(DLG_PROGRESS);
    }
   
    private long getDiffByDay(long start, long end) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); 
         
        Date beginDate = null; 
        Date endDate = null; 
        
        try {
            // The integers are turned back into text and parsed with the default time zone.
            beginDate = dateFormat.parse(String.valueOf(start)); 
            endDate = dateFormat.parse(String.valueOf(end)); 
        } catch(ParseException e) { 
            e.printStackTrace(); 
        } 
         
        long diff = beginDate.getTime() - endDate.getTime(); 
        // A day is 86,400,000 milliseconds. Integer division truncates toward zero, so a gap
        // shorter than a day counts as 0.
        return diff / (24 * 60 * 60 * 1000); 
    } 
    
    /*============================================
     *  EVENT METHODS
     *============================================*/
    
    @Override
	public void onClick(View v) {
    	
    	switch(v.getId()) {
			case R.id.btn_rscore_date:  
	        	showDialog(DATE_DIALOG_ID);
	        	break;
			case R.id.btn_rscore_search: 
				RScoreSearch();
				break;
	    	case R.id.btn_rscore_close: 
	    		onBackPressed(); 
	    		break;
    	}
    }
    
    /* 업데이트 */
	private void updateDateDisplay() {
		// Button text is year-MM-DD, e.g. month index 0 and day 9 give -01-09 after the year.
		m_btn_rscore_date.setText(
				new StringBuilder()
                .append(mYear).append("-")
                .append(pad(mMonth + 1)).append("-")
                .append(pad(mDay)).append("")
		);
	}
	
	/* 십의 자리 아래 일경우, 앞에 0을 붙여 주는 부분 화면 표시용 */
	private static String pad(int c) {
	    // Pads one-digit values with a leading zero, e.g. 7 becomes 07, while 12 stays 12.
	    if (c >= 10) {
	        return String.valueOf(c);
	    } else {
	        return "0" + String.valueOf(c);
	    }
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
        	// Managed dialogs are created once, so this starting date matters only the first time;
        	// onPrepareDialog syncs the picker on later openings.
        	return new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener, mYear, mMonth, mDay);
	        case DLG_PROGRESS: {
	            ProgressDialog dialog = new ProgressDialog(this);
	            dialog.setMessage(getString(R.string.label_loading));
	            dialog.setIndeterminate(true);
	            dialog.setCancelable(true);
	            return dialog;
	        }
	        
        }
        // Unknown ids return null, so no dialog is shown for them.
        return null;
    }
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                // Only updates the selection and the button text; nothing is sent until the search
                // button is pressed.
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                
                updateDateDisplay();
            }
        };
        
        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {
            switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            }
        }

        
        /*============================================
         *  CALLBACK METHODS
         *============================================*/
        
    	@Override
    	public void onRecvRScoreList(Message msg) {
    		DrawList();
    		// Closes the dialog that RScoreSearch showed, after the list and both scores are
    		// drawn.
    		dismissDialog(DLG_PROGRESS);
        }
   
}
