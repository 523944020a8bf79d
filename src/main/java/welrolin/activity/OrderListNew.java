/*
 * Shows a rider's list of open orders and lets the rider request one, switch between automatic and
 * manual call mode, choose a search radius and a view filter, and open other screens from buttons
 * and the options menu. Order data comes from the shared mData.ListOrder. ListItemAdd rebuilds the
 * whole list by clearing m_Map and the adapter and passing each order through InsertListItem,
 * which filters by view mode, call mode, GPS distance or chosen area, and center.
 * ListItemAddSingle and ListItemDelSingle patch a single row. Server events arrive through the
 * onRecv callbacks, which pick a full rebuild, a single insert or delete, or a toast. Several
 * Handlers re-enable buttons or listeners after short delays so repeated taps are absorbed.
 */
package welrolin.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import common.ui.MessageHelper;
import common.util.GeoDistance;
import welrolin.manager.DataManager.ObjGu;
import welrolin.manager.DataManager.ObjOrder;
import welrolin.manager.Protocol;
import welrolin.widget.QSpinner;

public class OrderListNew extends Base implements OnItemClickListener, OnClickListener {
	/**
	 * Initial capacity of the m_Map Hashtable; the table still grows past it if more orders are
	 * listed.
	 */
	static final int DEF_TABLE_SIZE = 500;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	static final int DLG_ORDER_REQ = 1;
	static final int DLG_PROGRESS = 2;
	static final int TIME_TOUCH_STOP = 3000;
	/**
	 * Set when a managed dialog is shown and cleared when it is dismissed; dismissDialog throws if
	 * no dialog with that id was shown through showDialog, so every dismiss checks its flag first.
	 */
	private boolean isOrderDialogShown = false;
	private boolean isProgressDialogShown = false;
	
	// ascending by order id
	private static final Comparator<ObjOrder> SortOrderID = new Comparator<ObjOrder>() {
		@Override
		public int compare(ObjOrder lhs, ObjOrder rhs) {
			// Branching on the comparison instead of subtracting the ids cannot overflow, so large
			// or negative ids still sort ascending.
			if (lhs.m_OrderID == rhs.m_OrderID) {
				return 0;
			}
			return (lhs.m_OrderID > rhs.m_OrderID) ? 1 : -1;
		}
	};
	
	// alphabetical by departure memo
	public static final Comparator<ObjOrder> SortGaNaDa = new Comparator<ObjOrder>() {
		// Collator for the device's default locale, so memos are ordered by that locale's rules
		// rather than by raw character codes.
		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(ObjOrder lhs, ObjOrder rhs) {
			return collator.compare(lhs.m_SMemo, rhs.m_SMemo);
		}
	};
	
	// nearest first
	public static final Comparator<ObjOrder> SortDistance = new Comparator<ObjOrder>() {
		@Override
		public int compare(ObjOrder lhs, ObjOrder rhs) {
			// Ascending distance: with lhs 1200 and rhs 500, rhs < lhs gives 1, so the 500 m order
			// comes first.
			if (rhs.m_Distance == lhs.m_Distance) {
				return 0;
			}
			return (rhs.m_Distance < lhs.m_Distance) ? 1 : -1;
		}
	};
	
	// highest cost type first
	public static final Comparator<ObjOrder> SortQuickCall = new Comparator<ObjOrder>() {
		@Override
		public int compare(ObjOrder lhs, ObjOrder rhs) {
			// Descending cost type: with lhs 1 and rhs 3, rhs > lhs gives 1, so the type-3 order
			// is placed before lhs.
			if (rhs.m_nCostType == lhs.m_nCostType) {
				return 0;
			}
			return (rhs.m_nCostType > lhs.m_nCostType) ? 1 : -1;
		}
	};
	
	// combined orders first
	public static final Comparator<ObjOrder> SortCaba = new Comparator<ObjOrder>() {
		@Override
		public int compare(ObjOrder lhs, ObjOrder rhs) {
			// Descending on m_bCaba, so rows with 1 sort ahead of rows with 0; equal values keep
			// their earlier relative order under a stable sort.
			if (rhs.m_bCaba == lhs.m_bCaba) {
				return 0;
			}
			return (rhs.m_bCaba > lhs.m_bCaba) ? 1 : -1;
		}
	};
	
	/**
	 * Re-attaches the item click listener that onItemClick detaches; onItemClick posts it 500 ms
	 * later, and removeMessages drops any other pending re-attach.
	 */
	private Handler mItemClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)  {
        	mItemClickHandler.removeMessages(0);
    		m_Listview.setOnItemClickListener(OrderListNew.this);
        }
    };
	
    /**
     * Status text above the buttons; SetRadius and onSetWorkType set its text and visibility from
     * work state and call mode.
     */
    TextView m_TvAlert;
	/**
	 * Opens the attend or work-off screen; ClickHandler keeps it disabled for CLICKTIME after each
	 * tap.
	 */
	Button m_BtnAlertType01;	
	/**
	 * Shares its click branch with m_BtnOrderAuto and toggles the call mode; it is hidden while
	 * the rider is not at work.
	 */
	Button m_BtnAlertType02;
	
	ListView m_Listview ;
	ListItemAdapter m_ListAdapter;

	/**
	 * Order id to order, for every order InsertListItem has listed. Inserts check it to skip
	 * duplicates, ListItemDelSingle removes from it, and ListItemAdd clears it together with the
	 * adapter.
	 */
	Map<Integer, ObjOrder> m_Map;
	
	QSpinner m_SpOrderView;
	QSpinner m_SpRadius;
	
	TextView m_TvDlgTitle;
	
	Button m_BtnLocate;
	Button m_BtnRiderMoney;
	Button m_BtnOrderAuto;
	
	/**
	 * Order last tapped in the list; the request dialog's OK button sends its id, and
	 * onPrepareDialog fills the dialog from it.
	 */
	ObjOrder m_ObjOrder = null;
	
	Menu m_Menu; 

	/**
	 * Stays false until the radius spinner reports its first selection, so that first event only
	 * stores the radius; each later selection also sends the location through UpdateLocate.
	 */
	boolean m_bRadiusChang = false;
	boolean m_bOrderViewChang = false;
	ArrayAdapter<CharSequence> adapterRadius = null;
	
	/**
	 * Both toasts are shown and cancelled by m_TimerRunnable.
	 */
	Toast m_ToastAlive = null;
	Toast m_ToastLocate = null;
	
	TextView m_TvToastLocate;
	
	/**
	 * Five minutes in milliseconds (300,000); onCurrentTimeCheck brings this screen forward after
	 * that long between alive messages while it is paused.
	 */
	final static int ON_FOCUS_ACTIVITY_TIME = 5 * 60 * 1000;
	
	/**
	 * Delays before m_TimerRunnable runs again after showing the alive toast or the location
	 * toast.
	 */
	final static int TIME_ALIVE_TOASTSHOW = 500;
	final static int TIME_LOCATE_TOASTSHOW = 1000;
	
	/**
	 * Pending-show requests for m_TimerRunnable; each run clears the one it serves.
	 */
	boolean m_TimerRunAlive = false;
	boolean m_TimerRunLocate = false;
	/**
	 * False between onPause and onResume; it suppresses the alive toast and lets
	 * onCurrentTimeCheck refocus the screen.
	 */
	boolean m_bToastView = true;
	/**
	 * Last touch action seen on the radius spinner, so a DOWN followed directly by an UP can be
	 * told apart from other sequences.
	 */
	int m_nEventAction = 0;
	
	/**
	 * Coordinates recorded on ACTION_DOWN in the list's touch listener and compared on ACTION_UP
	 * against the touch slop.
	 */
	float touch_x = 0.0f;
	float touch_y = 0.0f;
	
	TextView m_TvFee;
	TextView m_TvCost;
	TextView m_TvSMemo;
	TextView m_TvSMemoDistance;
	TextView m_TvDMemo;
	TextView m_TvDMemoDistance;
	TextView m_TvDistance;
	
	/**
	 * Time of the last refocus check in milliseconds; 0 means unset, and onResume resets it.
	 */
	long m_CurrentTime = 0;
	
	
	/**
	 * How long, in milliseconds, the attend/work-off button stays disabled after a tap.
	 */
	final static int CLICKTIME = 10000;
	
	/**
	 * Orders waiting to be shown after the per-login delay; TempItemAdd creates it on first use,
	 * and handler drains it.
	 */
	ArrayList<ObjOrder> m_DelayedOrders;
	
	/**
	 * Each message drains m_DelayedOrders once. An entry still in m_Map is shown only after more
	 * than m_nOrderDelay seconds have passed since its m_DelayCheckTime, both counted in seconds.
	 * With a delay of 5 and a check time of 100, it still waits at 105 and is added at 106. An
	 * entry no longer in m_Map is dropped without being shown. While entries remain, it polls
	 * again every second.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(final Message msg) {
			// Whole seconds, to match m_DelayCheckTime and m_nOrderDelay.
			long nowDelayTime = System.currentTimeMillis() / 1000;
			if(msg.what == 1) {
				if(m_DelayedOrders.size() > 0) {
					for(int i = 0; i < m_DelayedOrders.size() ;i++) {
						if(m_Map.containsKey(m_DelayedOrders.get(i).m_OrderID)) {
							long checkDelay = nowDelayTime - m_DelayedOrders.get(i).m_DelayCheckTime;
							// keep the order waiting until its delay has passed
							if (checkDelay <= mData.DataLogin.m_nOrderDelay) {
								continue;
							}
							m_ListAdapter._ADD(m_DelayedOrders.get(i));
						}
						// Decrementing the index after removing keeps the loop on the element that
						// moved into this slot: removing index 2 of 4 sets i to 1, and the loop's
						// increment moves to index 2, which now holds the former index 3. Entries
						// that are still waiting skip this through continue.
						m_DelayedOrders.remove(i--);
					}
				}
			}
			// Keeps polling once a second while anything is still queued, including orders whose
			// delay has not yet passed.
			if (m_DelayedOrders.size() > 0) {
				sendEmptyMessageDelayed(1, 1000);
			}
		}
	};
	
	/**
	 * Message 0 disables the attend/work-off button and schedules message 1, which enables it
	 * again CLICKTIME (10 s) later.
	 */
	Handler ClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					m_BtnAlertType01.setEnabled(false);
					sendEmptyMessageDelayed(1, CLICKTIME);
				break;
				case 1:
					m_BtnAlertType01.setEnabled(true);
				break;
		    }
		}
	};
	
	/**
	 * Re-enables both auto-toggle buttons; onClick disables them and posts this 1000 ms later, so
	 * the call mode cannot be toggled twice within a second.
	 */
	Handler mAutoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_BtnAlertType02.setEnabled(true);
			m_BtnOrderAuto.setEnabled(true);
		}
	};
	
	private Handler m_Handler = new Handler();
	/**
	 * Each run shows at most one toast, with the alive toast taking priority, then clears that
	 * request and runs again after 500 or 1000 ms. A run that finds no request cancels both
	 * toasts. With alive and locate both requested at t=0: alive shows at 0, locate at 500, and
	 * both are cancelled at 1500.
	 */
	private Runnable m_TimerRunnable = new Runnable() {
		@Override
		public void run() {
			if(m_TimerRunAlive == false && m_TimerRunLocate == false) {
				m_ToastAlive.cancel();
				m_ToastLocate.cancel();
				m_Handler.removeCallbacks(this);
			} else {				
				if(m_TimerRunAlive){
					m_ToastAlive.show();
					
					m_TimerRunAlive = false;
	        		m_Handler.postDelayed(this, TIME_ALIVE_TOASTSHOW);
				} else {
					m_ToastLocate.show();
					
					m_TimerRunLocate = false;
	        		m_Handler.postDelayed(this, TIME_LOCATE_TOASTSHOW);
				}
            }

		}
	};
	
	/**
	 * View holder stored in the row's tag, so a recycled row reuses its looked-up child views
	 * instead of searching for them again.
	 */
	private static class ViewItem {
		private LinearLayout lay_option;
		private LinearLayout lay_back;
		
		private TextView tv_text1;
		private TextView tv_text2;
		private TextView tv_text3;
		private TextView tv_text4;
		private TextView tv_text5;
		private TextView tv_text6;
	}
	
	/**
	 * Resource id 0 is passed to the superclass because getView inflates item_order itself. _ADD
	 * calls notifyDataSetChanged explicitly after adding; add(obj, bView) does not read bView and
	 * adds like add(obj).
	 */
	private class ListItemAdapter extends ArrayAdapter<ObjOrder> {
		private final LayoutInflater mLayoutInflater;
		
		ListItemAdapter(final Context context) {
			super(context, 0);
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		public void _ADD(ObjOrder obj) {
			super.add(obj);
			super.notifyDataSetChanged();
		}
		
		@Override
		public void add(ObjOrder obj) {
			super.add(obj);
		}
		
		public void add(ObjOrder obj, boolean bView) {
			super.add(obj);
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem viewItem;
			
			// A new row inflates the layout and caches its children in a ViewItem; a recycled row
			// takes them back from the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_order, parent, false);
				
				viewItem = new ViewItem();
				
				viewItem.tv_text1 = (TextView)convertView.findViewById(R.id.tv_item_distance);
	            viewItem.tv_text2 = (TextView)convertView.findViewById(R.id.tv_item_smemo);
	            viewItem.tv_text3 = (TextView)convertView.findViewById(R.id.tv_item_dmemo);
	            viewItem.tv_text4 = (TextView)convertView.findViewById(R.id.tv_item_quick);
	            viewItem.tv_text5 = (TextView)convertView.findViewById(R.id.tv_item_cupon);
	            viewItem.tv_text6 = (TextView)convertView.findViewById(R.id.tv_item_cost);
	            
	            viewItem.lay_option = (LinearLayout)convertView.findViewById(R.id.lay_item_option);
	            viewItem.lay_back = (LinearLayout)convertView.findViewById(R.id.lay_item_back);
	            
	            convertView.setTag(viewItem);
	            
			} else {
				viewItem = (ViewItem)convertView.getTag();
			}
			
			int mColor = 0;
			// Alternating row background from the host activity; combined rows replace it just
			// below.
			convertView.setBackgroundResource(mApp.mActivity.onGetListColor(position));
			// only this phone's own combined row sets a white back below; a recycled row starts without it
			viewItem.lay_back.setBackgroundResource(0);
			
			String strMsg = null;
			ObjOrder item = getItem(position);
			
			// A normal row's first column shows a label for outsider or free-call orders,
			// otherwise the distance text from GetStrDistance, which gives "--" while no location
			// is saved.
			if(item.m_bCaba == 0){
				if(item.m_bOutsider) {
					strMsg = "(시)";
				} else if(item.m_bFreeCall){
					strMsg = "(전)";
				} else {
					strMsg = GetStrDistance(item.m_Distance, mData.SaveLocate.m_X);
				}
				
				mColor = Color.parseColor("#105994");
				viewItem.tv_text1.setTextColor(mColor);
				
				mColor = Color.parseColor("#000000");
				viewItem.tv_text2.setTextColor(mColor);
				
				mColor = Color.parseColor("#535252");
				viewItem.tv_text3.setTextColor(mColor);
				
				viewItem.lay_option.setVisibility(View.VISIBLE);
			} else {
				// Combined rows alternate between two dark selectors by position parity: even rows
				// use the first, odd rows the second.
				mColor = (position % 2 == 0) ? R.drawable.selector_item_black1 : R.drawable.selector_item_black2;
				convertView.setBackgroundResource(mColor);
				
				// This phone's own combined order gets black text on a white back; other combined
				// rows keep white text on the dark selector.
				if(item.m_CallNum.equals(mApp.m_PhoneNumber)) { 
					mColor = Color.parseColor("#000000");
					viewItem.tv_text1.setTextColor(mColor);
					viewItem.tv_text2.setTextColor(mColor);
					viewItem.tv_text3.setTextColor(mColor);
					
					mColor = Color.parseColor("#ffffff");
					viewItem.lay_back.setBackgroundColor(mColor);
				} else {
					mColor = Color.parseColor("#ffffff");
					viewItem.tv_text1.setTextColor(mColor);
					viewItem.tv_text2.setTextColor(mColor);
					viewItem.tv_text3.setTextColor(mColor);
				}
				
				viewItem.lay_option.setVisibility(View.GONE);
				strMsg = "(합)";
			}
			
			// The distance and destination columns follow app-wide display settings; a recycled
			// row gets its visibility reset here every time.
			if (mApp.m_bOrderDistanceView) {
				viewItem.tv_text1.setVisibility(View.VISIBLE);
				viewItem.tv_text1.setText(strMsg);
			} else {
				viewItem.tv_text1.setVisibility(View.GONE);
			}
			
			if (mApp.m_bOrderDMemoView) {
				viewItem.tv_text3.setVisibility(View.VISIBLE);
				viewItem.tv_text3.setText("도착 : " + item.m_DMemo);
			} else {
				viewItem.tv_text3.setVisibility(View.GONE);
			}
			
			viewItem.tv_text2.setTextSize(mApp.m_OrderTextSize);
			viewItem.tv_text2.setText(item.m_SMemo);
			
			// Amount shown is the total minus the receipts, for example 5000 and 1000 give "4000".
			viewItem.tv_text4.setText("" + (item.m_Sum - item.m_Receipts));
			
			// Coupon types 0 to 3 and 5 clear the label, and type 4 shows the card label.
			if (item.m_nCuponType == 0 
					|| item.m_nCuponType == 1 
					|| item.m_nCuponType == 2 
					|| item.m_nCuponType == 3) {
				viewItem.tv_text5.setText("");
			} else if (item.m_nCuponType == 4) {
				viewItem.tv_text5.setText("카드");
			} else if (item.m_nCuponType == 5) {
				viewItem.tv_text5.setText("");
			}
			
			// A positive m_PerCost replaces the coupon label, with a combined label when the type
			// is also 4.
			if (item.m_PerCost > 0) {
				if (item.m_nCuponType == 4) {
					viewItem.tv_text5.setText("프로/카");
				} else {
					viewItem.tv_text5.setText("프로");
				}
			}
			
			// The total line depends on m_nCost, not on m_Sum: a zero cost hides it even when the
			// sum is nonzero.
			if (item.m_nCost == 0) {
				viewItem.tv_text6.setVisibility(View.GONE);
			} else {
				viewItem.tv_text6.setText("합계요금: " + item.m_Sum);
				viewItem.tv_text6.setVisibility(View.VISIBLE);
			}
			
			// Selecting the TextView lets a marquee ellipsize, if the layout sets one, scroll the
			// destination text.
			viewItem.tv_text3.setSelected(true);
			
			// Draw time of this row; onItemClick ignores taps that arrive within 350 ms of it, so
			// a tap on a row that was just redrawn or reordered under the finger does nothing.
			item.m_DisplayTimeMillis = System.currentTimeMillis();
			
			return convertView;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.screen_order_list_new);
        
		// Order matters: the toasts must exist before UpdateLocate can call ShowToastLocate, and
		// init must create m_Map, the adapter and the alert views before initRadius and
		// initOrderView, whose listeners rebuild the list and set those views.
		initToastAlive();
        initToastLocate();
        
		init();
		initRadius();
        
		initOrderView();
		initAutoCall();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the inflated menu; items are handled in onOptionsItemSelected.
		m_Menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	
	@Override
	public void onBackPressed() {
		// Back goes to the exit confirmation instead of finishing the screen directly.
		AlertAppExit();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_order_type_01:
				// At work and not checked out opens the work-off screen; any other state opens the
				// attend screen.
				if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
					mApp.onChangeNextActivity(RiderWorkOff.class);
				} else {
					mApp.onChangeNextActivity(RiderAttend.class);
				}
				// Disables the button for CLICKTIME through ClickHandler message 0.
				ClickHandler.sendEmptyMessageDelayed(0, 0);
			break;
			case R.id.btn_locate_selected:
				// Combined-order riders pick their area on a different screen.
				mApp.onChangeNextActivity(mData.DataLogin.m_bCabaRider ? CabaLocate.class : LocateList.class);
			break;
			case R.id.btn_order_type_02 :
			case R.id.btn_order_auto :
				// Without a saved position or with GPS not in use, auto mode first needs a GPS
				// fix. If there is none, a toast and a sound are played and nothing changes. If
				// there is a fix, this switches to GPS mode, starts location updates, sends the
				// position, and arranges for the next onResume to reset the recall.
				if(mData.SaveLocate.m_X == 0 || mData.SaveLocate.m_Y == 0 || mData.SaveLocate.m_bGPSUse == false) {
					if(mData.SaveGPS.m_bGPSState == false) {
						onSoundPlay(5);
						MessageHelper.showToast(this, "GPS위치를 받은 후 설정이 가능합니다.");
						return;
					}
					
					mData.SaveGPS.m_bGPSRecvUpdate =  true;
					mData.SaveLocate.m_bGPSUse = true;
					mApp.mService.startLocationUpdates();
					mApp.sendGPSPos();
					
					mApp.m_bReCallReSet = true;
					mApp.m_bReCallMode = false;
					mApp.m_bReCallReOrder = false;
				}
				
				// Flips the mode, then rebuilds the button look, the radius spinner's choices and
				// the list for the new mode.
				mData.SaveLocate.m_bAutoCall = !mData.SaveLocate.m_bAutoCall;
				BtnAutoCallUpdate();
				
				SetRadius();
				ListItemAdd();
				
				// Both toggles are disabled here and re-enabled by mAutoHandler after 1000 ms.
				m_BtnAlertType02.setEnabled(false);
				m_BtnOrderAuto.setEnabled(false);
				mAutoHandler.sendEmptyMessageDelayed(0, 1000);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The listener is detached so a second tap in the next 500 ms is not delivered;
		// mItemClickHandler attaches it again.
		m_Listview.setOnItemClickListener(null);
		mItemClickHandler.sendEmptyMessageDelayed(0, 500);
		
		m_ObjOrder = m_ListAdapter.getItem(position);
		m_ObjOrder.m_TouchTimeMillis = System.currentTimeMillis(); 
		int MillisTime = 350;
		// Only taps more than 350 ms after the row was drawn count: drawn at 10,000 ms, a tap at
		// 10,300 is ignored and one at 10,400 is handled.
		if (m_ObjOrder.m_TouchTimeMillis - m_ObjOrder.m_DisplayTimeMillis > MillisTime ) {
			if (m_ObjOrder != null) {
				// For this phone's own order, details are requested from the server. Another
				// rider's normal order opens the confirmation dialog, and another rider's combined
				// order does nothing.
				if(m_ObjOrder.m_CallNum.equals(mApp.m_PhoneNumber)) {
					mApp.sendCmd(Protocol.CMD_O_DETAIL, m_ObjOrder.m_OrderID, 0);
				} else {
					if (m_ObjOrder.m_bCaba == 0) {
						showDialog(DLG_ORDER_REQ);
						isOrderDialogShown = true;
					}
				}
			}
		}
	}

	/**
	 * Managed dialogs are built once per id. The views are kept in fields so that onPrepareDialog
	 * can refill them every time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		switch (id) {
			case DLG_ORDER_REQ :
				LayoutInflater factory = LayoutInflater.from(this);
				View popOrderReq = factory.inflate(R.layout.popup_order_req, null);
				
				m_TvSMemoDistance = (TextView)popOrderReq.findViewById(R.id.tv_order_req_smemo_distance);
				m_TvSMemo = (TextView)popOrderReq.findViewById(R.id.tv_order_req_smemo);
				
				m_TvDMemoDistance = (TextView)popOrderReq.findViewById(R.id.tv_order_req_dmemo_distance);
				m_TvDMemo = (TextView)popOrderReq.findViewById(R.id.tv_order_req_dmemo);
				
				m_TvCost = (TextView)popOrderReq.findViewById(R.id.tv_order_req_cost);
				m_TvFee = (TextView)popOrderReq.findViewById(R.id.tv_order_req_fee);
				
				
				builder = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.label_order_dialog_title)
					.setView(popOrderReq)
					.setPositiveButton(R.string.label_order_dialog_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Requests the tapped order by id, then closes the dialog through the
							// guard flag.
							mApp.sendCmd(Protocol.CMD_REQUEST, m_ObjOrder.m_OrderID, 0);
							if (isOrderDialogShown) {
								dismissDialog(DLG_ORDER_REQ);
								isOrderDialogShown = false;
							}
						}
					})
					.setNegativeButton(R.string.label_order_dialog_btn_cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	if (isOrderDialogShown) {
								dismissDialog(DLG_ORDER_REQ);
								isOrderDialogShown = false;
							}
	                    }
	                })
				;
				
				break;
			case DLG_PROGRESS :
			    
				LayoutInflater factoryProgress = LayoutInflater.from(this);
		        View popProgress = factoryProgress.inflate(R.layout.popup_dlg_progress, null);
		        m_TvDlgTitle = (TextView)popProgress.findViewById(R.id.tv_dlg_progress_title); 		        					
		        // The progress dialog has no buttons and cannot be cancelled; onPrepareDialog
		        // closes it after three seconds.
		        builder = new AlertDialog.Builder(this).setCancelable(false).setView(popProgress);  
		        break;
			default:
				// Unknown ids produce no dialog.
				return null;
		}
		
		return builder.create();		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DLG_ORDER_REQ :
				if (m_ObjOrder == null) return;				
				m_TvSMemo.setText(m_ObjOrder.m_SMemo);
				m_TvDMemo.setText(m_ObjOrder.m_DMemo);
				
				// Same label rule as the list's first column; combined orders show "--".
				String meter = m_ObjOrder.m_bCaba == 0
						? (m_ObjOrder.m_bOutsider) ? "(시)" : (m_ObjOrder.m_bFreeCall) ? "(전)" : GetStrDistance(m_ObjOrder.m_Distance, mData.SaveLocate.m_X)
						: "--";
				m_TvSMemoDistance.setText(String.format("출발지[ %sKm", meter) + " ]");
				
				// The destination distance appears only when it is nonzero. It is formatted with
				// nLocate 1 so that the saved-location check in GetStrDistance does not return
				// "--".
				if (m_ObjOrder.m_DMemo_Distance != 0) {
					m_TvDMemoDistance.setText(String.format("도착지[ %sKm", GetStrDistance(m_ObjOrder.m_DMemo_Distance, 1)) + " ]");
				} else {
					m_TvDMemoDistance.setText(String.format("도착지"));
				}
				
				m_TvCost.setText("요금 : " + m_ObjOrder.m_Sum);
				m_TvFee.setText("수수료 : " + m_ObjOrder.m_Receipts);
				
				break;
			case DLG_PROGRESS:
				
				m_TvDlgTitle.setText("");
				// Counts down three seconds in one-second ticks, showing the seconds left rounded
				// up: 2,990 ms left shows 3 and 1,990 shows 2. A new timer starts every time the
				// dialog is shown.
				CountDownTimer cdt = new CountDownTimer(3000, 1000) {
				    public void onTick(long millisUntilFinished) {
				    	int time = (int)(millisUntilFinished / 1000) + 1;
				    	m_TvDlgTitle.setText(String.valueOf(time));
				    }
    
				    public void onFinish() {
				    }
				};
				cdt.start(); 
				// Closes the progress dialog after 3000 ms, matching the countdown, only if it is
				// still marked as shown.
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	if (isProgressDialogShown) {
							dismissDialog(DLG_PROGRESS);
							isProgressDialogShown = false;
						}
				    }
				    }, 3000);
				
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item opens its screen; the method returns false for every item, including the
		// handled ones.
		switch (item.getItemId()) {
			case R.id.menu_item_caba :
				
				mApp.onChangeNextActivity(CabaAdd.class);
				
				break;
			
			case R.id.menu_item_riderinfo :
				
				mApp.onChangeNextActivity(RiderInfo.class);
				
				break;
				
			case R.id.menu_item_money :
				
				mApp.onChangeNextActivity(MoneyList.class);
				
				break;
				
			case R.id.menu_item_option :
				
				mApp.onChangeNextActivity(Option.class);
				
				break;
			
			case R.id.menu_item_rider_report :
				
				mApp.onChangeNextActivity(RiderReport.class);
				
				break;
				
			case R.id.menu_item_tongjang :
				
				mApp.onChangeNextActivity(TongjangList.class);
				
				break;
		}
		
		return false;
	}
	
	@Override
	protected void onPause() {
		// While paused, alive toasts are suppressed and onCurrentTimeCheck may bring the screen
		// back. A recall stopped by opening the radius spinner is restarted here.
		m_bToastView = false;
		if (mApp.m_bReCallStop) {
			mApp.m_bReCallStop = false;
			mApp.ReCallOrder(false);
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Theme backgrounds are applied before the rest of the refresh.
		onUpdateTheme();
		super.onResume();
		
		// A pending flag set elsewhere turns auto mode on once when the screen returns.
		if(mApp.m_bOrderDoneAuto ) {
    		mApp.m_bOrderDoneAuto = false;
    		mData.SaveLocate.m_bAutoCall = true;
    	} 
		
		// Rebuilds the list and refreshes money, location and work labels. initAutoCall and
		// initRadius look up their views again and rebuild the button and radius spinner for the
		// current mode.
		ListItemAdd();
		setRiderMoney();
		setLocateState();
		onSetWorkType();
		initAutoCall();
		initRadius();
		
		m_bToastView = true;
		mApp.m_bReCallStop = false;
		m_CurrentTime = 0;
		
		// Recall starts only if it is not already running or re-ordering and the rider is at work.
		// m_bReCallReSet is passed once and then cleared.
		if (!mApp.m_bReCallMode && !mApp.m_bReCallReOrder) {
			if(mData.DataLogin.m_bWork) {
				mApp.m_bReCallMode = true;
				mApp.ReCallOrder(mApp.m_bReCallReSet);
				mApp.m_bReCallReSet = false;
			}
		}
		
		mApp.m_bReCallReOrder =  false;
		
		mApp.CheckAppPackage();
		
		// When mApp.m_b_GpsCheck is set, a toast is shown, the app is flagged to exit, and Loading
		// is started with the activities above it cleared before this screen finishes.
		if (mApp.m_b_GpsCheck) {
			Toast.makeText(this, "모의위치를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
			mApp.m_bAppExit = true;
			Intent intent = new Intent(this, Loading.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	private void BtnAutoCallUpdate() {
		// The button's background and text follow the saved call mode.
		if(mData.SaveLocate.m_bAutoCall) {		
			m_BtnOrderAuto.setBackgroundResource(R.drawable.button_bg_auto);        	
        	m_BtnOrderAuto.setText(R.string.label_auto);
        } else {
        	m_BtnOrderAuto.setBackgroundResource(R.drawable.button_bg_sudong);
        	m_BtnOrderAuto.setText(R.string.label_sudong);
        }
	}
	
	private int CheckOrderTime(String Time, int nTestTime) {
        Date currentDate = new Date();
        int nResult = 0;
        
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date ServerDate = null;
        long ServerTime = 0;
        long TimeGap = 0;
        
        try {
        	ServerDate = simpleFormat.parse(Time);
        	ServerTime =  ServerDate.getTime();
        	TimeGap = (currentDate.getTime() - ServerTime) / 1000;   	
        	
        	
        	if (nTestTime > 0) {
        		return 0;
        	}
        	
        	int nResultTime = mData.DataLogin.m_nRiderGrade;  

        	if (nResultTime >= TimeGap)
            nResult = nResultTime - (int) TimeGap;
        	else
        		nResult = 0;
        	
        } catch(ParseException ex) {
        	ex.printStackTrace();
        }
        
        return nResult;
    }

	/**
	 * Rebuilds the radius spinner for the current mode. Auto mode uses the auto arrays, or a
	 * separate pair when the center id is 951, and manual mode uses the manual arrays. The text
	 * and value arrays are parallel, so a value's index is also its spinner position. The method
	 * also sets the alert's visibility and the second button's label.
	 */
	private void SetRadius() {
		Resources res = getResources();
		int[] data = null;
		if (mData.SaveLocate.m_bAutoCall) {
			int nArrTextId = R.array.arr_auto_radius_text;
			int nArrValueId = R.array.arr_auto_radius_value;
			if (mData.DataLogin.m_nRCenterCoID == 951) {
				nArrTextId = R.array.arr_auto_radius_text_951;
				nArrValueId = R.array.arr_auto_radius_value_951;
			}
			adapterRadius = ArrayAdapter.createFromResource(this, nArrTextId, R.layout.spinner_item);
			adapterRadius.setDropDownViewResource(R.layout.spinner_dropdown_item);
			m_SpRadius.setAdapter(adapterRadius);
			
			m_SpRadius.setPromptId(R.string.prompt_auto_radius);
			data = res.getIntArray(nArrValueId);
			
			if (m_TvAlert != null) {
				m_TvAlert.setVisibility(View.VISIBLE);				
			}
			if (m_BtnAlertType02 != null) {
				m_BtnAlertType02.setText("전체콜보기(수동)");
			}
		} else {
			adapterRadius = ArrayAdapter.createFromResource(this, R.array.arr_sudong_radius_text, R.layout.spinner_item);
			adapterRadius.setDropDownViewResource(R.layout.spinner_dropdown_item);
			m_SpRadius.setAdapter(adapterRadius);
			
			m_SpRadius.setPromptId(R.string.prompt_sudong_radius);
			data = res.getIntArray(R.array.arr_sudong_radius_value);
			
			if (m_TvAlert != null) {
				if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
					m_TvAlert.setVisibility(View.GONE);
				} else {
					m_TvAlert.setVisibility(View.VISIBLE);
				}
			}
			if (m_BtnAlertType02 != null) {
				m_BtnAlertType02.setText("자동 전환");
			}
		}
		
		// Selects the first position whose value equals the saved radius for the current mode;
		// with values {1, 2, 3} and a saved 2, position 1 is selected. When nothing matches, no
		// selection is set here.
		for (int idx = 0, cnt = data.length; idx < cnt; ++idx) {
			if (mData.SaveLocate.m_bAutoCall) {
				if (data[idx] == mData.SaveLocate.m_AutoRadius) {
					m_SpRadius.setSelection(idx, true);
					return;
				}
			} else {
				if (data[idx] == mData.SaveLocate.m_SuDongRadius) {
					m_SpRadius.setSelection(idx, true);
					return;
				}
			}
		}
	}
	
	private void init() {
		// The map is created once and kept across calls.
		if (null == m_Map) {
			m_Map = new Hashtable<Integer, ObjOrder>(DEF_TABLE_SIZE);
		}
		m_Listview = (ListView)findViewById(R.id.lv_items);
		m_ListAdapter = new ListItemAdapter(this);
		m_Listview.setAdapter(m_ListAdapter);
		m_Listview.setTextFilterEnabled(true);
		m_Listview.setOnItemClickListener(this);
        
        m_BtnLocate = (Button)findViewById(R.id.btn_locate_selected);
        m_BtnLocate.setOnClickListener(this);
        
        m_BtnRiderMoney = (Button)findViewById(R.id.btn_rider_money);
        m_BtnRiderMoney.setOnClickListener(this);
        m_BtnRiderMoney.setBackgroundResource(R.drawable.btn_bg_white); 
        

        m_TvAlert = (TextView)findViewById(R.id.tv_order_remark);  
		m_BtnAlertType01 = (Button)findViewById(R.id.btn_order_type_01);
		m_BtnAlertType02 = (Button)findViewById(R.id.btn_order_type_02);
		m_BtnAlertType01.setOnClickListener(this);
		m_BtnAlertType02.setOnClickListener(this);
		
		m_Listview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The empty-area tap below is active only when m_nRiderFakeGps is positive;
				// otherwise the listener returns false at once and the list handles the touch as
				// usual.
				if (mData.DataLogin.m_nRiderFakeGps <= 0) {
					return false;
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//ACTION_DOWN시 touch좌표 변수에 넣어줌
					touch_x = event.getX();
					touch_y = event.getY();
				}
				else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					
				}
				else if (MotionEvent.ACTION_UP == event.getAction()) {
					//ViewConfiguration : UI에서 사용되는 몇몇 거리, Size, Time들을 얻을 수 있다.
                    final int touchSlop = ViewConfiguration.get(OrderListNew.this).getScaledTouchSlop();
                    
                    //touch+touchSlop해주되 절대 값을 구한다.
                    boolean bX = Math.abs(event.getX() - touch_x) > touchSlop;
                    boolean bY = Math.abs(event.getY() - touch_y) > touchSlop;
                    
                    if (bX || bY) {
                    //touch 좌표에서 touchSlop만큼 더한 영역에 touch up시 
                    } else {
                    	// An up within the touch slop of the down, on an empty list or outside
                    	// every row, shows the progress dialog. The listener still returns false
                    	// so the list receives the event.
                    	if (m_ListAdapter.getCount() == 0 || 
                    		-1 == m_Listview.pointToPosition((int)event.getX(), (int)event.getY())) {
                    		showDialog(DLG_PROGRESS);
    						isProgressDialogShown = true;
                    	}
                    }
				}
				
				return false;
			}
			
		});
	}
	
	private void initAutoCall() {
		// Called again from onResume, which re-registers the click listener and refreshes the
		// button.
		m_BtnOrderAuto = (Button)findViewById(R.id.btn_order_auto);
		m_BtnOrderAuto.setOnClickListener(this);
		
		BtnAutoCallUpdate();
	}
	
	private void initRadius() {
		m_SpRadius = (QSpinner)findViewById(R.id.sp_radius);
        // Closing the spinner's dialog restarts a recall that the tap opening it had stopped.
        m_SpRadius.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mApp.m_bReCallStop) {
					mApp.m_bReCallStop = false;
					mApp.ReCallOrder(false);
				}
			}
		});
        
        m_SpRadius.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a DOWN immediately followed by an UP marks the recall as stopped, since
				// that tap opens the dropdown.
				if (m_nEventAction == MotionEvent.ACTION_DOWN && event.getAction() == MotionEvent.ACTION_UP) {
					mApp.m_bReCallStop = true;
				}
				m_nEventAction = event.getAction();
				
				return false;
			}
		});
        
        m_SpRadius.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the same value arrays SetRadius chose, including the 951 pair, so the
				// position maps to the radius shown and is saved for the current mode only.
				boolean bAuto = mData.SaveLocate.m_bAutoCall;
				Resources res = getResources();
				int[] data = null;
				if (bAuto) {
					int nArrResId = R.array.arr_auto_radius_value;
					if (mData.DataLogin.m_nRCenterCoID == 951) {
						nArrResId = R.array.arr_auto_radius_value_951;
					}
					data = res.getIntArray(nArrResId);
					mData.SaveLocate.m_AutoRadius = data[position];
				} else {
					int nArrResId = R.array.arr_sudong_radius_value;
					data = res.getIntArray(nArrResId);
					mData.SaveLocate.m_SuDongRadius= data[position];
				}
				
				// Events after the first clear the recall stop and push the new radius through
				// UpdateLocate.
				if (m_bRadiusChang) {
					mApp.m_bReCallStop = false;
					UpdateLocate();
				}
				m_bRadiusChang = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        
        // Fills the spinner for the current mode after the listeners are attached.
        SetRadius();
	}
	
	private void initOrderView() {		
		m_SpOrderView = (QSpinner)findViewById(R.id.sp_order_view);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.arr_order_view_type, R.layout.spinner_item_order_view);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        m_SpOrderView.setAdapter(adapter);
        // Restores the saved filter. ListItemCount labels position 0 as all orders, 1 as orders
        // only and 2 as combined only; InsertListItem shows combined orders only in 0 and 2.
        m_SpOrderView.setSelection(mData.SaveLocate.m_nViewCall);
        
        m_SpOrderView.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// After the filter dropdown closes, a server refresh is requested unless the
				// combined-only view is chosen.
				if (mData.SaveLocate.m_nViewCall != 2) {
					mApp.ReCallOrder(true);
				}
			}
		});
        m_SpOrderView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the new filter and rebuilds the list right away.
				mData.SaveLocate.m_nViewCall = position;
				ListItemAdd();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        	
        });
	}
	
	/**
	 * Counts listed orders per area and shows the totals in a dialog. Each area's count is reset
	 * first, and the loop stops at the first null entry.
	 */
	public void SetOrderCount() {
		int i;
		int nSize = mData.ListGu.size();
		
		for (i = 0; i < nSize; ++i) {
			mData.ListGu.get(i).m_OrderCnt = 0;
		}
		
		int nCaba = 0;
		int nNorm = 0;
		int nIdx = 0;
		
		synchronized (mData.ListOrder) {
			for (ObjOrder e : mData.ListOrder) {
				if (null == e) break;
				
				if (e.m_bCaba == 1) {
					++nCaba;
				} else {
					// m_Locate is 1-based: an order with m_Locate 3 counts toward ListGu index 2.
					// Values outside the list still count in the normal total but in no area.
					nIdx = e.m_Locate - 1;
					if (-1 < nIdx && nIdx < nSize) {
						mData.ListGu.get(nIdx).m_OrderCnt++;
					}
					++nNorm;
				}
			}
		}
		
		ViewOrderCount(nNorm, nCaba);
	}
	
	private void onSetWorkType() {
		// Nothing is changed until both buttons have been looked up.
		if (m_BtnAlertType01 == null || m_BtnAlertType02 == null) {
			return;
		}
		if (m_TvAlert != null) {
			// At work and not checked out shows the waiting text, the work-off label and the
			// mode-toggle button with a label for the opposite mode. Otherwise the attend label is
			// shown, with different wording after a check-out, and the toggle is hidden.
			if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
				m_TvAlert.setText("콜 대기중");
				m_BtnAlertType01.setText("퇴근하기");				
				m_BtnAlertType02.setVisibility(View.VISIBLE);
				if (mData.SaveLocate.m_bAutoCall) {
					m_BtnAlertType02.setText("전체콜보기(수동)");
				} else {
					m_BtnAlertType02.setText("자동전환");
				}
			} else {
				if (mData.DataLogin.m_bWorkOff) {
					m_TvAlert.setText("다시 출근처리 하시겠습니까?");
				} else {
					m_TvAlert.setText("출근처리 하시겠습니까?");
				}
				
				m_BtnAlertType01.setText("출근하기");
				m_BtnAlertType02.setVisibility(View.GONE);
			}
		}
	}
	
	private void setLocateState() {
		Resources res = getResources();
		Drawable drawable = null;

		// In GPS mode with a fix, the button shows the location name or a default label, and the
		// icon tells GPS and network providers apart. Otherwise an empty name shows the off icon
		// and a chosen area shows the on icon.
		if (mData.SaveGPS.m_bGPSState && mData.SaveLocate.m_bGPSUse) {
			if ("".equals(mData.SaveLocate.m_LocateName)) {
				m_BtnLocate.setText(R.string.label_gps_selected);
			} 
			else {
				m_BtnLocate.setText(mData.SaveLocate.m_LocateName);
			}
			if (mData.SaveGPS.m_bGPSProvider) {
				drawable = res.getDrawable(R.drawable.gps_on);
			} 
			else {
				drawable = res.getDrawable(R.drawable.ic_antenna);
			}
		} 
		else 
		{
			if ("".equals(mData.SaveLocate.m_LocateName)) {
				m_BtnLocate.setText(R.string.label_locate_selected);
				drawable = res.getDrawable(R.drawable.locate_off);        		
			} else {
				m_BtnLocate.setText(mData.SaveLocate.m_LocateName);
				drawable = res.getDrawable(R.drawable.locate_on);
			}
		}
		
		m_BtnLocate.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}	
	
	private void setRiderMoney() {
		// Formats the m_Misu amount with GeoDistance.formatNumber and a currency suffix;
		// onRecvOrderCount repeats this.
		String strResult = GeoDistance.formatNumber(mData.DataOCount.m_Misu) + "원";
        m_BtnRiderMoney.setText(strResult); 
	}
	
	/**
	 * Turns meters into kilometer text. "--" is returned when nLocate is 0, when both temporary
	 * GPS coordinates are at most 0, and at 10,000 km or more. 99 m is added before dividing, then
	 * the value is truncated: 1234 m gives 1.333 and "1.3", 950 m gives 1.049 and "1.0", and
	 * 12,300 m gives "12".
	 */
	public String GetStrDistance(int nDistance, int nLocate) {
		if (nLocate == 0)
			return "--";
		
		float f = (float) ((nDistance + 99) / 1000.0); 
		
		if (0 >= mData.SaveGPS.m_TempLatitude && 0 >= mData.SaveGPS.m_TempLongitude)
			return "--";
		
		if (f < 10) {
			return String.format("%.1f", (int)(f * 10) / 10.0);
		} else if (f < 10000) {
			return String.format("%d", (int)(f * 10 / 10.0));
		}
		return "--";
	}
	
	public void ListItemAdd() {
		// Full rebuild with bList true. InsertListItem returns before its sound step for every
		// listed order, so a rebuild is silent. The shared order list is locked while it is read.
		m_Map.clear();
		m_ListAdapter.clear();
		
		synchronized (mData.ListOrder) {
			for (ObjOrder e : mData.ListOrder) {
				InsertListItem(e, true, false, false);
			}
		}
		
		UpdateListItem(true);
	}
	
	public void ListItemAddSingle(ObjOrder e, boolean bSoundOff) {
		// A single insert passes bList false, so an order it lists plays the manual-order sound
		// unless bSoundOff is set. The list is then re-sorted and redrawn.
		InsertListItem(e, false, bSoundOff, true);
		UpdateListItem(false);
	}
	
	public void InsertListItem(ObjOrder e, boolean bList, boolean bSoundOff, boolean bView) {
		// View 2 shows only combined orders. Views 0 and 1 go through the normal-order branch, and
		// view 0 also lets combined orders in.
		int nViewCall = mData.SaveLocate.m_nViewCall;
		if (nViewCall != 2) {
			if (e.m_bCaba != 0) {
				if (nViewCall != 0 || m_Map.containsKey(e.m_OrderID)) {
					return;
				}
				
				// In auto mode only this phone's own combined orders in state 2 or 4 are listed.
				// In manual mode any combined order in those states is listed if it passes the
				// own-center filter.
				if (mData.SaveLocate.m_bAutoCall) {
					if (e.m_CallNum.equals(mApp.m_PhoneNumber)
							&& (e.m_State == 2
							|| e.m_State == 4)) {
						m_Map.put(e.m_OrderID, e);
						m_ListAdapter.add(e, bView);
					}
				} else {
					if (false == mApp.m_bOrderOnlyMyCenter 
							|| e.m_CenterID == mData.DataLogin.m_nRCenterCoID) {
						if (e.m_State == 2
								|| e.m_State == 4) {
							m_Map.put(e.m_OrderID, e);
							m_ListAdapter.add(e, bView);
						}						
					}
				}
				
				if (bList) {
					return;
				}
			} else {
				// Normal orders are listed only once a location is saved (m_X above 0).
				if (mData.SaveLocate.m_X <= 0) {
					return;
				}
				
				boolean bAdd = true;
				
				// In GPS mode the distance is measured from the latest GPS fix. In auto mode, 3001
				// m or more excludes the order, so exactly 3000 m is still listed. Free-call
				// orders keep their own distance.
				if (mData.SaveLocate.m_bGPSUse) {
					int nDistance = GeoDistance.distance(
						GeoDistance.longitudeToX(mData.SaveGPS.m_TempLongitude),
						GeoDistance.latitudeToY(mData.SaveGPS.m_TempLatitude),
						e.m_X,
						e.m_Y
					);
					
					if (nDistance >= 3001 && mData.SaveLocate.m_bAutoCall) {
						bAdd = false;
					}
					if (false == e.m_bFreeCall) {
						e.m_Distance = nDistance;
					}
				} else {
					// Without GPS, combined-order riders ask DataCaba whether the order's areas
					// match. Other riders, once an area is set (not -1), need the order's first
					// area to equal theirs and their second area to equal either of the order's
					// areas. With a saved pair (5, 7), an order (5, 7) matches and an order (5, 9)
					// does not.
					if (mData.DataLogin.m_bCabaRider) {
						bAdd = mData.DataCaba.diffLocate(e.m_Locate, e.m_Locate2);
					} else {							
						int nMyLocate = mData.SaveLocate.m_Locate;
						int nMyLocate2 = mData.SaveLocate.m_Locate2;
						
						if (nMyLocate != -1) {
							bAdd = (nMyLocate == e.m_Locate && nMyLocate2 == e.m_Locate)
									|| (nMyLocate == e.m_Locate && nMyLocate2 == e.m_Locate2);
						}
					}
					
					// Without GPS the distance still comes from the latest fix when both
					// coordinates are positive, and is 0 otherwise.
					if (mData.SaveGPS.m_TempLongitude > 0 && mData.SaveGPS.m_TempLatitude > 0) {
						int nDistance = GeoDistance.distance(
							GeoDistance.longitudeToX(mData.SaveGPS.m_TempLongitude),
							GeoDistance.latitudeToY(mData.SaveGPS.m_TempLatitude),
							e.m_X,
							e.m_Y
						);
						
						if (false == e.m_bFreeCall) {
							e.m_Distance = nDistance;
						}
					} else {
						e.m_Distance = 0;
					}
				}
				
				// Free-call orders bypass the area and radius filter, but an order marked deleted
				// is never listed.
				if ((!bAdd && !e.m_bFreeCall) || mApp.isDelOrder(e.m_OrderID)) {
					return;
				}
				
				// The id check keeps an order from appearing twice; the center filter applies only
				// while m_bOrderOnlyMyCenter is set.
				if (!m_Map.containsKey(e.m_OrderID)) {
					if ((false == mApp.m_bOrderOnlyMyCenter 
							|| e.m_CenterID == mData.DataLogin.m_nRCenterCoID)) {
						m_Map.put(e.m_OrderID, e);
						m_ListAdapter.add(e, bView);
					}
				}					
				
				if (bList) {
					return;
				}
			}
		} else {
			// In view 2 only combined orders not yet listed count, and they are added only in
			// state 2 or 4. _ADD redraws at once.
			if (e.m_bCaba != 1 || m_Map.containsKey(e.m_OrderID)) {
				return;
			}
			
			// In GPS mode, distance here is measured from the saved location, not from the
			// temporary GPS fix.
			if (mData.SaveLocate.m_bGPSUse) {
				e.m_Distance = GeoDistance.distance(
						mData.SaveLocate.m_X,
						mData.SaveLocate.m_Y,
						e.m_X,
						e.m_Y
				);
			}
			if (e.m_State == 2
					|| e.m_State == 4
				) {
				m_Map.put(e.m_OrderID, e);
				m_ListAdapter._ADD(e);
			}
			if (bList) {
				return;
			}
		}
		
		// a single insert sounds for an order it listed, unless the sound is off (an order already known)
		if (!bSoundOff && m_Map.containsKey(e.m_OrderID)) {
			onSoundPlayOrder(mApp.m_SoundSuDongOrder);
		}
	}
	
	public void TempItemAdd(ObjOrder e) {
		if(m_DelayedOrders == null) {
			m_DelayedOrders = new ArrayList<ObjOrder>();
		}
		
		// contains compares with equals, so an order already queued is not added again, but the
		// handler is still scheduled once more.
		if(!m_DelayedOrders.contains(e)) {
			m_DelayedOrders.add(e);
		} 
		
		// First check after m_nOrderDelay seconds (a delay of 5 schedules 5000 ms). The handler
		// waits for strictly more than the delay, so it may poll again a second later.
		handler.sendEmptyMessageDelayed(1, mData.DataLogin.m_nOrderDelay * 1000);
	}
	
	public void UpdateListItem(boolean bSort) {
		// ArrayAdapter.sort uses a stable sort, so each later sort keeps the earlier order among
		// ties. The result is by distance, then by order id, and in view 0 with auto mode combined
		// orders come first. Two orders at 800 m with ids 12 and 9 show 9 first.
		m_ListAdapter.sort(SortOrderID);
		m_ListAdapter.sort(SortDistance);
		if (mData.SaveLocate.m_nViewCall == 0 && mData.SaveLocate.m_bAutoCall) {
			m_ListAdapter.sort(SortCaba);
		}
		
		m_ListAdapter.notifyDataSetChanged();
		
		ListItemCount();
	}
	
	public void ListItemCount() {
		// Updates the filter spinner's label text and background for the current view; the
		// combined-only view uses the shape background, as onUpdateTheme does.
		int nViewCall = mData.SaveLocate.m_nViewCall;
		String strMsg = "";
		
		switch (nViewCall) {
			case 0 :
				strMsg = "전체보기";
				m_SpOrderView.setBackgroundResource(mApp.m_BtnBgResID);
				break;
				
			case 1 :
				strMsg = "오더보기";
				m_SpOrderView.setBackgroundResource(mApp.m_BtnBgResID);
				break;
			
			case 2 :
				strMsg = "합류보기";
				m_SpOrderView.setBackgroundResource(mApp.m_BtnShapeResID);
				break;
		}
		
		TextView tvSpinnerOrderView = (TextView)findViewById(R.id.tv_spinner_order_view);
		if (null != tvSpinnerOrderView) {
			tvSpinnerOrderView.setText(strMsg);
		}
	}
	
	public void ListItemDelSingle(int nOrderID) {
		// Removes the first row with this id unless it is this phone's own order in state 2, which
		// stays listed. Stopping right after the removal keeps the loop from using the count taken
		// before it.
		synchronized (m_ListAdapter) {
			for (int idx = 0, cnt = m_ListAdapter.getCount(); idx < cnt;++idx) {
				final ObjOrder e = m_ListAdapter.getItem(idx);
				if (null == e) break;
				
				if ((e.m_State != 2
						|| !e.m_CallNum.equals(mApp.m_PhoneNumber))
						&& e.m_OrderID == nOrderID) 
				{
					m_Map.remove(nOrderID);
					m_ListAdapter.remove(e);
					m_ListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		
		ListItemCount();
	}
	
	public void ShowToastAlive() {
		// Only while resumed; the runnable shows it and cancels it about 500 ms later.
		if (m_ToastAlive != null && m_bToastView) {
			m_TimerRunAlive = true;
    		m_TimerRunnable.run();
		}
	}
	
	public void ShowToastLocate(String pMsg) {
		// Shown even while paused. The text is set before the runnable shows the toast.
		if (m_ToastLocate != null) {			
			m_TimerRunLocate = true;
			m_TvToastLocate.setText(pMsg);
    		m_TimerRunnable.run();
		}
	}
	
	public void initToastAlive() {
		// The alive toast's view is built from the layout with fixed text from a string resource.
		if (null == m_ToastAlive) {
			m_ToastAlive = new Toast(this);
		}
		String strTemp = getString(R.string.msg_recv_alive);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View toastV = inflater.inflate(R.layout.toast_default, null);
		TextView tvToast = (TextView)toastV.findViewById(R.id.tv_toast_msg);
		tvToast.setText(strTemp);
		m_ToastAlive.setDuration(Toast.LENGTH_SHORT);
		m_ToastAlive.setView(toastV);
		
	}
	
	public void initToastLocate() {
		if (null == m_ToastLocate) {
			m_ToastLocate = new Toast(this);
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View toastV = inflater.inflate(R.layout.toast_default, null);
		// The text view is kept so ShowToastLocate can change the message each time.
		m_TvToastLocate = (TextView)toastV.findViewById(R.id.tv_toast_msg);
		
		m_ToastLocate.setDuration(Toast.LENGTH_SHORT);
		m_ToastLocate.setView(toastV);
	}
	
	/**
	 * Builds one line per area with its count, then the normal and combined totals, and shows them
	 * in a new dialog with only a close button.
	 */
	public void ViewOrderCount(int nOrder, int nCaba) {
		int i, nSize;
		String strData = "";
		ObjGu e;
		nSize = mData.ListGu.size();
		for (i = 0; i < nSize; ++i) {
			e = mData.ListGu.get(i);
			if (null == e) continue;
			
			strData += "[ " + e.m_Name + " ]  :  " + e.m_OrderCnt + "건" + "\n";
		}
		
		String strDlgMsg = strData + "\n -- 총건수 --" + "\n[오더]" + "  :  " + String.valueOf(nOrder)
				+ "건, " + "  [합류]" + "  :  " + String.valueOf(nCaba) + "건";
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View innerView = inflater.inflate( R.layout.popup_app_exit, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this );

		dialog.setTitle("지역별 오더 통계");
		dialog.setIcon(R.drawable.ic_s_report);
		dialog.setMessage(strDlgMsg);
		dialog.setView(innerView);
		dialog.setPositiveButton("닫 기", null);
		dialog.show();
	}
	
	private void UpdateLocate() {
		// Sends the location and asks the server for a fresh order list. The toast quotes the
		// selected radius text in auto mode; manual mode also rebuilds the list locally at once.
		mApp.sendLocate();
		
		mApp.ReCallOrder(true);
		
		String strTitle = m_SpRadius.getSelectedItem().toString();
		String message = null;
		
		if (mData.SaveLocate.m_bAutoCall) {
			message = String.format("모드 : [ 자동콜 ] 변경!\n반경 : [ %s Km ] 설정됨", strTitle);
		} else {
			message = "모드 : [ 수동콜 ] 변경";
			
			ListItemAdd();
		}
		
		ShowToastLocate(message);
	}
	
	private void onCurrentTimeCheck() {
		// 리시버에서 불러지는 시간 비교해서 초를 넘어가면 강제 스크린 호출
    	long Time = Calendar.getInstance().getTimeInMillis();
    	
    	// The first alive message after a reset only stores the time.
    	if (m_CurrentTime == 0) {
    		m_CurrentTime = Time;
    		return;
    	}
    	
    	// More than five minutes after the stored time, the time is stored again, and a paused
    	// screen is brought forward. Stored at 0, a message at 299,000 ms does nothing, and one at
    	// 300,001 ms triggers the check.
    	if (ON_FOCUS_ACTIVITY_TIME < Time - m_CurrentTime) {
    		m_CurrentTime = Time;
    		
    		if (m_bToastView == false) {
    			onActivitySetFocus();
    		}
    	} 
	}
	
	private void onActivitySetFocus() {
		// Reads the package of the top activity and brings this screen forward only when that name
		// contains neither phone-app package name.
		String strPkgName = ( ( ActivityManager )getSystemService( Context.ACTIVITY_SERVICE )).getRunningTasks( 1 ).get( 0 ).topActivity.getPackageName();
    	int nOff1 = strPkgName.indexOf( "com.android.phone" );
    	int nOff2 = strPkgName.indexOf( "com.sec.android.app.dialertab" );
    	if( ( nOff1 == -1 ) && ( nOff2 == -1 ) ) {
    		onEventReceiver(OrderListNew.class);
    	}
	}

	@Override
	public void onRecvAlive(Message msg) {
		ShowToastAlive();
		
		onCurrentTimeCheck();
	}

	@Override
	public void onRecvOrderS(Message msg) {
		ListItemAdd();
	}

	@Override
	public void onRecvOrder(Message msg) {
		ObjOrder e = (ObjOrder)msg.obj;
		if (null == e) return;
		
		// An order already listed is only re-sorted. A new one goes through the single insert, and
		// arg1 equal to 1 keeps it silent.
		if (m_Map.containsKey(e.m_OrderID)) {
			UpdateListItem(false);
		} else {
			boolean bSoundOff = msg.arg1 == 1;
			ListItemAddSingle(e, bSoundOff);				
		}
	}

	@Override
	public void onRecvReOrder(Message msg) {
		// arg1 carries the order id to remove.
		ListItemDelSingle(msg.arg1);
	}

	@Override
	public void onRecvODetailFail(Message msg) {
		// A failed detail request rebuilds the list from the shared order data.
		ListItemAdd();
	}

	@Override
	public void onRecvOrderCount(Message msg) {
		String strResult = GeoDistance.formatNumber(mData.DataOCount.m_Misu) + "원";
        m_BtnRiderMoney.setText(strResult);
	}

	@Override
	public void onRecvOrderDel(Message msg) {
		ListItemDelSingle(msg.arg1);
	}

	@Override
	public void onRecvOrderFail(Message msg) {
		ListItemDelSingle(msg.arg1);
	}

	@Override
	public void onRecvCabaCancel(Message msg) {
		// A positive arg1 picks the first cancel message and anything else picks the second; the
		// list is rebuilt afterwards either way.
		if (msg.arg1 > 0) {
			mApp.ViewAlert(getString(R.string.label_caba_cancel_title),
					getString(R.string.label_caba_cancel_message1),
					Protocol.ALERT_OPTION.NONE
			);
		} else {
			mApp.ViewAlert(getString(R.string.label_caba_cancel_title),
					getString(R.string.label_caba_cancel_message2),
					Protocol.ALERT_OPTION.NONE
			);
		}
		ListItemAdd();
	}

	@Override
	public void onRecvRiderPos(Message msg) {
		// A stay rebuilds the list. A location update may show a one-time provider toast while
		// m_bGPSView is set, plays the GPS sound if enabled, and refreshes the location button and
		// the list, since distances depend on the fix. Mode changes refresh only the button, and a
		// location failure shows an alert with the exit option.
		switch (msg.arg1) {
			case Protocol.GPS_LOCATE_STAY :
				ListItemAdd();
				break;
			case Protocol.GPS_LOCATE_UPDATE :
				if(mData.SaveGPS.m_bGPSView) {
					mData.SaveGPS.m_bGPSView = false;
					
					if (mData.SaveGPS.m_bGPSProvider) {
						MessageHelper.showToast(getBaseContext(), R.string.msg_alert_gps_msg);
					} else {
						MessageHelper.showToast(getBaseContext(), R.string.msg_alert_network_msg);
					}
				}
				if (mApp.m_bSoundGPS) {
					onSoundPlay(5);
				}
		        setLocateState();
		        ListItemAdd();
				break;
			case Protocol.GPS_MODE_UPDATE :
				MessageHelper.showToast(getBaseContext(), R.string.msg_alert_gps_msg);
				if (mApp.m_bSoundGPS) {
					onSoundPlay(5);
				}
		        setLocateState();
				break;
			case Protocol.NETWORK_MODE_UPDATE :
				MessageHelper.showToast(getBaseContext(), R.string.msg_alert_network_msg);
				if (mApp.m_bSoundGPS) {
					onSoundPlay(5);
				}
				setLocateState();
				break;
			case Protocol.GPS_LOCATE_FAIL :
				mApp.ViewAlert("GPS 사용확인",	"해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.",	Protocol.ALERT_OPTION.EXIT);
				break;
		}
	}
	
	public void onUpdateTheme() {
		// Applies the current theme's backgrounds; the filter spinner uses the shape background
		// only in the combined-only view.
		m_BtnRiderMoney.setBackgroundResource(mApp.m_BtnShapeResID);
		m_SpRadius.setBackgroundResource(mApp.m_BtnShapeResID);
		
		m_BtnLocate.setBackgroundResource(mApp.m_BtnBgResID);
		
		if (mData.SaveLocate.m_nViewCall != 2) {
			m_SpOrderView.setBackgroundResource(mApp.m_BtnBgResID);
		} else {
			m_SpOrderView.setBackgroundResource(mApp.m_BtnShapeResID);
		}
	}

}
