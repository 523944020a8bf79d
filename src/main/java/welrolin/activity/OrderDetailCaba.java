/*
 * An Android screen that shows one order's details and lets the driver board, cancel or leave it,
 * reading everything from the shared mData. When DataODeatil.m_MyOrder is false it shows the list
 * entry in DataOrder with masked contact fields. Once a detail reply arrives, setMyOrder flips the
 * flag and redraws from DataODeatil with real numbers, fares and call links. onCreate binds the
 * views through init, and onResume reapplies the theme and then runs initData before initButton.
 * Server messages reach onEventMessage, the onRecv* overrides and onReceiveEvent; most of them
 * close the screen when the message's order id matches the shown order.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ext.tmap.api.TMapApi;

import app.net.AppEvent;
import core.net.RequestHub;
import common.util.GeoDistance;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager.ObjOrderDetail;
import welrolin.manager.DataManager.ObjOrderNumber;
import welrolin.manager.Protocol;
import welrolin.service.GoogleGeocoder;

public class OrderDetailCaba extends Base implements OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the evaluation result apart
	 * from the arrival result with them.
	 */
	final static int REQUEST_ARRIVE 		= 1000;
	final static int REQUEST_EVAL			= 1001;
	/**
	 * Ids for the managed dialogs built in onCreateDialog and opened with showDialog.
	 */
	final static int DLG_PROGRESS 			= 2;
	final static int DLG_ORDER_PROGRESS		= 3;
	final static int DLG_ORDER_CANCEL		= 4;

	Button				m_BtnClose;
	Button				m_BtnDel;
	Button				m_BtnOK;
	Button				m_Gone1;
	Button				m_Gone2;
	TextView			m_TvSmemo;		// 출발지 주소
	TextView			m_TvDmemo;		// 목적지 주소
	TextView			m_TvCoName;		// 회사이름
	TextView			m_TvCoTel;		// 회사 전화번호
	TextView			m_TvCuTel;		// 고객 전화번호
	TextView			m_TvCuName;		// 고객 이름
	TextView			m_TvRemark;		// Remark Status
	TextView			m_TvAccTime;	// 접수/배차 시간
	TextView			m_TvMileage;	// 마일리지
	TextView			m_TvRealMoney;	// 실결재액
	TextView			m_TvWayPoint;	// 경유지 운행료
	TextView			m_TvWait;		// 대기료
	TextView			m_TvSum;		// 이동요금
	
	TextView			m_TvTitle9;
	
	TableLayout			m_TableLayout;
	TableRow			m_TrMileage;
	TableRow			m_TrWaypoint;
	TableRow			m_TrWait;
	TableRow			m_TrCost;
	TableRow			m_TrPay;
	TableRow			m_TrCallCost;
	TableRow			m_TrSum;
	TableRow			m_TrRealMoney;
	
	/**
	 * Copied from DataODeatil in initData, and only for the driver's own order.
	 */
	int	m_nDoneTimeCheck 		= 0;
	int	m_nCancelTimeCheck 		= 0;
	
	boolean			m_bTimerSrart 	= false;
	/**
	 * Reloaded on every initData from whichever data set is shown; for another's order a value of
	 * 1 shows "[기사]" in the customer name.
	 */
	int 			m_bCaba 		= 0; //0 일반대리, 1:기사호출
	boolean			m_bOrderEvent 	= false;
	
	private TMapApi	m_tmap_api = null;
	
	public GoogleGeocoder 	m_location_find_goolge = null;

	/**
	 * Handles the billing reply to the request sent in onActivityResult, closing the progress
	 * dialog opened there. A positive arg1 moves on to the evaluation screen; otherwise msg.obj
	 * holds the text shown in a toast.
	 */
	private void onEventCardSend(Message msg) {
		
		dismissDialog(DLG_PROGRESS);
	
		if(msg.arg1 > 0)
		{
			onSendSuccess();
		}
		else
		{
			Toast.makeText(OrderDetailCaba.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();			
		}
	}

	/**
	 * Sends the cancel command and closes the screen at once, without waiting for the server's
	 * answer.
	 */
	private void onOrdDelete() {

		mApp.sendCmd(Protocol.CMD_CABA_CANCEL);
		onChangeOrderActivity();
	}

	/**
	 * A null msg.obj closes the screen silently. Otherwise a sound plays and a dialog that cannot
	 * be dismissed shows the server text, so the screen closes only after OK is pressed.
	 */
	private void onOrderCancel(Message msg) {
	
		if(msg.obj == null)
		{
			onChangeOrderActivity();
			return;
		}
		
		onSoundPlay(10);
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailCaba.this);
		builder.setIcon(R.drawable.ic_cup);
		builder.setTitle("배차취소");
		builder.setMessage((String)msg.obj);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	onChangeOrderActivity();
            }
        });
		
		builder.show();		
	}

	
	
	/**
	 * The evaluation result returns to onActivityResult under REQUEST_EVAL, and that branch
	 * reports the completed order.
	 */
	private void onSendSuccess() {
		Intent in = new Intent(OrderDetailCaba.this, CusEval.class);
		startActivityForResult(in, REQUEST_EVAL);
	}
	
	
	/**
	 * Maps m_OrderColor 0 to 6 onto a table background. Any other value leaves nResId at 0, and
	 * setBackgroundResource(0) removes the background.
	 */
	private void onUpdateTheme()
	{
		int nResId = 0;
		
		switch(mApp.m_OrderColor)
		{
			case 0: // blue
				nResId = R.drawable.shape_detail_blue;
				break;
			case 1: // pink
				nResId = R.drawable.shape_detail_pink;
				break;
			case 2: // green
				nResId = R.drawable.shape_detail_green;
				break;
			case 3: // gray
				nResId = R.drawable.shape_detail_gray;
				break;
			case 4: // yellow
				nResId = R.drawable.shape_detail_yellow;
				break;
			case 5: // purple
				nResId = R.drawable.shape_detail_purple;
				break;
			case 6: // emerald
				nResId = R.drawable.shape_detail_emerald;
				break;
		}
		
		m_TableLayout.setBackgroundResource(nResId);
		
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnOK.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnDel.setBackgroundResource(mApp.m_BtnShapeResID);
	}

	/**
	 * The flag must be set before initData, because initData picks the masked or the full branch
	 * from it.
	 */
	private void setMyOrder()
	{
		mData.DataODeatil.m_MyOrder = true;
		
		initData();
		initButton();
	}
	
	/**
	 * ACTION_CALL dials at once with no confirmation step, which needs the CALL_PHONE permission.
	 */
	public void ActionCall(String tel)
	{
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}	
	
	/**
	 * ListOrderCall has to be filled by SetOrderCallNumber before this switch; initButton does
	 * that just before it attaches this handler.
	 */
	public void ActionCallPopUp()
	{
		mApp.onChangeNextActivity(OrderDetailCall.class);
	}
	
	/**
	 * Rebuilds ListOrderCall in a fixed order: requesting customer, receiving customer, first
	 * rider, then memo. A number is kept only if it is 8 to 13 characters long and has no '*':
	 * "01012345678" (11 characters) is kept, while "010-****-1234" is dropped for its '*'. Any
	 * non-empty memo is added with an empty title.
	 */
	public void SetOrderCallNumber(ObjOrderDetail data)
	{
		mData.ListOrderCall.clear();
		String no;
		
		no = data.m_CallNumCus1;
		if(no.length() >= 8 && no.length() <= 13 && no.indexOf("*") < 0)
		{
			ObjOrderNumber info = new ObjOrderNumber();
			info.m_title = "요청고객: ";
			info.m_call_no = no;
			mData.ListOrderCall.add(info);
		}
		no = data.m_CallNumCus2;
		if(no.length() >= 8 && no.length() <= 13 && no.indexOf("*") < 0)
		{
			ObjOrderNumber info = new ObjOrderNumber();
			info.m_title = "접수고객: ";
			info.m_call_no = no;
			mData.ListOrderCall.add(info);
		}
		no = data.m_CallNumRider;
		if(no.length() >= 8 && no.length() <= 13 && no.indexOf("*") < 0)
		{
			ObjOrderNumber info = new ObjOrderNumber();
			info.m_title = "첫콜기사: ";
			info.m_call_no = no;
			mData.ListOrderCall.add(info);
		}
		
		if(data.m_CallNumMemo.length() > 0)
		{
			ObjOrderNumber info = new ObjOrderNumber();
			info.m_title = "";
			info.m_call_no = data.m_CallNumMemo;
			mData.ListOrderCall.add(info);
		}
	}
		
	/**
	 * Sets fixed labels on the three active buttons and hides the reorder and OK buttons, so only
	 * close, board and cancel remain.
	 */
	public void init() {
		setContentView(R.layout.screen_order_detail);
		setTitle(getString(R.string.app_name) + " [ver." + String.valueOf(AppManager.VERSION) + "]");

		m_BtnClose	= (Button)findViewById(R.id.btn_order_detail_close);
		m_BtnClose.setOnClickListener(this);
		m_BtnClose.setText("닫 기");

		m_BtnOK		= (Button)findViewById(R.id.btn_order_detail_wait);
		m_BtnOK.setOnClickListener(this);
		m_BtnOK.setText("탑 승");
		
		m_Gone1		= (Button)findViewById(R.id.btn_order_detail_reorder);
		m_Gone1.setVisibility(View.GONE);
		
		m_Gone2		= (Button)findViewById(R.id.btn_order_detail_ok);
		m_Gone2.setVisibility(View.GONE);
		
		m_BtnDel	= (Button)findViewById(R.id.btn_order_delete);
		m_BtnDel.setOnClickListener(this);
		m_BtnDel.setText("오더 취소");
		m_BtnDel.setVisibility(View.VISIBLE);
		
		m_TvCoName 	= (TextView) findViewById(R.id.tv_order_detail_coname);
		m_TvCoTel 	= (TextView) findViewById(R.id.tv_order_detail_cotel);
		m_TvCuTel 	= (TextView) findViewById(R.id.tv_order_detail_cutel);
		m_TvCuName 	= (TextView) findViewById(R.id.tv_order_detail_cuname);
		m_TvSmemo	= (TextView) findViewById(R.id.tv_order_detail_smemo);
		// A marquee on this view, if the layout sets one, only scrolls while the view is selected.
		m_TvSmemo.setSelected(true);
		m_TvDmemo	= (TextView) findViewById(R.id.tv_order_detail_dmemo);
		m_TvAccTime	= (TextView) findViewById(R.id.tv_order_detail_acctime);
		m_TvRemark	= (TextView) findViewById(R.id.tv_order_detail_remark);
		m_TvTitle9	= (TextView) findViewById(R.id.tv_order_detail_title9);
		m_TvMileage	= (TextView) findViewById(R.id.tv_order_detail_mile);
		m_TvRealMoney = (TextView) findViewById(R.id.tv_order_detail_real_money);
		m_TvWayPoint = (TextView) findViewById(R.id.tv_order_detail_waypoint);
		m_TvWait 	= (TextView) findViewById(R.id.tv_order_detail_wait);
		m_TvSum 	= (TextView) findViewById(R.id.tv_order_detail_sum);
		
		m_TableLayout = (TableLayout)findViewById(R.id.table_layout_detail);
		
		m_TrMileage = (TableRow)findViewById(R.id.tr_mile);
		m_TrWaypoint = (TableRow)findViewById(R.id.tr_waypoint);
		m_TrWait = (TableRow)findViewById(R.id.tr_wait);
		m_TrCost = (TableRow)findViewById(R.id.tr_cost);
		m_TrCallCost = (TableRow)findViewById(R.id.tr_callcost);
		m_TrPay = (TableRow)findViewById(R.id.tr_pay);
		m_TrSum = (TableRow)findViewById(R.id.tr_sum);
		m_TrRealMoney = (TableRow)findViewById(R.id.tr_real_money);
		
		m_location_find_goolge = new GoogleGeocoder();

	}
	
	/**
	 * Must run after initData, which has already written the masked or plain number text that this
	 * method may overwrite.
	 */
	public void initButton() {

		// Boarding is offered only in state 4, which onCabaOrderClick also handles.
		switch(mData.DataODeatil.m_State)
		{
		case 4 :
			m_BtnOK.setEnabled(true);
			m_BtnOK.setVisibility(View.VISIBLE);
			break;
			
		default :
			m_BtnOK.setEnabled(false);
			m_BtnOK.setVisibility(View.GONE);
			break;
		}
				
		m_BtnClose.setEnabled(true);	
		// An order not the driver's own keeps the masked numbers initData set.
		if(!mData.DataODeatil.m_MyOrder)
			return;
		// The phone icon drawn at the right of a number marks it as tappable.
		Drawable onphone = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
		
		// m_GroupName holds the company phone number; initData shows it in m_TvCoTel.
		String coname = mData.DataODeatil.m_GroupName;
		String cuname = mData.DataODeatil.m_CallNumCus1;
		
		// Same length and no-'*' test as SetOrderCallNumber, so masked numbers never become
		// callable.
		if(coname.length() >= 8 && coname.length() <= 13 && coname.indexOf("*") < 0) 
		{		
			final String tel = GeoDistance.formatPhoneNumber(mData.DataODeatil.m_GroupName);
			m_TvCoTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			// Links are styled but not clickable, so a tap reaches the click listener below
			// instead of Linkify's handler.
			m_TvCoTel.setLinksClickable(false);
			m_TvCoTel.setText(tel);
			m_TvCoTel.setCompoundDrawablesWithIntrinsicBounds(null, null, onphone, null);
			m_TvCoTel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
						ActionCall(tel);
				}
			});		
		}
		
		// A valid customer number fills the call list first, and a tap then opens the number list
		// instead of dialing one number directly.
		if(cuname.length() >= 8 && cuname.length() <= 13 && cuname.indexOf("*") < 0) 
		{		
			SetOrderCallNumber(mData.DataODeatil);
			final String tel2 = GeoDistance.formatPhoneNumber(mData.DataODeatil.m_CallNumCus1);
			m_TvCuTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			m_TvCuTel.setLinksClickable(false);
			m_TvCuTel.setText(tel2);
			m_TvCuTel.setCompoundDrawablesWithIntrinsicBounds(null, null, onphone, null);
			m_TvCuTel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
						ActionCallPopUp();
				}
			});
		}


	}
	
	/**
	 * The pay, cost and call-cost rows are hidden in both branches.
	 */
	public void initData() {
		
		m_TrPay.setVisibility(View.GONE);
		m_TrCost.setVisibility(View.GONE);
		m_TrCallCost.setVisibility(View.GONE);
		if(!mData.DataODeatil.m_MyOrder)
		{
			m_bCaba = mData.DataOrder.m_bCaba;
        
			if(m_bCaba == 1 )
				m_TvCuName.setText("[기사]");
	        else
	        	m_TvCuName.setText("****");
				
			m_TvSmemo.setText(mData.DataOrder.m_SMemo);
			m_TvDmemo.setText(mData.DataOrder.m_DMemo);
			m_TvCoName.setText("****");
			m_TvCoTel.setText("***-****-****");
			m_TvCuTel.setText("***-****-****");
			
			// A negative distance shows as blank; 350 shows "350 m".
			if(mData.DataOrder.m_Distance < 0)
				m_TvAccTime.setText("");
			else
				m_TvAccTime.setText(String.valueOf(mData.DataOrder.m_Distance)+ " m");
			m_TvTitle9.setText(R.string.label_order_detail_title9_2);
			
			m_TrWaypoint.setVisibility(View.GONE);
			m_TrWait.setVisibility(View.GONE);
		}
		else
		{
			m_bCaba = mData.DataODeatil.m_bCaba;
        
			m_nDoneTimeCheck = mData.DataODeatil.m_DoneTimeCheck;
			m_nCancelTimeCheck = mData.DataODeatil.m_RemainSec;
			
			m_TvCuName.setText("[기사]");
			m_TvSmemo.setText(mData.DataODeatil.m_SMemo);
			m_TvDmemo.setText(mData.DataODeatil.m_DMemo);
			m_TvCoName.setText(mData.DataODeatil.m_CoName);
			m_TvCoTel.setText(mData.DataODeatil.m_GroupName);
			m_TvCuTel.setText(mData.DataODeatil.m_CallNumCus1);
			m_TvRemark.setText(mData.DataODeatil.m_SRemark);
			// Keeps the call time from index 10 on and appends "(접)". For states 3 to 5 it is
			// shown before the acceptance time, separated by a comma.
			String tmp = mData.DataODeatil.m_CallTime.substring(10);
			tmp += "(접)";
			
			int nstate = mData.DataODeatil.m_State;
			if(nstate >= 3 && nstate < 6)
			{
				m_TvAccTime.setText(tmp + "," + mData.DataODeatil.m_AccTime);
			}
			else
			{
				m_TvAccTime.setText(mData.DataODeatil.m_AccTime);					
			}
			
			// 마일리지, 총결제액 표시
			if(mData.DataODeatil.m_CouponMoney > 0)
			{
				String mileage, real_money, tmp_str;
				int tmp_int;
				
				tmp_str = GeoDistance.formatNumber(mData.DataODeatil.m_CouponMoney);
				mileage = tmp_str + "원";
				
				// Amount to pay is the wait, waypoint and base fares minus the coupon: 20000 +
				// 3000 + 0 - 5000 gives 18000, shown with "원".
				tmp_int = mData.DataODeatil.m_WaitCost + mData.DataODeatil.m_WayPointCost + mData.DataODeatil.m_Cost 
						- mData.DataODeatil.m_CouponMoney;
				tmp_str = GeoDistance.formatNumber(tmp_int) + "원";
				
				real_money = tmp_str;
				m_TrMileage.setVisibility(View.VISIBLE);
				m_TrRealMoney.setVisibility(View.VISIBLE);
				m_TvMileage.setText(mileage);
				m_TvRealMoney.setText(real_money);
			}
			else
			{
				m_TrMileage.setVisibility(View.GONE);
				m_TrRealMoney.setVisibility(View.GONE);
			}
			
			m_TvTitle9.setText(R.string.label_order_detail_title9_1);

			// The wait, waypoint and sum rows appear only when their fare is positive; their text
			// is set blank.
			if(mData.DataODeatil.m_WaitCost > 0)
			{
				m_TrWait.setVisibility(View.VISIBLE);
				m_TvWait.setText("");
			}
			else
			{
				m_TrWait.setVisibility(View.GONE);
			}			
			if(mData.DataODeatil.m_WayPointCost > 0)
			{
				m_TrWaypoint.setVisibility(View.VISIBLE);
				m_TvWayPoint.setText("");
			}
			else
			{
				m_TrWaypoint.setVisibility(View.GONE);
			}
			
			if(mData.DataODeatil.m_WaitCost > 0 || mData.DataODeatil.m_WayPointCost > 0)
			{
				m_TrSum.setVisibility(View.VISIBLE);
				m_TvSum.setText("");
			}
			else
			{
				m_TrSum.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Both branches use the fare parts held in DataODeatil.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		if(requestCode == REQUEST_EVAL)
		{
			// Reports the finished order with its destination and fare parts, then closes the
			// screen.
			mApp.sendOrderSuccess(mData.DataODeatil.m_OrderID, mData.DataODeatil.m_DLocate, 
					mData.DataODeatil.m_DLocate2, mData.DataODeatil.m_DPosX, 
					mData.DataODeatil.m_DPosY, mData.DataODeatil.m_Cost, mData.DataODeatil.m_WaitCost, mData.DataODeatil.m_WayPointCost, 
					0, mData.DataODeatil.m_DMemo, "");	
			onChangeOrderActivity();
			m_bTimerSrart = true;
		}
		else if(requestCode == REQUEST_ARRIVE)
		{
			if(resultCode == RESULT_OK)
			{
				// Total fare, for example 25000 + 2000 + 0 = 27000, which gives taxfree = 27000 -
				// 2750 = 24250.
				int nReqCost = mData.DataODeatil.m_Cost + 
						mData.DataODeatil.m_WaitCost + mData.DataODeatil.m_WayPointCost;
				// Coupon type 4 without credit type 2 bills first; the reply goes through
				// onReceiveEvent to onEventCardSend, which opens the evaluation only on success.
				// Any other case opens the evaluation directly.
				if(mData.DataODeatil.m_CupontType == 4 && mData.DataODeatil.m_nCredit != 2)
				{
					showDialog(DLG_PROGRESS);
					
					RequestHub.Dispatcher.request(this, AppEvent.INIRiderAppReqrealbill,
							false, "order_id=" + mData.DataODeatil.m_OrderID, "price=" + nReqCost, "taxfree="+(nReqCost - 2750));
				}
				else
				{
					onSendSuccess();
				}
			}
			else if(resultCode == 1)
			{
				onChangeOrderActivity();
			}
		}
    }

	
	/**
	 * super is never called, so for another driver's order the back key does nothing; only the
	 * close button leaves.
	 */
	@Override
	public void onBackPressed() {
		if(mData.DataODeatil.m_MyOrder)
		{
			mApp.m_bScreenChange = true;
			onChangeOrderActivity();
		}

	}
	
	/**
	 * The one exit path that every close case goes through.
	 */
	private void onChangeOrderActivity()
	{
		finish();
	}
	
	/**
	 * State 2 only shows the "not dispatched" notice. State 4 reports completion with all three
	 * fares at zero. Other states do nothing.
	 */
	public void onCabaOrderClick()
	{
		switch(mData.DataODeatil.m_State){
		case 2 :
			showDialog(DLG_ORDER_PROGRESS);		
			break;
		case 4:
			mApp.sendOrderSuccess(mData.DataODeatil.m_OrderID, mData.DataODeatil.m_DLocate, 
					mData.DataODeatil.m_DLocate2, mData.DataODeatil.m_DPosX, 
					mData.DataODeatil.m_DPosY, 0, 0, 0, 
					 0, mData.DataODeatil.m_DMemo, "");
			break;
		}
	}
	
	/**
	 * Managed dialogs are built once per id and reused by showDialog until removeDialog discards
	 * them. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)  {
		Dialog dlg = null;
		switch(id) {
		case DLG_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.label_loading));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			dlg = progress;
			break;
		case DLG_ORDER_PROGRESS:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setIcon(R.drawable.ic_check_x);
			builder1.setTitle("합류 미배차");
			builder1.setMessage("합류 오더가 배차되지 않았습니다.");
			builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            }
	        });
			
			dlg = builder1.create();
			break;
	}	
		return dlg;
	}

	@Override
	protected void onEventMessage(Message msg) {
		switch(msg.what) {	
		// These three close the screen no matter which order the message names.
		case Protocol.CMD_SUCCESS:
		case Protocol.CMD_REORDER_R:
		case Protocol.CMD_ACCEPT_REORDER_R:
			onChangeOrderActivity();
			break;

		case Protocol.CMD_O_DETAIL:
			setMyOrder();
			break;

		case Protocol.CMD_CANCEL_REQUEST:
			onRecvCancelRequest(msg);
			break;

		case Protocol.CMD_ORDERCANCEL:
			// Cancel and failure messages act only when arg1 matches the shown detail order's id.
			if(msg.arg1 == mData.DataODeatil.m_OrderID)
				onOrderCancel(msg);
			break;

		case Protocol.CMD_ODETAIL_FAIL:
		case Protocol.CMD_ORDER_WAIT_PC:
		case Protocol.CMD_ORDER_DONE_PC:
			if(msg.arg1 == mData.DataODeatil.m_OrderID)
			{
				onChangeOrderActivity();
			}
			break;

		case Protocol.CMD_ORDER_WAIT_REQ:
			mApp.onSoundPlay(7);
			onChangeOrderActivity();
			break;

		default:
			super.onEventMessage(msg);
			break;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	


	/**
	 * Receives replies to RequestHub requests. On EXCEPTION the progress dialog opened before
	 * billing is closed and msg.obj is toasted.
	 */
	@Override
	public void onReceiveEvent(Message msg, AppEvent event) {
		switch(event) {
		case INIRiderAppReqrealbill:
			onEventCardSend(msg);
			break;
		
		case EXCEPTION:
			dismissDialog(DLG_PROGRESS);
			Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
			
		default:
			super.onReceiveEvent(msg, event);
			break;
		}
	}
	
	
	@Override
	public void onRecvCabaCancel(Message msg)
	{
		// A positive arg1 selects the first cancel message, any other value the second.
		if(msg.arg1 > 0)
		{
			mApp.ViewAlert(getString(R.string.label_caba_cancel_title), getString(R.string.label_caba_cancel_message1), Protocol.ALERT_OPTION.NONE);
		}
		else
		{
			mApp.ViewAlert(getString(R.string.label_caba_cancel_title), getString(R.string.label_caba_cancel_message2), Protocol.ALERT_OPTION.NONE);
		}
	}
	

	
	public void onRecvCancelRequest(Message msg)
	{
		removeDialog(DLG_PROGRESS);		// 센터가 나중에 답할 때는 진행창이 없다
		onSoundPlay(7);
		if(msg.arg1 == 1)
		{
			// arg1 == 1 marks m_DLocate2, which is later sent with the completion report, and
			// disables boarding.
			mData.DataODeatil.m_DLocate2 = 1;
			m_BtnOK.setEnabled(false);
		}
		
		// A text is shown only when msg.obj is present; the dialog closes on OK with no further
		// action.
		if(msg.obj != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailCaba.this);
			builder.setIcon(R.drawable.ic_check_on);
			builder.setTitle("취소요청 알림");	
			builder.setMessage((String)msg.obj);
			builder.setPositiveButton(R.string.ok, null);
			final AlertDialog _dlg = builder.create();
			_dlg.show();
		}	
	}


	@Override
	public void onRecvODetailFail(Message msg)
	{
		// Matches either the list order id or the detail id, since the screen may be showing
		// either one.
		if(msg.arg1 == mData.DataOrder.m_OrderID || msg.arg1 == mData.DataODeatil.m_OrderID)
		{
			mApp.m_bScreenChange = true;
			onChangeOrderActivity();
		}	
	}
	
	@Override
	public void onRecvOrderCancel(Message msg)
	{
		// Compares against the id of whichever data set the screen is showing.
		if(mData.DataODeatil.m_MyOrder)
		{
			if(msg.arg1 == mData.DataODeatil.m_OrderID)
			{
				mApp.m_bScreenChange = true;
				onChangeOrderActivity();
			}
		}
		else
		{
			if(msg.arg1 == mData.DataOrder.m_OrderID)
			{
				mApp.m_bScreenChange = true;
				onChangeOrderActivity();
			}	
		}
	}	

	@Override
	public void onRecvOrderDetail(Message msg)
	{
		// Same path as the CMD_O_DETAIL message: it marks the order as the driver's own and
		// redraws.
		setMyOrder();
	}
	
	@Override
	public void onRecvOrderDonePC(Message msg)
	{
		// Closes if the finished order is the one shown, by list or detail id.
		if(msg.arg1 == mData.DataODeatil.m_OrderID || msg.arg1 == mData.DataOrder.m_OrderID)
		{
			mApp.m_bScreenChange = true;
			onChangeOrderActivity();
		}
	}
	
	@Override
	public void onRecvOrderWaitPC(Message msg)
	{
		// Closes if the order sent back to waiting is the one shown, by list or detail id.
		if(msg.arg1 == mData.DataODeatil.m_OrderID || msg.arg1 == mData.DataOrder.m_OrderID)
		{
			mApp.m_bScreenChange = true;
			onChangeOrderActivity();
		}
	}

	@Override
	protected void onResume()	{
		// Runs before super.onResume and needs the views bound by init in onCreate. initData and
		// initButton then redraw, so changes made while paused appear.
		onUpdateTheme();

		super.onResume();
		initData();
		initButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Map option 1 sets up TMapApi; a failed key check resets m_MapOption to 0.
		if(mApp.m_MapOption == 1)
		{
			m_tmap_api = new TMapApi(OrderDetailCaba.this);	
			
			m_tmap_api.setApiKey("YOUR_TMAP_API_KEY");	
			
			m_tmap_api.setApiKeyListener(new TMapApi.ApiKeyListener() {
				
				@Override
				public void SKTMapApikeySucceed() {
				}
				
				@Override
				public void SKTMapApikeyFailed(String errorMsg) {
					// 인증 실패 시 지도 옵션 해제
					mApp.m_MapOption = 0;
				}
			});		
		}
		// init runs after the map setup and sets the content view that every later view lookup
		// needs.
		init();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_order_detail_close:
			// The close button sets m_bScreenChange before finishing, as the other close paths
			// here do.
			mApp.m_bScreenChange = true;
			onChangeOrderActivity();
			break;
		
		case R.id.btn_order_detail_wait:
			onCabaOrderClick();
			break;

		case R.id.btn_order_delete://배차취소
			onOrdDelete();
			break;

		default:
			break;
		}
	}



	
}
