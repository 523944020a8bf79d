/*
 * Collects an amount from an on-screen keypad and sends it as a cost change for the current order.
 * The digit, delete and clear keys edit the integer m_fee_sum. Each edit redraws it twice: once
 * with thousands separators and once in Korean numerals through convertHangul. The intent value in
 * m_n_type picks the title and is sent with the amount in a CMD_COST_ADD command, after which a
 * progress dialog waits for the reply handled in onRevCostUpdate. Messages saying the same order
 * was finished or held elsewhere close the screen with result code 1.
 */
package welrolin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import welrolin.manager.Protocol;

public class CostUpdate extends Base implements  View.OnClickListener {
	final int DLG_PROGRESS = 1;

    private Button m_btn_num_00   = null;
    private Button m_btn_num_01   = null;
    private Button m_btn_num_02   = null;
    private Button m_btn_num_03   = null;
    private Button m_btn_num_04   = null;
    private Button m_btn_num_05   = null;
    private Button m_btn_num_06   = null;
    private Button m_btn_num_07   = null;
    private Button m_btn_num_08   = null;
    private Button m_btn_num_09   = null;
    private Button m_btn_num_clear   = null;
    private Button m_btn_num_del   = null;
    
    private Button m_btn_fee_ok     = null;
    private Button m_btn_fee_cancel     = null;
    
	private TextView m_tv_cost_title = null;
	private TextView m_tv_num = null;
	private TextView m_tv_incode_num = null;

	/**
	 * The amount being typed; it starts at 0 and changes only through the keypad handlers.
	 */
	private int m_fee_sum    = 0;
	/**
	 * Read from the intent in onInit. 0 selects the first title and any other value the second; it
	 * is sent unchanged with the amount.
	 */
	private int m_n_type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
    }

  

    /**
     * Spells a string of decimal digits in Korean numerals. i is the power of ten of the current
     * digit. Each digit adds its numeral (nothing for 0), a nonzero digit adds the place unit for
     * i % 4, and every fourth place adds the group unit for i / 4. Example: "12345" gives 일만 at
     * i=4, then 이천, 삼백, 사십 and 오, making 일만이천삼백사십오; "0" gives an empty string.
     */
    public String convertHangul(String n) {
        String MONETARY_UNITS[] = { "", "일", "이", "삼", "사", "오", "육", "칠", "팔", "구"   };
        String UNITS[] = { "", "십", "백", "천"     };
        String BIG_UNITS[] = {  "", "만", "억", "조", "경"  };
        StringBuffer result_buff = new StringBuffer();
        int nLength = n.length();
        for (int i = nLength - 1; i >= 0; i--) {
            result_buff.append(MONETARY_UNITS[Integer.parseInt(n.substring(nLength - i - 1, nLength - i))]);
            if (Integer.parseInt(n.substring(nLength - i - 1, nLength - i)) > 0) {
                result_buff.append(UNITS[(i) % 4]);
            }
            if (i % 4 == 0) {
                result_buff.append(BIG_UNITS[i / 4]);
            }
        }
        return result_buff.toString();
    }


	private void onInit() {
        this.setContentView(R.layout.screen_cost_add);
        m_fee_sum     = 0;
        m_btn_num_00 = (Button) findViewById(R.id.btn_fee_input_00);
        m_btn_num_01 = (Button) findViewById(R.id.btn_fee_input_01);
        m_btn_num_02 = (Button) findViewById(R.id.btn_fee_input_02);
        m_btn_num_03 = (Button) findViewById(R.id.btn_fee_input_03);
        m_btn_num_04 = (Button) findViewById(R.id.btn_fee_input_04);
        m_btn_num_05 = (Button) findViewById(R.id.btn_fee_input_05);
        m_btn_num_06 = (Button) findViewById(R.id.btn_fee_input_06);
        m_btn_num_07 = (Button) findViewById(R.id.btn_fee_input_07);
        m_btn_num_08 = (Button) findViewById(R.id.btn_fee_input_08);
        m_btn_num_09 = (Button) findViewById(R.id.btn_fee_input_09);
        m_btn_num_clear = (Button) findViewById(R.id.btn_fee_input_clear);
        m_btn_num_del = (Button) findViewById(R.id.btn_fee_input_del);
        m_btn_fee_ok = (Button) findViewById(R.id.btn_fee_input_ok);
        m_btn_fee_cancel = (Button) findViewById(R.id.btn_fee_input_cancel);

        m_tv_num =  (TextView) findViewById(R.id.tv_fee_input_num);
        m_tv_incode_num =  (TextView) findViewById(R.id.tv_fee_input_incode_num);

        m_tv_cost_title = (TextView)findViewById(R.id.tv_cost_title);

        // The extra's key is the string resource key_cost_title; a missing extra falls back to 0.
        m_n_type = getIntent().getIntExtra(getString(R.string.key_cost_title), 0);

        if(m_n_type == 0) {
            m_tv_cost_title.setText("경유비를 입력해주세요.");
        } else {
            m_tv_cost_title.setText("대기료를 입력해주세요.");
        }

        m_btn_num_00.setOnClickListener(this);
        m_btn_num_01.setOnClickListener(this);
        m_btn_num_02.setOnClickListener(this);
        m_btn_num_03.setOnClickListener(this);
        m_btn_num_04.setOnClickListener(this);
        m_btn_num_05.setOnClickListener(this);
        m_btn_num_06.setOnClickListener(this);
        m_btn_num_07.setOnClickListener(this);
        m_btn_num_08.setOnClickListener(this);
        m_btn_num_09.setOnClickListener(this);
        m_btn_num_clear.setOnClickListener(this);
        m_btn_num_del.setOnClickListener(this);
        m_btn_fee_ok.setOnClickListener(this);
        m_btn_fee_cancel.setOnClickListener(this);

        // Tapping the amount display clears it, the same as the clear key.
        m_tv_num.setOnClickListener(this);
        onSetFeeText();
    }


    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
        case DLG_PROGRESS:
        	ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.label_data_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;
        // Unknown IDs fall through to return null.
        default:
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_fee_input_00:
            onClickEventNum(0);
            break;
        case R.id.btn_fee_input_01:
            onClickEventNum(1);
            break;
        case R.id.btn_fee_input_02:
            onClickEventNum(2);
            break;
        case R.id.btn_fee_input_03:
            onClickEventNum(3);
            break;
        case R.id.btn_fee_input_04:
            onClickEventNum(4);
            break;
        case R.id.btn_fee_input_05:
            onClickEventNum(5);
            break;
        case R.id.btn_fee_input_06:
            onClickEventNum(6);
            break;
        case R.id.btn_fee_input_07:
            onClickEventNum(7);
            break;
        case R.id.btn_fee_input_08:
            onClickEventNum(8);
            break;
        case R.id.btn_fee_input_09:
            onClickEventNum(9);
            break;
        case R.id.btn_fee_input_clear:
        case R.id.tv_fee_input_num:
            onClickEventClear();
            break;
        case R.id.btn_fee_input_del:
            onClickEventDel();
            break;
        case R.id.btn_fee_input_ok:
            onClickEventInputOk();
            break;
        case R.id.btn_fee_input_cancel:
            this.finish();
            break;
        }
    }

	@Override
	protected void onEventMessage(Message msg) 
	{
		switch (msg.what) 
		{
		// A detail reply closes the screen without setting a result.
		case Protocol.CMD_O_DETAIL:
			finish();
			break;
		case Protocol.CMD_ODETAIL_FAIL:
			// Messages for a different order are ignored; only the order held in DataODeatil
			// closes this screen.
			if(msg.arg1 != mData.DataODeatil.m_OrderID)
				return;
	        onChangeDoneActivity();
			break;
		case Protocol.CMD_ORDER_WAIT_PC:
		case Protocol.CMD_ORDER_DONE_PC:
			if(msg.arg1 != mData.DataODeatil.m_OrderID)
				return;
	        onChangeDoneActivity();
	        break;
		case Protocol.CMD_COST_ADD:
			onRevCostUpdate(msg);
			break;
		default:
			super.onEventMessage(msg);
			break;
		}
	}

	@Override
	public void onRecvOrderDonePC(Message msg)
	{
		int nOrderID = msg.arg1;
		// Accepts either the detail order ID or the ID in DataOrder, and sets mApp.m_bScreenChange
		// before closing.
		if(nOrderID == mData.DataODeatil.m_OrderID || nOrderID == mData.DataOrder.m_OrderID)
		{
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		}
	}

	@Override
	public void onRecvOrderWaitPC(Message msg)
	{
		int nOrderID = msg.arg1;
		if(nOrderID == mData.DataODeatil.m_OrderID || nOrderID == mData.DataOrder.m_OrderID)
		{
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		}
	}
	
    @Override
    protected void onResume() {
    	// Runs after onCreate has found the buttons, so the theme shape can be applied to all
    	// fourteen keys.
    	onUpdateTheme();
    	super.onResume();
    }
    
    private void onChangeDoneActivity()
    {
    	// Result code 1 differs from the RESULT_OK set after a successful cost change.
    	setResult(1);
        this.finish();
    }
    
    private void onClickEventInputOk() {
    	// Only amounts below 100000 are sent. The progress dialog is shown before the command so
    	// the reply handler can dismiss it.
    	if(m_fee_sum < 100000)
    	{
    		showDialog(DLG_PROGRESS);
    		onFeeChangeOk();
    	}
    	else
    	{
    		Toast.makeText(this, "금액을 10만원 이상 설정 할 수 없습니다.", Toast.LENGTH_SHORT).show();
    	}
    }
    
    private void onClickEventNum(int num) {
    	// Digits are refused once the amount passes 10000, so at most six digits are typed. From
    	// 10000 one more digit gives 100000-100009, which onClickEventInputOk then rejects; 10001
    	// accepts no more digits.
    	if(m_fee_sum > 10000)
    		return;
    	
        m_fee_sum = m_fee_sum * 10 + num;
        onSetFeeText();
    }

    private void onClickEventDel() {
        // Integer division drops the last digit, e.g. 1234 becomes 123; 0 stays 0.
        m_fee_sum /= 10;
        onSetFeeText();
    }

    private void onClickEventClear() {
        m_fee_sum = 0;
        onSetFeeText();
    }

    private void onSetFeeText() {
        // %,d adds grouping separators, so 12345 shows as 12,345원. An amount of 0 has an empty
        // Korean spelling, so the second line shows only 원.
        m_tv_num.setText(String.format("%,d원", m_fee_sum));
        m_tv_incode_num.setText(convertHangul("" + m_fee_sum) + "원");
    }

    private void onFeeChangeOk() {
        // Sends five ints in this order: the order ID, the cost type, the entered amount, and the
        // order's current m_Cost and m_CouponMoney from DataODeatil.
        mApp.sendCmd(
        		Protocol.CMD_COST_ADD, 
        		new int[] {
        		mData.DataODeatil.m_OrderID, 
        		m_n_type, 
        		m_fee_sum,
        		mData.DataODeatil.m_Cost, 
        		mData.DataODeatil.m_CouponMoney });
    }
    
    private void onRevCostUpdate(Message msg)
    {
    	dismissDialog(DLG_PROGRESS);
    	// A positive arg1 counts as success and returns RESULT_OK. Otherwise the screen stays open
    	// with the typed amount, so the user can try again.
    	if(msg.arg1 > 0)
    	{
    		setResult(Activity.RESULT_OK);
    		finish();
    	}
    	else
    	{
    		Toast.makeText(this, "요금 변경에 실패하였습니다.", Toast.LENGTH_SHORT).show();
    	}
    }
    
    private void onUpdateTheme() {
    	m_btn_num_00.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_01.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_02.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_03.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_04.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_05.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_06.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_07.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_08.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_09.setBackgroundResource(mApp.m_BtnShapeResID);
        
        m_btn_num_clear.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_num_del.setBackgroundResource(mApp.m_BtnShapeResID);
        
        m_btn_fee_ok.setBackgroundResource(mApp.m_BtnShapeResID);
        m_btn_fee_cancel.setBackgroundResource(mApp.m_BtnShapeResID);
        
    }
}
