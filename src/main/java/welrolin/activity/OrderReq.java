/*
 * Shows an order's start memo and gives the user a countdown to accept it before it is declined
 * automatically. m_TimerRunnable, posted on m_Handler, redraws the title with the remaining count
 * once a second. When the count runs out, or the reject button or Back is pressed, OrderCancel
 * sends CMD_REORDER_S. The accept button runs OrderOK, which sends CMD_ACCEPT. Both end paths set
 * m_bTimerClose and remove pending ticks before finishing, so the countdown cannot act again after
 * a decision.
 */
package welrolin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import welrolin.manager.Protocol;

public class OrderReq extends Base implements View.OnClickListener {

    /**
     * Each tick shows the count and then decrements it. Starting from 10, the title shows 10 down
     * to 1, and the eleventh run, about ten seconds after the first, cancels the order.
     */
    static final int TIMEOUT_COUNT = 10;
    
    int m_TimeCount = TIMEOUT_COUNT;
    boolean m_bTimerClose = false;
    boolean m_bOrderOK = false;
    
    private Handler m_Handler = new Handler();
    private Runnable m_TimerRunnable = new Runnable() {
        public void run() {
        	// Guards against a tick that runs after a decision was made; nothing in this class
        	// clears the flag again.
        	if (m_bTimerClose) return;
        	
        	if (m_TimeCount <= 0) {
        		OrderCancel();
        		return;
        	}
        	
        	String text = getString(R.string.label_order_timer_text, m_TimeCount);
        	setTitle(text);

        	m_TimeCount--;
            m_Handler.postDelayed(this, 1000);
        }
    };
    
    TextView m_TvSMemo;
    Button m_BtnOK;
    Button m_BtnCancel;

    @Override
    protected void onDestroy() {
        if (m_Handler != null) {
            // stop the pending countdown before dropping the handler
            m_Handler.removeCallbacks(m_TimerRunnable);
            m_Handler = null;
        }
        if (m_TimerRunnable != null) m_TimerRunnable = null;
        super.onDestroy();
    }
    
    /*============================================
     *  LIFE CYCLE METHODS
     *============================================*/
    
    private void init() {
    	setContentView(R.layout.screen_order_req);
    	
    	// Sets the title before the first tick, so the count is visible as soon as the layout
    	// appears.
    	setTitle(getString(R.string.label_order_timer_text, m_TimeCount));
    	
    	/* Set Text */
    	String text = getString(R.string.label_order_request_text, mData.DataOrder.m_SMemo);

    	m_TvSMemo = (TextView)findViewById(R.id.tv_req_smemo);
    	m_TvSMemo.setText(text);
    	
        /* OK 버튼 */
    	m_BtnOK = (Button)findViewById(R.id.btn_req_orderok);
    	m_BtnOK.setOnClickListener(this);
    	
    	/* NG 버튼 */
        m_BtnCancel = (Button)findViewById(R.id.btn_req_reorder);
        m_BtnCancel.setOnClickListener(this);
    }
    
    /*============================================
     *  RUNTIME METHODS
     *============================================*/
    
    @Override
    public void onBackPressed() {
        // Back counts as declining: the order is rejected to the server instead of the screen
        // simply closing.
        OrderCancel();
        return;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }
    
    @Override
    protected void onResume() {
    	// m_TimeCount is not reset here, so a resumed screen continues from the remaining count.
    	// The tick still pending from before the pause is dropped, so one countdown runs.
    	m_Handler.removeCallbacks(m_TimerRunnable);
    	m_TimerRunnable.run();
        super.onResume();
    }

    /*============================================
     *  EVENT METHODS
     *============================================*/
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_req_orderok:// 예약 OK버튼
            	OrderOK();
                break;
            case R.id.btn_req_reorder:// 예약 NG버튼
            	OrderCancel();
                break;
        }
    }
    
    /*============================================
     *  ACTION METHODS
     *============================================*/

    public void OrderOK() {
    	m_bOrderOK = true;
    	m_bTimerClose = true;
    	m_Handler.removeCallbacks(m_TimerRunnable);
    	
            mData.DataODeatil.m_MyOrder = false;    	        
    		// Sends the order id from DataOrder with a trailing 0 argument. finish follows at
    		// once, without waiting for any reply.
    		mApp.sendCmd(Protocol.CMD_ACCEPT, mData.DataOrder.m_OrderID, 0);
    	finish();
    }
    
    public void OrderCancel() {
    	m_bOrderOK = false;
    	m_bTimerClose = true;
    	// Removing the pending tick here means a button-driven cancel cannot be followed by the
    	// timer calling OrderCancel a second time.
    	m_Handler.removeCallbacks(m_TimerRunnable);
    	
    		mApp.sendCmd(Protocol.CMD_REORDER_S, mData.DataOrder.m_OrderID, 0);
    	finish();
    }
    
}
