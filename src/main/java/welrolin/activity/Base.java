/*
 * Shared base activity for the app's screens: onCreate fetches the AppManager, DataManager and
 * ConfigManager singletons, and every handler and helper below reads them, so nothing here may run
 * before onCreate. Protocol command messages posted to m_hRecvEvent are dispatched by msg.what to
 * onRecv* hooks, most of which are empty so subclasses override only the ones they need. View
 * events such as toasts, notices, alerts, errors and work-off go through onEventMessage from
 * mEventHandler or m_hViewEvent. Cross-screen state lives in AppManager, where onPause and
 * onResume keep m_bPause current and register the foreground activity. The exit paths either
 * return to Loading or end in onBaseKillProcess.
 */
package welrolin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import androidx.fragment.app.FragmentActivity;

import app.net.AppEvent;
import core.net.RequestHub;
import common.helper.DialogHelper;
import common.ui.MessageHelper;
import common.dialog.NoticeDialog;

import welrolin.manager.AppManager;
import welrolin.manager.ConfigManager;
import welrolin.manager.DataManager;
import welrolin.manager.Protocol;
import welrolin.receiver.ActivityReceiver;

@SuppressLint({"HandlerLeak", "NewApi"})
public class Base extends FragmentActivity implements RequestHub {

	private static final String TAG = Base.class.getSimpleName();
	// Notification id shared by onNotification, which cancels any earlier notification with it,
	// and by m_handler_delaynmcancel, which cancels it again after a delay.
	public static int NOTIFY_KEY = 10048;
	// Public request codes for permission and overlay results; none of them is read inside this
	// class.
	public final static int PERMISSIONS_REQUEST_ACCESS_LOCATION = 101;
	public final static int PERMISSIONS_REQUEST_ACTION_CALL = 102;
	public final static int PERMISSIONS_REQUEST_READ_PHONE_STATE = 103;
	public final static int PERMISSIONS_REQUEST_ACCESS_STORE = 104;
	public final static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 105;
	public final static int PERMISSION_REQUEST_READ_PHONE = 109;
	// Fetched lazily in onNotification and refreshed in onResume; m_handler_delaynmcancel
	// dereferences it, and onNotification assigns it before scheduling that handler.
	public NotificationManager m_notimgr = null;
	// At most one notice dialog is kept: onOpenNotice dismisses the previous one before creating
	// another, and the click listener in onEventNoticeMsg dismisses it and sets it back to null.
	public NoticeDialog m_dlg_notice = null;
	// The three manager references stay null until onCreate assigns them.
	public AppManager mApp = null;
	public DataManager mData = null;
	public ConfigManager mConfig = null;
	// Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	// that builds the activity; getMessage and sendMessage both target it, and every message ends
	// in onEventMessage.
	private Handler mEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			onEventMessage(msg);
		}
	};
	// Fired by onNotification with a 3000 ms delay, so a notification posted under NOTIFY_KEY is
	// removed about three seconds later.
	Handler m_handler_delaynmcancel = new Handler()
	{
		public void handleMessage(Message msg)
		{
			m_notimgr.cancel(NOTIFY_KEY);
		}
	};

	// Public entry point that routes into the same onEventMessage as mEventHandler; onDestroy sets
	// the reference to null.
	public Handler m_hViewEvent = new Handler() {
		public void handleMessage(Message msg) {
			onEventMessage(msg);
		}
	};

	// Maps each Protocol command code in msg.what to a single onRecv hook, and codes without a
	// case are dropped. Some pairs share one hook, such as the two area codes and the two rider
	// position codes.
	public Handler m_hRecvEvent = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Protocol.CMD_SUCCESS: onRecvOrderSuccess(msg); break;
				case Protocol.CMD_O_DETAIL: onRecvOrderDetail(msg); break;
				case Protocol.CMD_N_DETAIL: onRecvNoticeDetail(msg); break;
				case Protocol.CMD_ORDERS: onRecvOrderS(msg); break;
				case Protocol.CMD_DONES: onRecvDoneS(msg); break;
				case Protocol.CMD_NOTICES: onRecvNoticeS(msg); break;
				case Protocol.CMD_GUS: onRecvGuS(msg); break;
				case Protocol.CMD_MIDDLE_AREAS:
				case Protocol.CMD_SEARCH_AREAS: onRecvAreaS(msg); break;
				case Protocol.CMD_PRICE_LIST: onRecvRecvPriceS(msg); break;
				case Protocol.CMD_ORDER: onRecvOrder(msg); break;
				case Protocol.CMD_ORDERPRI: onRecvOrderPri(msg); break;
				case Protocol.CMD_NOTICE_MSG: onRecvNoticeMsg(msg); break;
				case Protocol.CMD_LOGINFAIL: onRecvLoginFail(msg); break;
				case Protocol.CMD_ORDEROK: onRecvOrderOK(msg); break;
				case Protocol.CMD_RIDER_CUS_CALL: onRecvRiderCusCall(msg);
					// 이어서 카바 상태 변경 처리
				case Protocol.CMD_CABA_CHANGE: onRecvCabaChange(msg); break;
				case Protocol.CMD_ALIVE: onRecvAlive(msg); break;
				case Protocol.CMD_REPORT: onRecvReport(msg); break;
				case Protocol.CMD_RIDER_INFO: onRecvRiderInfo(msg); break;
				case Protocol.CMD_RSCORE_LIST: onRecvRScoreList(msg); break;
				case Protocol.CMD_WAIT: onRecvWait(msg); break;
				case Protocol.CMD_RIDER_POS:
				case Protocol.CMD_RIDER_POS_NEW: onRecvRiderPos(msg); break;
				case Protocol.CMD_LOGINOK: onRecvLoginOK(msg); break;
				case Protocol.CMD_ORDERDEL: onRecvOrderDel(msg); break;
				case Protocol.CMD_ORDERFAIL: onRecvOrderFail(msg); break;
				case Protocol.CMD_ORDERCANCEL: onRecvOrderCancel(msg); break;
				// Once the accepted count is zero, isAccOrderCheck returns false, so the work-off
				// button in AlertAppExit stops showing its warning toast.
				case Protocol.CMD_ACCEPT_REORDER_R: mData.DataOCount.m_AccCount = 0;
					// 접수 건수 초기화 후 재배차 처리로 이어짐
				case Protocol.CMD_REORDER_R: onRecvReOrder(msg); break;
				case Protocol.CMD_LOCK_MSG: onRecvLockMsg(msg); break;
				case Protocol.CMD_MONEY_ADD: onRecvMoneyAdd(msg); break;
				case Protocol.CMD_MONEY_LIST: onRecvMoneyListS(msg); break;
				case Protocol.CMD_ACCNAME_EDIT: onRecvAccNameEdit(msg); break;
				case Protocol.CMD_ORDER_COUNT: onRecvOrderCount(msg); break;
				case Protocol.CMD_ODETAIL_FAIL: onRecvODetailFail(msg); break;
				case Protocol.CMD_TONGJANG_LIST: onRecvTongjangList(msg); break;
				case Protocol.CMD_ORDER_WAIT_PC: onRecvOrderWaitPC(msg); break;
				case Protocol.CMD_ORDER_DONE_PC: onRecvOrderDonePC(msg); break;
				case Protocol.CMD_BOARD_LIST: onRecvBoardListS(msg); break;
				case Protocol.CMD_BOARD_DETAIL: onRecvBoardDetail(msg); break;
				case Protocol.CMD_BOARD_DETAIL_FAIL: onRecvBoardDetailFail(msg); break;
				case Protocol.CMD_BOARD_ADD: onRecvBoardAdd(msg); break;
				case Protocol.CMD_BOARD_ADD_FAIL: onRecvBoardAddFail(msg); break;
				case Protocol.CMD_BOARD_DELETE: onRecvBoardDelete(msg); break;
				case Protocol.CMD_RIDER_FIELD_CALL: onRecvRiderFieldCall(msg); break;
				case Protocol.CMD_CABA_GUS: onRecvCabaGuS(msg); break;
				case Protocol.CMD_CABA_MIDDLE_AREAS: onRecvCabaAreaS(msg); break;
				case Protocol.CMD_CABA_CANCEL: onRecvCabaCancel(msg); break;
				case Protocol.CMD_CARD_MONEY_LIST: onRecvBankOutList(msg); break;
				case Protocol.CMD_AUTO_UPDATE: onRecvAutoUpdate(msg); break;
			}
		}
	};

	// Builds the exit dialog. The positive button sets m_bAppExit and opens Loading with CLEAR_TOP
	// and SINGLE_TOP, which removes activities stacked above an existing Loading and reuses that
	// instance.
	public void AlertAppExit() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_app_exit, null);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.label_app_exit_title);
		ad.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		ad.setMessage(R.string.label_app_exit_msg);
		ad.setView(view);
		ad.setPositiveButton(R.string.label_app_exit_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//프로그램 종료가 실행되야 함
				mApp.m_bAppExit = true;
				Intent intent = new Intent(Base.this, Loading.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});

		// The work-off button appears only while the rider is working and work-off has not been
		// recorded yet.
		if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
			ad.setNeutralButton(R.string.label_app_exit_btn_work_off_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(isAccOrderCheck()) {	//접수상태가 있음
						MessageHelper.showToast(Base.this, getString(R.string.msg_done_check));
					}else	{	//완료 미갯수가 없음
						//로그아웃과 함께 프로그램 종료가 되야 함
						mApp.m_bAppExit = true;
						// Exit is not completed here. When a CMD_WORKOFF message later reaches
						// onEventMessage, the m_bAppExit flag set just above makes it open Loading
						// and finish.
						mApp.sendCmd(Protocol.CMD_WORKOFF);
					}
				}
			});
		}

		ad.setNegativeButton(R.string.label_app_exit_btn_cancel, null);
		ad.show();
	}

	// Stores the simple name of cls before finishing; for example, finish(DoneList.class) stores
	// "DoneList" in mApp.mNextTabTag.
	public void finish(Class<?> cls) {
		mApp.mNextTabTag = cls.getSimpleName();
		finish();
	}

	public Drawable getDrawable(Context context, int resId) {
		// Uses the Resources.getDrawable(int) overload, which applies no theme.
		return context.getResources().getDrawable(resId);
	}

	public Message getMessage(int cmd) {
		// The Message comes from the pool bound to mEventHandler, so sending it delivers it to
		// onEventMessage.
		return mEventHandler.obtainMessage(cmd);
	}

	public boolean isAccOrderCheck() {
		// True when at least one accepted order is counted: a count of 2 gives true, and 0 gives
		// false.
		return mData.DataOCount.m_AccCount > 0;
	}

	public void onActivityChangeNewTask(Class<?> cls, int javaver) {

		// 같은 화면이 이미 전면에 있으면 다시 띄우지 않음
		if(cls.equals(mApp.getCurrentClass()))	{
			// The same class is launched again only while the app is paused or exiting; otherwise
			// the call does nothing.
			if(!mApp.m_bPause && !mApp.m_bAppExit)	return;
		}

		// Picks the launch method by API level: below 21 it sends a PendingIntent, from 27 up it
		// starts the activity with CLEAR_TOP, and 21 through 26 use a plain startActivity. For
		// example, SDK 26 takes the plain branch and SDK 27 takes the CLEAR_TOP branch.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			Intent intent = new Intent(this, cls);
			PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				// A cancelled PendingIntent is only printed, and no fallback launch is tried.
				e.printStackTrace();
			}
		}else if(android.os.Build.VERSION.SDK_INT > 26) {
			Intent intent = new Intent(this, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else {
			Intent intent = new Intent(this, cls);
			startActivity(intent);
		}
	}

	public void onBaseKillProcess() {
		// Order matters here: the task goes to the background, the service is stopped, this
		// activity finishes, and only then is process termination requested.
		moveTaskToBack(true);
		mApp.doStopService(getBaseContext());
		finish();
		ProcessKill();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = AppManager.getInstance();
		mData = DataManager.getInstance();
		// ConfigManager is the only one of the three singletons that takes a Context.
		mConfig = ConfigManager.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the public handler fields so they no longer refer to this activity's handlers
		// once it is destroyed.
		if (m_hViewEvent != null) {
			m_hViewEvent = null;
		}
		if (m_hRecvEvent != null) {
			m_hRecvEvent = null;
		}
		super.onDestroy();
	}

	// Handles view-level events by msg.what; codes not listed are ignored. It is protected, so a
	// subclass can override it and still call it through super.
	protected void onEventMessage(Message msg) {
		switch (msg.what) {
			case Protocol.VIEW_EVENT_TOAST: {
				try {
					// The toast goes to the activity registered in mApp, which may differ from
					// this one. Any exception, for example from a null msg.obj, is swallowed and
					// no toast is shown.
					MessageHelper.showToast(mApp.mActivity, msg.obj.toString());
				} catch (Exception ex) {
				}
				break;
			}
			case Protocol.VIEW_EVENT_NOTICE:
			case Protocol.VIEW_EVENT_MEMO:
			// All three codes share one handler, which uses msg.what to choose the button label.
			case Protocol.CMD_NOTICE_MSG: {
				onEventNoticeMsg(msg);
				break;
			}

			case Protocol.CMD_WORKOFF: {
				// Acts only after the work-off button in AlertAppExit has set m_bAppExit;
				// otherwise this message changes nothing here.
				if(mApp.m_bAppExit) {
					Intent intent = new Intent(this, Loading.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
				break;
			}

			case Protocol.VIEW_EVENT_ERROR: {
				onError(msg);
				break;
			}

			case Protocol.CMD_ORDERCANCEL: {
				mApp.onSoundPlay(7);
				// msg.obj must be a String, and it becomes the alert body under a fixed title.
				mApp.ViewAlert("배차취소", (String) msg.obj, null);
				break;
			}

			case Protocol.VIEW_EVENT_ALERT: {
				DialogInterface.OnClickListener mCloseAppFinish = null;
				DialogInterface.OnClickListener mAttendAppFinish = null;
				// msg.arg1 holds an ALERT_OPTION ordinal. EXIT gets a listener that tries
				// onChangeExitActivity and kills the process if that returns false. ATTEND gets a
				// listener that finishes the registered activity. Any other option leaves both
				// listeners null.
				if (msg.arg1 == Protocol.ALERT_OPTION.EXIT.ordinal()) {
					mCloseAppFinish = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (!mApp.onChangeExitActivity()) {
								onBaseKillProcess();
							}
						}
					};
				}
				if(msg.arg1 == Protocol.ALERT_OPTION.ATTEND.ordinal()) {
					mAttendAppFinish = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mApp.getActivity().finish();
						}
					};
				}
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.popup_app_exit, null);
                // msg.obj must be a String[] with at least two entries, title first and then body.
                String[] desc = (String[]) msg.obj;
                if (msg.arg1 == Protocol.ALERT_OPTION.EXIT.ordinal()) {
                    DialogHelper.show(mApp.mActivity, desc[0], desc[1], mCloseAppFinish, view);
                } else {
                	DialogHelper.show(mApp.mActivity, desc[0], desc[1], mAttendAppFinish, view);
				}
				break;
			}
		}
	}

	// Brings cls to the front unless it is already the registered activity and the app is neither
	// paused nor exiting. List screens are redirected to MainForm with the matching tab tag.
	public void onEventReceiver(Class<?> cls) {
		if (!mApp.m_bPause && !mApp.m_bAppExit) {
			if (cls == mApp.getActivity().getClass()) {
				return;
			}
		}
		if (cls == OrderListNew.class) {
			mApp.m_next_tab_tag = MainForm.TAG_TAB_ORDER;
			cls = MainForm.class;
		} else if (cls == DoneList.class) {
			mApp.m_next_tab_tag = MainForm.TAG_TAB_DONE;
			cls = MainForm.class;
		} else if (cls == NoticeList.class) {
			mApp.m_next_tab_tag = MainForm.TAG_TAB_NOTICE;
			cls = MainForm.class;
		}
		Intent intent;
		// Only model strings of at least 8 characters are checked. Their first 7 characters are
		// compared case-insensitively with one fixed prefix; a match starts the activity directly
		// as a new task, and every other model, including shorter strings, sends a broadcast to
		// ActivityReceiver carrying cls.
		if (mApp.m_PhoneModel.length() >= 8) {
			String ID = mApp.m_PhoneModel.substring(0, 7);
			if (ID.equalsIgnoreCase("SM-G720")) {
				if (cls != null) {
					intent = new Intent(getBaseContext(), cls);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				intent = new Intent(this, ActivityReceiver.class);
				intent.putExtra(Protocol.TAG_RECEIVER_NEXT, cls);
				sendBroadcast(intent);
			}
		} else {
			intent = new Intent(this, ActivityReceiver.class);
			intent.putExtra(Protocol.TAG_RECEIVER_NEXT, cls);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onReceiveEvent(Message msg, AppEvent event) {}

	// m_OrderColor from 0 to 6 selects a palette, and an even pos takes its first drawable while
	// an odd pos takes its second. For example, color 2 with pos 5 gives selector_item_green2. Any
	// other color value returns 0.
	public int onGetListColor(int pos) {
		int color = 0;
		switch (mApp.m_OrderColor) {
			case 0: {
				color = (pos % 2) == 0 ? R.drawable.selector_item_blue1 : R.drawable.selector_item_blue2;
				break;
			}
			case 1: {
				color = (pos % 2) == 0 ? R.drawable.selector_item_pink1 : R.drawable.selector_item_pink2;
				break;
			}
			case 2: {
				color = (pos % 2) == 0 ? R.drawable.selector_item_green1 : R.drawable.selector_item_green2;
				break;
			}
			case 3: {
				color = (pos % 2) == 0 ? R.drawable.selector_item_gray1 : R.drawable.selector_item_gray2;
				break;
			}
			case 4: {
				color = (pos % 2) == 0 ? R.drawable.selector_item_yellow1 : R.drawable.selector_item_yellow2;
				break;
			}
			case 5: {
				color = (pos % 2) == 0 ? R.drawable.selector_item_purple1 : R.drawable.selector_item_purple2;
				break;
			}
			case 6: {
				color = (pos % 2) == 0 ? R.drawable.selector_item_emerald1 : R.drawable.selector_item_emerald2;
				break;
			}
		}
		return color;
	}

	public void onLoginOK() {
		// Runs its body only while m_bLoginOK is false, and it sets the flag at the end, so later
		// calls do nothing until something clears the flag again.
		if (!mApp.m_bLoginOK) {
			if (mApp.m_bSoundLogin) {
				onSoundPlay(9);
			}

			// When m_nRState is 1, the login's own title and body are shown in an alert with the
			// NONE option.
			if (mData.DataLogin.m_nRState == 1) {
				mApp.ViewAlert(mData.DataLogin.m_Title, mData.DataLogin.m_Body, Protocol.ALERT_OPTION.NONE);
			}

			mApp.sendCmd(Protocol.CMD_MSG_CHECK);
			mApp.m_bLoginOK = true;
		}
	}

	// msg.obj must be a String[] of exactly two entries, title and message; any other length
	// returns without showing anything.
	private void onError(Message msg) {
		try {
			String[] desc = (String[]) msg.obj;
			if (desc.length != 2) {
				return;
			}

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_app_exit, null);

			onSoundPlay(10);

			AlertDialog.Builder ad = new AlertDialog.Builder(mApp.mActivity);

			ad.setIcon(R.drawable.ic_warning);
			ad.setTitle(desc[0]);
			ad.setMessage(desc[1]);
			ad.setView(view);
			ad.setCancelable(true);
			ad.setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The reconnect button and cancelling the dialog both do the same thing: reset
					// the retry count and the error-view flag, then call doReConnect.
					mApp.m_nReConnectedCnt = 0;
					mApp.m_bErrorView = false;
					mApp.doReConnect();
				}
			});
			ad.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!mApp.onChangeExitActivity()) {
						onBaseKillProcess();
					}
				}
			});
			ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mApp.m_nReConnectedCnt = 0;
					mApp.m_bErrorView = false;
					mApp.doReConnect();
				}
			});
			AlertDialog dlg = ad.create();
			dlg.show();
		} catch (Exception ex) {
			// Any exception, such as a null or wrongly typed msg.obj or a failure to build the
			// dialog, goes straight to the exit path.
			if (!mApp.onChangeExitActivity()) {
				onBaseKillProcess();
			}
		}
	}

	private void onEventNoticeMsg(Message msg) {
		String bottom;
		// A VIEW_EVENT_NOTICE is dropped while another notice id is still pending, which means
		// m_NoticeMsgId is non-zero. Memo and notice-message codes are always shown, with a
		// different button label.
		if (msg.what == Protocol.VIEW_EVENT_NOTICE) {
			if (mApp.m_NoticeMsgId != 0) {
				return;
			} else {
				bottom = "읽음";
			}
		} else {
			bottom = "확인";
		}
		if (msg.obj == null) {
			return;
		}
		// Expects exactly three strings: title at index 0, date at index 1 and body at index 2.
		String data[] = (String[]) msg.obj;
		if (data.length != 3) {
			return;
		}
		final int noticeId = msg.arg1;
		// Recording the id before showing the dialog blocks further VIEW_EVENT_NOTICE messages
		// until this notice is clicked.
		mApp.m_NoticeMsgId = noticeId;
		onSoundPlay(7);

		onOpenNotice(this, data[0], data[2], "날짜 : " + data[1], bottom, mApp.m_OrderColor,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // The click sends the notice id back, closes the dialog, and resets the
                        // pending id to 0 so the next notice can be shown.
                        mApp.sendCmd(Protocol.CMD_NOTICE_MSG, noticeId, 0);
						if (m_dlg_notice != null) {
							m_dlg_notice.dismiss();
							m_dlg_notice = null;
						}
                        mApp.m_NoticeMsgId = 0;
					}
				});
	}

	@SuppressLint("NewApi")
	public void onNotification(String group, String title, String msg) {
		// Any earlier notification is cancelled first. Both API branches store the title and
		// message in mApp before starting BaechaService.
		if (m_notimgr == null) {
			m_notimgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		m_notimgr.cancel(Base.NOTIFY_KEY);

		Intent intent = new Intent();
		PendingIntent.getActivity(this, 0, intent, 0);
		if (14 > android.os.Build.VERSION.SDK_INT) {
			mApp.m_window_popup_content = msg;
			mApp.m_window_popup_title = title;
			intent = new Intent(this, BaechaService.class);
			startService(intent);
		} else {
			mApp.m_window_popup_content = msg;
			mApp.m_window_popup_title = title;
			intent = new Intent(this, BaechaService.class);
			startService(intent);
		}

		if (mApp.m_bSoundAutoFail) {
			onSoundPlay(11);
		}
		// Schedules the cancel of NOTIFY_KEY 3000 ms from now.
		m_handler_delaynmcancel.sendEmptyMessageDelayed(0, 3000);
	}

	public void onOpenNotice(Context context, String title, String text, String date, String bottom, int colorIndex,
			 View.OnClickListener listener) {
		// Replaces any existing notice dialog, dismissing it first if it is still on screen.
		if (m_dlg_notice != null) {
			if (m_dlg_notice.isShowing()) {
				m_dlg_notice.dismiss();
			}
			m_dlg_notice = null;
		}

		m_dlg_notice = new NoticeDialog(context, title, text, date, bottom, colorIndex, listener);

		// The dialog can be closed with Back but not by touching outside it.
		m_dlg_notice.setCancelable(true);
		m_dlg_notice.setCanceledOnTouchOutside(false);
		m_dlg_notice.show();
	}

	public void onSoundPlay(int id) {
		// Sounds are played by the service held in mApp. When that service is null, the call only
		// logs an error and no sound plays.
		if (mApp.mService != null) {
			mApp.mService.playSound(id);
		} else {
			Log.e(TAG, "SERVICE - NULL!!!!! ");
		}
	}

	public void onSoundPlayOrder(int id) {
		// Order ids 0 to 3 play sounds 1 to 4 (id + 1). Ids 5, 6 and 7 vibrate for 1000, 2000 and
		// 3000 ms. Id 4 and any other value do nothing.
		switch (id) {
			case 0: {
				onSoundPlay(1);
				break;
			}

			case 1: {
				onSoundPlay(2);
				break;
			}

			case 2: {
				onSoundPlay(3);
				break;
			}

			case 3: {
				onSoundPlay(4);
				break;
			}
			case 5: {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(1000);
				break;
			}

			case 6: {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(2000);
				break;
			}

			case 7: {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(3000);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// m_bPause is set here and cleared in onResume; onActivityChangeNewTask and
		// onEventReceiver read it to decide whether to relaunch a screen.
		mApp.m_bPause = true;
		super.onPause();
	}

	// Default no-op hooks; a subclass overrides the ones for the commands its screen handles.
	public void onRecvAccNameEdit(Message msg) {}
	public void onRecvAlive(Message msg) {}
	public void onRecvAreaS(Message msg) {}
	public void onRecvAutoUpdate(Message msg) {}
	public void onRecvBankOutList(Message msg) {}
	public void onRecvBoardAdd(Message msg) {}
	public void onRecvBoardAddFail(Message msg) {}
	public void onRecvBoardDelete(Message msg) {}
	public void onRecvBoardDetail(Message msg) {}
	public void onRecvBoardDetailFail(Message msg) {}
	public void onRecvBoardListS(Message msg) {}
	public void onRecvCabaAreaS(Message msg) {}
	public void onRecvCabaCancel(Message msg) {}

	// arg1 is an order id and arg2 is its new state. A positive id updates m_State on every
	// matching entry in both ListOrder and ListDone; an id of 0 or less only shows an error toast.
	public void onRecvCabaChange(Message msg) {
		if (msg.arg1 > 0) {
			// State 6 also shows a completion dialog and requests a fresh order count.
			if(msg.arg2 == 6)	{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.popup_app_exit, null);
				DialogHelper.show(this, getString(R.string.label_caba_cancel_title), "카바가 완료되었습니다.", null, view);
				mApp.sendCmd(Protocol.CMD_ORDER_COUNT);
			}
			for (int i = 0; i < mData.ListOrder.size(); i++) {
				DataManager.ObjOrder order = mData.ListOrder.get(i);
				if (order.m_OrderID == msg.arg1) {
					order.m_State = msg.arg2;
				}
			}

			for (int i = 0; i < mData.ListDone.size(); i++) {
				DataManager.ObjOrder order = mData.ListDone.get(i);
				if (order.m_OrderID == msg.arg1) {
					order.m_State = msg.arg2;
				}
			}
		} else {
			MessageHelper.showToast(this, "상태변경오류. 앱을 재접속 해주세요!");
		}
	}
	public void onRecvCabaGuS(Message msg) {}
	public void onRecvDoneS(Message msg) {}
	public void onRecvGuS(Message msg) {}
	public void onRecvLockMsg(Message msg) {}
	public void onRecvLoginFail(Message msg) {}
	public void onRecvLoginOK(Message msg) {}
	public void onRecvMoneyAdd(Message msg) {}
	public void onRecvMoneyListS(Message msg) {}
	public void onRecvNoticeDetail(Message msg) {}
	public void onRecvNoticeMsg(Message msg) {}
	public void onRecvNoticeS(Message msg) {}
	public void onRecvODetailFail(Message msg) {}
	public void onRecvOrder(Message msg) {}
	public void onRecvOrderCancel(Message msg) {}
	public void onRecvOrderCount(Message msg) {}
	public void onRecvOrderDel(Message msg) {}
	public void onRecvOrderDetail(Message msg) {}
	public void onRecvOrderDonePC(Message msg) {}
	public void onRecvOrderFail(Message msg) {}
	public void onRecvOrderOK(Message msg) {}
	public void onRecvOrderPri(Message msg) {}
	public void onRecvOrderS(Message msg) {}
	public void onRecvOrderSuccess(Message msg) {}
	public void onRecvOrderWaitPC(Message msg) {}
	public void onRecvRScoreList(Message msg) {}
	public void onRecvReOrder(Message msg) {}
	public void onRecvRecvPriceS(Message msg) {}
	public void onRecvReport(Message msg) {}
	public void onRecvRiderCusCall(Message msg) {}

	public void onRecvRiderFieldCall(Message msg) {
	}

	public void onRecvRiderInfo(Message msg) {}

	public void onRecvRiderPos(Message msg) {
		// A GPS failure raises an alert with the EXIT option.
		if (msg.arg1 == Protocol.GPS_LOCATE_FAIL) {
			mApp.ViewAlert("GPS 사용확인", "해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.", Protocol.ALERT_OPTION.EXIT);
		}
	}

	public void onRecvTongjangList(Message msg) {}
	public void onRecvWait(Message msg) {}

	@Override
	protected void onResume() {
		mApp.m_bPause = false;
		// Refreshes the notification manager, then registers this activity's class with mApp after
		// super.onResume.
		m_notimgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		super.onResume();
		setActivity(getClass());

		// If the device time is not set automatically, a toast is shown and the whole process is
		// shut down.
		if (!AppManager.isTimeAutomatic(this)) {
			MessageHelper.showToast(this, "시간을 자동설정으로 변경해주세요.");
			onBaseKillProcess();
		}
	}

	public void ProcessKill() {
		// Below API 8 the package is restarted immediately. Otherwise a background thread polls
		// the running processes until this app's process reaches background importance, then
		// restarts the package. If the process is missing from the list, the loop simply polls
		// again.
		if (Build.VERSION.SDK_INT < 8) {
			ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		} else {
			new Thread(new Runnable() {
				public void run() {
					ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
					String currentProcName = getApplicationInfo().processName;
					while (true) {
						List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
						for (ActivityManager.RunningAppProcessInfo proc : procList) {
							if (proc.processName.equals(currentProcName)) {
								if (proc.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
									am.restartPackage(getPackageName());
									return;
								}
								Thread.yield();
								break;
							}
						}
					}
				}
			}, "Process Killer").start();
		}
	}

	public void sendMessage(Message msg) {
		// Delivers the message to onEventMessage through mEventHandler's Looper.
		mEventHandler.sendMessage(msg);
	}

	public void setActivity(Class<?> cls) {
		// Registers this instance and its class with mApp; onResume calls this on every resume.
		mApp.setActivity(this, cls);
	}
}
