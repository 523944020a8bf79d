/*
 * Drives a screen for requesting a withdrawal of money to a bank account. Loading runs as a chain:
 * onInit requests the bank list, its reply fills the spinner and then requests the account info,
 * and that reply either fills in a confirmed account and shows the amount section or leaves the
 * user to confirm one through onUserNumCheck. The withdraw button validates the amount and sends
 * the request, and the reply is shown as an alert. A second tab shows past requests from the
 * shared cache mData.m_obj_bankout_list, which is fetched from the server only while it is empty.
 * The text watcher and m_b_textwhater together hide the amount section again once a confirmed name
 * or number is edited.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.AppEvent;
import core.net.RequestHub;

import java.util.ArrayList;

import welrolin.manager.DataManager;
import welrolin.manager.Protocol;
import welrolin.widget.QSpinner;

/**
 * Protocol replies arrive through onEventMessage, RequestHub replies through onReceiveEvent, and
 * both are routed to the handlers below.
 */
public class ActivityBankOut extends Base implements View.OnClickListener{

	static final int DLG_PROGRESS 		= 0;
	
	//UI 연결 객체
	private QSpinner			m_sp_bank_name		= null; 
	private EditText			m_et_bank_user_name	= null; 
	private EditText			m_et_bank_user_num 	= null; 
	private EditText			m_et_bank_user_money= null; 
	
	/**
	 * Panel for the request-list tab, shown or hidden only by onClickEventShow.
	 */
	private RelativeLayout 		m_lay_bank_list = null;
	
	/**
	 * Amount entry section, hidden in onInit and shown only after the account info reply reports a
	 * confirmed account.
	 */
	private LinearLayout		m_lay_bank_user_money = null;
	/**
	 * Account confirmation section, shown while the account is unconfirmed and hidden once
	 * CONFIRMOK is 1.
	 */
	private LinearLayout		m_lay_user_num_check = null;
	private LinearLayout 		m_lay_bank_out = null;

	private TextView			m_tv_req = null;
	private TextView			m_tv_list = null;
	/**
	 * Shows nMisu + nCardCallMoney, the same ceiling that onSendBankOutRequest enforces on the
	 * amount.
	 */
	private TextView			m_tv_min_out_mileage = null;
	
	private String				m_progress_text = "";
	
	private TextView			m_tv_bank_out_tip = null;
	
	private ListView			m_lv_bank_out = null;

	private ListItemAdapter 	m_list_adapter = null;
	
	private TextView			m_tv_empty = null;

	private Button				m_btn_user_num_check = null;

	private Button				m_btn_bank_out = null;

	/**
	 * True while the list panel is visible; the tab handlers read it so a second tap on the same
	 * tab does not toggle the panel.
	 */
	private boolean m_flag_show_list_view = false;

	/**
	 * True only after a confirmed account has been filled in; while it is true, the watcher
	 * reverts the layout on the first edit and then clears it.
	 */
	private boolean m_b_textwhater = false;

	ArrayList<String> m_sp_arr_item = new ArrayList<String>();

	/**
	 * 은행 이름("은행" 글자 제외)에 대응하는 은행리스트의 위치를 리턴함. 없으면 0.
	 * @param BankName 찾을 은행 이름
	 * @return 은행리스트의 위치
	 */
	private int getPostionOfBankName(String BankName ) {
		// Linear scan returning the first match. Only the list entries have "은행" stripped, so an
		// entry "X은행" matches the argument "X". The 0 fallback selects the first bank, which
		// cannot be told apart from a real match at index 0.
		for (int i = 0; i < mData.m_obj_bank_list.getList().size(); i++) {
			String check_bankname = mData.m_obj_bank_list.getList().get(i).BankName.replace("은행", "");
			if (check_bankname.equals(BankName)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 잔액정보 가져오기
	 */
	private void onAccountInfoGet() {
		// The reply comes back as CMD_CARD_ACC_INFO_GET and is handled by
		// onRecvCompayAccountInfoGet.
		mApp.sendCmd(Protocol.CMD_CARD_ACC_INFO_GET);
	}

	/**
	 * 출금요청 및 요청리스트 클릭시 작동하는 부분
	 */
	private void onClickEventShow() {
		// Both tabs call this method, so it toggles the list: the list tab calls it only while
		// the list is hidden, the request tab only while it is shown.
		if (m_flag_show_list_view == false) {
			m_lay_bank_list.setVisibility(View.VISIBLE);
			// With an empty cache, a server request is sent and the adapter is left as it is;
			// onRecvBankOutList later refills it from the same cache.
			if (mData.m_obj_bankout_list.size() <= 0) {
				mApp.sendCmd(Protocol.CMD_CARD_MONEY_LIST);
			}
			else {
				// The adapter is cleared first so that reopening the tab does not append the
				// cached rows a second time.
				m_list_adapter.clear();
				for (DataManager.objBankOutListGet i : mData.m_obj_bankout_list) {
					m_list_adapter.add(i);
				}
				m_list_adapter.notifyDataSetChanged();
			}
		}
		else {
			m_lay_bank_list.setVisibility(View.GONE);
		}
		// The flag is flipped after either branch, so it always matches the panel's visibility.
		m_flag_show_list_view = !m_flag_show_list_view;
	}

	/**
	 * 뱅크 아웃 결과를 얼럿으로 나타낸다. 성공시 리스트를 초기화 시켜준다.
	 * @param msg
	 */
	private void onEventBankOutRequest(Message msg) {
		//응답을 받으면 요청시 비활성화 했던 버튼을 다시 활성화 시킨다.
		m_btn_bank_out.setEnabled(true);
		// Any arg1 other than 1 only shows the server message; the cached list is kept and the
		// screen stays open so the user can retry.
		if (msg.arg1 != 1) {
			mApp.ViewAlert("알림", msg.obj.toString(), Protocol.ALERT_OPTION.NONE);
			return;
		}	

		//성공시 저장된 리스트를 비워서 다음에 다시 요청하도록 한다.
		mData.m_obj_bankout_list.clear();
		// The dialog cannot be cancelled, and its OK button closes the screen, so the user does
		// not stay on this form after a successful request.
		AlertDialog.Builder obj_alert_dialog = new AlertDialog.Builder(this);
		obj_alert_dialog.setTitle("알림");
		obj_alert_dialog.setMessage(msg.obj.toString());
		obj_alert_dialog.setCancelable(false);
		obj_alert_dialog.setPositiveButton(getText(R.string.label_alert_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		obj_alert_dialog.show();
	}

	/**
	 * UI 객체와 자바 객체 연결 부분
	 */
	private void onInit() {
		// findViewById needs the layout already set, so onCreate calls this only after
		// setContentView.
		m_sp_bank_name = (QSpinner) findViewById(R.id.sp_bank_name);
		m_et_bank_user_name = (EditText) findViewById(R.id.et_bank_user_name);
		m_et_bank_user_num = (EditText) findViewById(R.id.et_bank_user_num);
		m_et_bank_user_money = (EditText) findViewById(R.id.et_bank_user_money);
		m_lay_bank_list = (RelativeLayout) findViewById(R.id.lay_bank_list);
		m_lay_bank_user_money = (LinearLayout) findViewById(R.id.lay_bank_user_money);
		m_lay_user_num_check = (LinearLayout) findViewById(R.id.lay_user_num_check);
		m_lay_bank_out = (LinearLayout) findViewById(R.id.lay_bank_out);
		m_tv_req = (TextView) findViewById(R.id.tv_bank_req);
		m_tv_list = (TextView) findViewById(R.id.tv_bank_list);
		m_tv_min_out_mileage = (TextView) findViewById(R.id.tv_bank_out_mileage);
		m_tv_bank_out_tip = (TextView) findViewById(R.id.tv_bank_out_tip);
		m_btn_user_num_check = (Button) findViewById(R.id.btn_user_num_check);
		m_btn_bank_out = (Button) findViewById(R.id.btn_bank_out);
		
		// All three buttons share the switch in onClick.
		findViewById(R.id.btn_bank_close).setOnClickListener(this);
		findViewById(R.id.btn_user_num_check).setOnClickListener(this);
		findViewById(R.id.btn_bank_out).setOnClickListener(this);

		m_tv_empty = (TextView) findViewById(R.id.tv_empty);
		m_lv_bank_out = (ListView) findViewById(R.id.lv_bank_out);
		m_list_adapter = new ListItemAdapter(this);
		m_lv_bank_out.setAdapter(m_list_adapter);
		// The empty view is shown in place of the list whenever the adapter has no rows.
		m_lv_bank_out.setEmptyView(m_tv_empty);

		m_lay_bank_user_money.setVisibility(View.GONE);
		m_lay_bank_out.setVisibility(View.GONE);

		// Both the owner and the number fields share one watcher, so editing either one
		// invalidates the confirmation.
		m_et_bank_user_name.addTextChangedListener(mTextWatcher);
		m_et_bank_user_num.addTextChangedListener(mTextWatcher);

		m_tv_req.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_tv_req.setBackgroundResource(R.color.black);
				m_tv_req.setTextColor(getResources().getColor(R.color.white));
				m_tv_list.setBackgroundResource(R.color.btn_state_enabled_start);
				m_tv_list.setTextColor(getResources().getColor(R.color.white));
				// The request tab toggles only while the list is shown, so repeated taps leave the
				// panel hidden.
				if (m_flag_show_list_view)
					onClickEventShow();
			}
		});

		m_tv_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_tv_req.setBackgroundResource(R.color.btn_state_enabled_start);
				m_tv_req.setTextColor(getResources().getColor(R.color.white));
				m_tv_list.setBackgroundResource(R.color.black);
				m_tv_list.setTextColor(getResources().getColor(R.color.white));
				// The list tab toggles only while the list is hidden, so repeated taps do not send
				// repeated list requests.
				if (!m_flag_show_list_view)
					onClickEventShow();
			}
		});

		// Starts the loading chain; the account info is requested only after the spinner has
		// entries, so getPostionOfBankName has a list to search.
		onSendBankList();
	}

	private void onRecvBankNumCheck(Message msg) {
		// A positive arg1 shows a blocking dialog whose OK closes the screen; zero or negative
		// shows only a toast and leaves the form open for correction.
		if (msg.arg1 > 0) {
			AlertDialog.Builder obj_alert_dialog = new AlertDialog.Builder(this);
			obj_alert_dialog.setTitle("알림");
			obj_alert_dialog.setMessage(msg.obj.toString());
			obj_alert_dialog.setCancelable(false);
			obj_alert_dialog.setPositiveButton(R.string.label_alert_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			obj_alert_dialog.show();
		}
		else
			mApp.ViewToast(msg.obj.toString());

	}

	private void onRecvCompayAccountInfoGet(Message msg) {

		m_tv_bank_out_tip.setText(mData.m_obj_company_Account.REQFEEMSG);
	    // %,d groups thousands: nMisu 12000 plus nCardCallMoney 345 shows "12,345원".
	    m_tv_min_out_mileage.setText(String.format("%,d원", (mData.m_obj_company_Account.nMisu + mData.m_obj_company_Account.nCardCallMoney)));

		if (mData.m_obj_company_Account.CONFIRMOK == 1) {
			m_et_bank_user_name.setText(mData.m_obj_company_Account.ACCOUNTNAME);
	        m_et_bank_user_num.setText(mData.m_obj_company_Account.ACCOUNTNUMBER);
	        int bank_position = getPostionOfBankName(mData.m_obj_company_Account.BANKNAME);
	        // Relies on the spinner holding the bank list in list order, so the list index is also
	        // the spinner position.
	        m_sp_bank_name.setSelection(bank_position);
	        m_lay_bank_user_money.setVisibility(View.VISIBLE);
	        m_lay_bank_out.setVisibility(View.VISIBLE);
	        m_lay_user_num_check.setVisibility(View.GONE);
	        m_btn_user_num_check.setEnabled(false);
			m_btn_user_num_check.setTextColor(getResources().getColor(R.color.black));
	        m_btn_user_num_check.setText(mData.m_obj_company_Account.CONFIRMMSG);
	        // Set only after the setText calls above, because those calls fire the watcher; arming
	        // it earlier would undo the confirmed layout straight away.
	        m_b_textwhater = true;
		}
		else {
			
			// A message containing "대기" gets a blocking dialog that closes the screen; any other
			// message gets a plain alert, and the user stays to confirm the account.
			if (mData.m_obj_company_Account.CONFIRMMSG.contains("대기")) {
				AlertDialog.Builder obj_alert_dialog = new AlertDialog.Builder(this);
				obj_alert_dialog.setTitle("알림");
				obj_alert_dialog.setMessage(mData.m_obj_company_Account.CONFIRMMSG);
				obj_alert_dialog.setCancelable(false);
				obj_alert_dialog.setPositiveButton(R.string.label_alert_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				obj_alert_dialog.show();
			}
			else {
				mApp.ViewAlert("알림", mData.m_obj_company_Account.CONFIRMMSG, Protocol.ALERT_OPTION.NONE);
			}
			
			m_b_textwhater = false;
		}
	}

	private void onSendBankList() {
		// The bank list is requested for the main company id of the logged-in user, sent as the
		// _COID parameter.
		RequestHub.Dispatcher.request(AppEvent.ie_Customer_BankListGet, "_COID=" + mData.DataLogin.m_nRMainCoID);
	}

	private void onSpinnerDrawList() {
		//스피너 그리는 부분
		ArrayAdapter<CharSequence> obj_adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item_locate_view);
		obj_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		
		int nSize = mData.m_obj_bank_list.getList().size();
		
		for(int i = 0 ; i < nSize ; i++){
			obj_adapter.add(mData.m_obj_bank_list.getList().get(i).BankName);
		}
		m_sp_bank_name.setAdapter(obj_adapter);
		m_sp_bank_name.setSelection(0);
		
		onAccountInfoGet();
		return;
	}

	private void onUserNumCheck() {
		String slBankName_txt = ""; 
		String slBankAccount_txt = ""; 
		String slBankOwner_txt = "";
		
		// The displayed bank name and the raw field texts are sent without checks; the reply
		// arrives as CMD_CARD_ACC_INFO_CONFIM and goes to onRecvBankNumCheck.
		slBankName_txt = m_sp_bank_name.getSelectedItem().toString();
		slBankAccount_txt = m_et_bank_user_num.getText().toString();
		slBankOwner_txt = m_et_bank_user_name.getText().toString();
		mApp.sendAccConfim(slBankName_txt, slBankAccount_txt, slBankOwner_txt);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_bank_close:
				finish();
				break;
				
			case R.id.btn_user_num_check:
				onUserNumCheck();
				break;
				
			case R.id.btn_bank_out:
				onSendBankOutRequest();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_bank_out_req);
		onInit();
		return;
	}

	@Override
	protected void onEventMessage(Message msg) {
		switch (msg.what) {
			case Protocol.CMD_CARD_MONEY_REQ:
				onEventBankOutRequest(msg);
				break;
			case Protocol.CMD_CARD_ACC_INFO_GET:
				onRecvCompayAccountInfoGet(msg);
				break;
			case Protocol.CMD_CARD_ACC_INFO_CONFIM:
				onRecvBankNumCheck(msg);
				break;
			default:
				super.onEventMessage(msg);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			 default:
				 return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onReceiveEvent(Message msg, AppEvent event) {
		switch (event) {
		case ie_Customer_BankListGet:
			onSpinnerDrawList();
			break;
			
		
		default:
			super.onReceiveEvent(msg, event);
			break;
		}
	}

	@Override
	public void onRecvBankOutList(Message msg) {
		// 리스트를 초기화 시켜주고  리스트의 값을 어댑터에 대입한다.
		m_list_adapter.clear();
		for (DataManager.objBankOutListGet i : mData.m_obj_bankout_list) {
			m_list_adapter.add(i);
		}
		// Each call rebuilds the rows from the whole cache, so the rows always mirror
		// mData.m_obj_bankout_list.
		m_list_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onSendBankOutRequest() {
		
		String slBankName_txt = ""; 
		String slBankMoney_txt = "";
		int slBankCode = 0;
		int nBankOutRequestMoney=0;
		
		slBankName_txt = m_sp_bank_name.getSelectedItem().toString();
		slBankMoney_txt = m_et_bank_user_money.getText().toString();
		slBankCode = mData.m_obj_bank_list.getList().get(m_sp_bank_name.getSelectedItemPosition()).SettleCD;
		
		try {
			nBankOutRequestMoney = Integer.parseInt(slBankMoney_txt);
		}
		catch (NumberFormatException nfe) {
			// Text that cannot be parsed counts as 0, which passes the unit check. The empty-field
			// check below then stops empty input, and the amount check after it stops 0.
			nBankOutRequestMoney = 0;
		}

		// The unit check runs first. For example, 15500 % 1000 = 500 is rejected, while 15000
		// passes.
		if ((nBankOutRequestMoney % 1000) != 0 ) {
			mApp.ViewToast("출금 금액이 1,000원 단위가 아닙니다.");
			return;
		}

		if (onTextCheck(m_et_bank_user_name, "예금주") == false)
			return;
		if (onTextCheck(m_et_bank_user_num, "계좌번호") == false)
			return;
		if (onTextCheck(m_et_bank_user_money, "출금액") == false)
			return;
		if (nBankOutRequestMoney <= 0) {
			mApp.ViewToast("금액입력이 잘못되었습니다.");
			return;
		}
		
		// The ceiling is the sum shown on screen. For example, nMisu 30000 plus nCardCallMoney
		// 5000 allows at most 35000, so 36000 is rejected.
		if (nBankOutRequestMoney > ((mData.m_obj_company_Account.nMisu + mData.m_obj_company_Account.nCardCallMoney))) {
			mApp.ViewToast("보유금액 보다 많은 출금액을 입력하셨습니다.");
			return;
		}

		mApp.sendCardMoneyReq(nBankOutRequestMoney, "출금 요청");
		// The button stays disabled until onEventBankOutRequest handles the reply, which blocks a
		// duplicate request while one is pending.
		m_btn_bank_out.setEnabled(false);
	}

	/**
	 * Only an empty string fails, so whitespace-only input passes. On failure, focus moves to the
	 * field and the toast names it by str.
	 */
	public boolean onTextCheck(EditText obj, String str) {
		String temp = obj.getText().toString();
		
		if (temp.equals("")) {
			obj.requestFocus();
			mApp.ViewToast(str + " 내용이 없습니다.");
			return false;
		}
		return true;
	}

	// 계좌 확인 후 예금주나 계좌번호가 바뀌면 다시 계좌확인을 받도록 되돌린다.
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			// Acts only when the stored confirmation message contains "성공" and the flag is set.
			// Because it runs before each change, the layout reverts on the first keystroke, and
			// clearing the flag stops it from repeating.
			if(mData.m_obj_company_Account.CONFIRMMSG.contains("성공")) {
				if (m_b_textwhater) {
					m_lay_bank_user_money.setVisibility(View.GONE);
					m_lay_bank_out.setVisibility(View.GONE);
					m_lay_user_num_check.setVisibility(View.VISIBLE);
			    	m_btn_user_num_check.setEnabled(true);
			    	m_btn_user_num_check.setTextColor(getResources().getColor(R.color.white));
			    	m_btn_user_num_check.setText("계좌확인");
					m_b_textwhater = false;
				}
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * Resource 0 is passed to super because getView inflates its own row layout and never uses the
	 * default one.
	 */
	public class ListItemAdapter extends ArrayAdapter<DataManager.objBankOutListGet> {

		private final LayoutInflater mLayoutInflater;

		ListItemAdapter(Context context){
			super(context, 0);
			mLayoutInflater = LayoutInflater.from(context);
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewItem item;
			// A new row is inflated only when no recycled view exists; the ViewItem in its tag
			// lets reused rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_bank_out, parent, false);
				item = new ViewItem();
				item.m_tv_bank_out_date			= (TextView) convertView.findViewById(R.id.tv_bank_out_date);
				item.m_tv_bank_out_money		= (TextView) convertView.findViewById(R.id.tv_bank_out_money);
				item.m_tv_bank_out_memo			= (TextView) convertView.findViewById(R.id.tv_bank_out_memo);

				convertView.setTag(item);
			}
			else{
				item = (ViewItem) convertView.getTag();
			}

			final DataManager.objBankOutListGet obj = this.getItem(position);
			// ReqCash is formatted with grouping, so 50000 shows as "50,000원".
			String straSetMoney = String.format("%,d원", obj.ReqCash);
			
			item.m_tv_bank_out_date.setText(obj.RegDate + "");
			item.m_tv_bank_out_money.setText(straSetMoney);
			
			// The memo line joins the bank name and the memo with "-".
			item.m_tv_bank_out_memo.setText(obj.BankName + "-" + obj.Memo);
			return convertView;
		}


		/**
		 * Holds the three row views for a row, stored as the row's tag.
		 */
		private class ViewItem{
			TextView 			m_tv_bank_out_date = null;
			TextView 			m_tv_bank_out_money = null;
			TextView 			m_tv_bank_out_memo = null;
		}

	}
}
