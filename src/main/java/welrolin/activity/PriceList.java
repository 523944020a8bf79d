/*
 * Fare lookup screen: the user enters a start and a destination, the search is sent to the server,
 * and the returned fares in DataManager.ListPrice are listed. onSearchPrice requires a destination
 * of at least two characters, shows a progress dialog and a title-bar spinner, and calls
 * sendSearchPrice. The reply arrives through onRecvRecvPriceS, which redraws the list and hides
 * both indicators. SearchFieldWatcher enables the search button only while the destination has two
 * or more characters, and Enter in either field also starts a search.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import android.widget.Toast;

import common.util.GeoDistance;
import welrolin.manager.DataManager;

/**
 * 운행요금표
 *
 */
public class PriceList extends Base implements AdapterView.OnItemClickListener, View.OnClickListener {
	
    /**
     * Id of the managed progress dialog: onSearchPrice shows it through onCreateDialog, and
     * onRecvRecvPriceS dismisses it.
     */
    final int DLG_PROGRESS = 1;
    
    ListItemAdapter m_ListAdapter;
    
    Button m_BtnSearch;
    Button m_BtnClose;
    EditText m_EditStart;
    EditText m_EditDest;
    
    private static class ViewItem {
        private TextView tv_text1; // 출발
        private TextView tv_text2; // 도착
        private TextView tv_text3; // 가격
    }
    
    /**
     * Not static because rows read mApp, taking each row's background from the current activity's
     * onGetListColor by position.
     */
    private class ListItemAdapter extends ArrayAdapter<DataManager.ObjPrice> {
        private final LayoutInflater mLayoutInflater;
        
        ListItemAdapter(Context context) {
            super(context, 0);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewItem view;
        	if (convertView == null) {
        		convertView = mLayoutInflater.inflate(R.layout.item_price, parent, false);
        		
    			view = new ViewItem();
    			view.tv_text1 = (TextView)convertView.findViewById(R.id.tv_item_smemo);
    			view.tv_text2 = (TextView)convertView.findViewById(R.id.tv_item_dmemo);
    			view.tv_text3 = (TextView)convertView.findViewById(R.id.tv_item_price);
    			
    			convertView.setTag(view);
        	} else {
        		view = (ViewItem)convertView.getTag();
        	}
        	convertView.setBackgroundResource(mApp.mActivity.onGetListColor(position));
        	
        	DataManager.ObjPrice item = getItem(position);
        	
            view.tv_text1.setText("출발:"+item.m_SMemo);
            view.tv_text2.setText("도착:"+item.m_DMemo);
            view.tv_text3.setText(GeoDistance.formatNumber(item.m_Price) + "원");
            
            return convertView;
        }
    }
    
    public class SearchFieldWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Two or more characters enable search, matching the minimum that onSearchPrice
			// checks; one character or an empty field disables it.
			m_BtnSearch.setEnabled(s.length() > 1);
		}
    }
    
    /*============================================
     *  RUNTIME METHOD
     *============================================*/
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        init();
	}
    
    @Override
    protected void onResume() {
        // Clearing the destination also fires SearchFieldWatcher, which disables the search button
        // again each time the screen returns.
        m_EditStart.setText("");
        m_EditDest.setText("");
        
    	onUpdateTheme();
    	
    	// Redraws from whatever ListPrice currently holds, so the results of an earlier search
    	// reappear on return.
    	DrawList();
    	
        super.onResume();
    }
	
    @Override
    protected void onStop() {
    	HideKeyBoard();
        super.onStop();
    }
    
    /*============================================
     *  LIFE CYCLE METHODS
     *============================================*/
    
    /** Initialize */
    private void init() {
    	// Progress Bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        
	    // Content is set only after the window feature request above, because Android rejects that
	    // request once content exists.
	    setContentView(R.layout.screen_price_list);

	    ListView listview = (ListView)findViewById(R.id.lv_items_price);
	    listview.setAdapter(m_ListAdapter = new ListItemAdapter(this));
	    listview.setTextFilterEnabled(true);
	    listview.setOnItemClickListener(this);
	    // The empty view is shown in place of the list while the adapter has no rows.
	    listview.setEmptyView(findViewById(android.R.id.empty));
	    
	    m_EditStart = (EditText)findViewById(R.id.et_price_start);
	    m_EditStart.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
					onSearchPrice();
				}
				// Returning false leaves the key event unconsumed, so the field still handles
				// Enter normally after the search starts.
				return false;
			}
		});
		
	    m_EditDest = (EditText)findViewById(R.id.et_price_dest);
	    // Only the destination field has the watcher; the start field may stay empty and is sent
	    // as it is.
	    m_EditDest.addTextChangedListener(new SearchFieldWatcher());
	    m_EditDest.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
		        	onSearchPrice();
				}
				return false;
			}
		});
	    
	    m_BtnSearch = (Button)findViewById(R.id.btn_price_search);
	    m_BtnSearch.setOnClickListener(this);
	    m_BtnSearch.setEnabled(false);
	    
	    m_BtnClose = (Button)findViewById(R.id.btn_price_close);
	    m_BtnClose.setOnClickListener(this);
    }
    
    private void onUpdateTheme() {
    	m_BtnSearch.setBackgroundResource(mApp.m_BtnShapeResID);
	    m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
    }

    /*============================================
     *  ACTION METHODS
     *============================================*/
    
    public void DrawList() {
		m_ListAdapter.clear();
		for(DataManager.ObjPrice obj : mData.ListPrice) {
			m_ListAdapter.add(obj);
		}
		m_ListAdapter.notifyDataSetChanged();
		
		// The title shows the list name followed by the current row count, e.g. three fares put 3
		// in the bracket.
		setTitle(String.format("%s [요금 : %d건]", getString(R.string.title_price_list), m_ListAdapter.getCount()));
	}
    
    private void onSearchPrice() {
    	// 출발지/도착지 데이터 가져오기
    	String start = m_EditStart.getText().toString();
    	String dest = m_EditDest.getText().toString();
    	// Only the destination is validated; an empty start string is still passed to
    	// sendSearchPrice.
    	if(dest.length() < 2) {
    		Toast.makeText(this, "[도착지] 2자 이상 입력하세요!", Toast.LENGTH_SHORT).show();
    		m_EditDest.requestFocus();
    		return;
    	}
    	
    	/* Send Request */
    	showDialog(DLG_PROGRESS);
        setProgressBarIndeterminateVisibility(true);
        mApp.sendSearchPrice(start, dest);
        
        // Runs after the request is sent, so the keyboard no longer covers the progress dialog.
        HideKeyBoard();
    }
    
    /*============================================
     *  EVENT METHODS
     *============================================*/
    
    @Override
	public void onClick(View v) {
    	switch(v.getId()) {
    	case R.id.btn_price_search: onSearchPrice(); break;
    	case R.id.btn_price_close: onBackPressed(); break;
    	}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
    		case DLG_PROGRESS: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("요금 검색중...");
                dialog.setIndeterminate(true);
                // Cancelable, so Back closes the dialog while waiting; the request itself is not
                // withdrawn here.
                dialog.setCancelable(true);
                return dialog;
            }
    	}
    	return super.onCreateDialog(id);
    }
    
    /*============================================
     *  CALLBACK METHODS
     *============================================*/
    
	@Override
	public void onRecvRecvPriceS(Message msg) {
		DrawList();
		
		/* Progress Off */
        setProgressBarIndeterminateVisibility(false);
        // Pairs with showDialog in onSearchPrice; managed dialogs are dismissed by the same id.
        dismissDialog(DLG_PROGRESS);
    }
    
    /*============================================
     *  EVENT METHODS
     *============================================*/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataManager.ObjPrice item = m_ListAdapter.getItem(position);
		// Guards against a position with no item before building the detail dialog.
		if(item != null) {
			detail(item);
		}
	}
    
	/** 상세정보 표시 */
    private void detail(DataManager.ObjPrice obj) {
	    // Same fields as the row, but with the amount on its own line below a blank line.
	    String txt = String.format("출발:%s\n도착:%s\n\n금액:%s원", obj.m_SMemo, obj.m_DMemo, GeoDistance.formatNumber(obj.m_Price));
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(R.drawable.ic_cup);
	    builder.setCancelable(true);
	    builder.setTitle("요금 상세정보");
	    builder.setMessage(txt);
	    builder.show();
    }
    
    /* 키보드 내리기 */
    public void HideKeyBoard() {
	    // Does nothing when no view has focus, and any exception while hiding the keyboard is
	    // ignored.
	    try {
	    	if(getCurrentFocus() != null)  {
			    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    	}
	    } catch(Exception E) {}
	}
}
