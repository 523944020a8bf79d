/*
 * Serves as the shared hub between the order server and the app's screens. Outgoing requests are
 * packed into fixed-layout byte bodies with GeoDistance.writeInt and EUC-KR text slots, and
 * sendData then puts the socket client's header in front of each body. Before login, sendData lets
 * through only the login and auto-update commands. Each incoming frame enters onReceive(byte[]),
 * which reads the command and calls one Recv handler. That handler pulls its body from mSock,
 * updates the shared DataManager lists and OrderCache, and notifies the activity last registered
 * through setActivity by way of its handlers. A successful login starts the heartbeat and GPS
 * timers, and the ReCall methods run an auto-dispatch wait loop on top of RequestQueue.
 */
package welrolin.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.net.AppEvent;
import app.net.SocketClient;
import app.cache.RequestQueue;
import app.cache.OrderCache;
import app.net.NetworkManager;
import core.net.RequestHub;
import app.request.HttpManager;
import common.util.GeoDistance;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import welrolin.activity.Base;
import welrolin.activity.DialogDefault;
import welrolin.activity.DoneList;
import welrolin.activity.Loading;
import welrolin.activity.MainForm;
import welrolin.activity.MainMenu;
import welrolin.activity.NoticeList;
import welrolin.activity.OrderDetail;
import welrolin.activity.OrderDetailCaba;
import welrolin.activity.OrderListNew;
import welrolin.activity.R;
import welrolin.service.BackgroundService;

/**
 * Only one instance is in use, reached through getInstance, and it holds the session state. The
 * Recv handlers change that state and then post events to the registered activity.
 */
public class AppManager {
	static final String TAG = "AppManager";

	/**
	 * Upper bound on silent reconnect attempts in ViewError. Once m_nReConnectedCnt reaches this
	 * value, an error dialog is posted instead of another reconnect.
	 */
	static final int MAX_RECONNECTED_COUNT = 10;

	// 설정 welrolin.server 가 있으면 그 주소의 서버로 접속한다.
	public static final String ServerIP = System.getProperty("welrolin.server", "203.0.113.10");
	/**
	 * TCP port that doConnect pairs with ServerIP.
	 */
	public static final int PORT = 9080;
	/**
	 * Compared with the version word at the start of the login reply. Any mismatch sends the
	 * client down the auto-update path instead of finishing the login.
	 */
	public static final int VERSION = 203;

	/**
	 * Movement threshold for sendGPSPos, in the units distanceMeters returns. A new fix is
	 * reported only when it lies farther than this from the last reported one, unless the server
	 * has set m_bGPSRecvUpdate.
	 */
	public static final int GPS_UPDATE_RADIUS = 20;

	/**
	 * Heartbeat period in milliseconds (8 s). It is used both as the first delay and as the repeat
	 * interval of the CMD_ALIVE task.
	 */
	public static final int TM_ALIVECHECK = 1000 * 8;
	/**
	 * Period in milliseconds (10 s) of the timer task that calls sendGPSPos.
	 */
	public static final int TM_GPSCHECK = 10000;
	/**
	 * Delay in milliseconds before TimerSendReCall sends the next queued re-call request.
	 */
	public static final int TM_SEND_RECALL = 3000;

	public static final String mTMAPApiKey = "YOUR_TMAP_API_KEY";

	/**
	 * Created lazily by getInstance. destroyApp does not reset it, so later getInstance calls
	 * return the same object.
	 */
	public static AppManager g_AppMgr = null;
	/**
	 * The first call builds the instance and runs initApp, so all manager references are wired
	 * before any caller gets the object.
	 */
	public static AppManager getInstance() {
		if (g_AppMgr == null) {
			g_AppMgr = new AppManager();
			g_AppMgr.initApp();
		}
		return g_AppMgr;
	}
	
	/**
	 * 설정 welrolin.server 가 있으면 외부 웹 주소(https://host/path)를 그 서버의 HTTP(8001)
	 * http://server:8001/host/path 로 돌린다. 우리 서버 주소는 그대로 둔다.
	 */
	public static String webUrl(String url) {
		// The URL passes through unchanged when the property is absent or when the URL already
		// points at ServerIP.
		if (System.getProperty("welrolin.server") == null || url.startsWith("http://" + ServerIP + ":"))
			return url;
		return url.replaceFirst("^https?://", "http://" + ServerIP + ":8001/");
	}

	/**
	 * True only when the system AUTO_TIME value is 1. A missing setting reads as the default 0 and
	 * gives false.
	 */
	public static boolean isTimeAutomatic(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
    }

	// Data Manager
	DataManager mData;

	// Request Queue
	RequestQueue mReCall;

	// Order
	OrderCache mOrder;

	// Socket Client
	public SocketClient mSock;

	// Service
	public BackgroundService mService;

	// Timer Task
	Timer mTimer;

	/**
	 * Heartbeat task. It is cancelled and replaced on every startTimer call.
	 */
	TimerTask mTaskAlive;
	/**
	 * Periodic GPS report task, scheduled on the same Timer as mTaskAlive.
	 */
	TimerTask mTaskGPS;

	// Base Activity
	public Base mActivity;

	/**
	 * Screen class last handed to setActivity. doConnect reads it to decide whether an already
	 * open socket needs a fresh login.
	 */
	private Class<?> mCurClass;

	/**
	 * Dialog opened by onOpenAlert. It is kept so that the next call can dismiss it before showing
	 * a new one.
	 */
	private DialogDefault m_dlg_def;

	final int DLG_PROGRESS = 1;

	/**
	 * Target tab stored by onChangeRestartMainActivity when it has to relaunch MainForm. It is
	 * cleared when the tab can be switched in place.
	 */
	public String m_next_tab_tag = "";

	// Notice
	public int m_NoticeMsgId = 0;

	// OrderListNew
	public int m_OrderCount = 0;
	/**
	 * Pending-order counters kept by RecvOrder and DeleteOrderList. An order with m_bCaba == 1
	 * counts toward m_CabaCount and any other order toward m_OrderCount. Both are reset to 0 by a
	 * full CMD_ORDERS list and by work-off.
	 */
	public int m_CabaCount = 0;

	// Sound
	public int m_SoundAutoOrder = 0;
	public int m_SoundSuDongOrder = 0;

	// Setting
	public int m_OrderTextSize = 0;
	public int m_OrderColor = 0;
	public int m_OrderSort = 0;
	public int m_BtnBgResID = 0;
	public int m_BtnShapeResID = 0;
	public int m_MapRadius = 0;
	/**
	 * Local clock minus server clock in seconds, taken in RecvLoginOK. RecvOrderOK subtracts it so
	 * that clock skew is not counted as network delay.
	 */
	public int m_DiffSecond = 0;
	public int m_MapOption = 0;
	public int m_UpdateFailCount = 0;
	public int m_bUpDlgCheck = 0;

	public int m_SpOrder = 0;
	public String m_OrderCancel = "";
	public String m_PhoneNumber = "";
	public String m_PhoneModel = "";

	public String m_SeletTabName = "";

	// Common
	public boolean m_b_PopupCheck = true;
	public boolean m_b_GpsCheck = false;
	public boolean m_bAutoUpdate = false;
	public boolean m_bAppExit = false;
	public boolean m_bReOrderView = false; // 재배차 리스트 화면

	public boolean m_bOutsiderOrder = false; // 외부콜
	public boolean m_bOrderDistanceView = false; // 오더목록 출발지 거리보기OX
	public boolean m_bOrderDMemoView = false; // 오더목록 도착지 거리보기OX
	public boolean m_bOrderOnlyMyCenter = false; // 소속센터 오더만 보기

	/**
	 * Server-side switch for the re-call loop, set from the login reply. ReCallOrderCheck returns
	 * false whenever it is off.
	 */
	public boolean m_bReCallUse = false; // 센터 사용설정
	/**
	 * True from the moment CMD_WAIT is sent until CMD_WAIT_CANCEL is sent. ReCallWaitState uses it
	 * so each of the two commands goes out once per wait period.
	 */
	public boolean m_bWaitState = false;
	/**
	 * Together with m_bReCallStop, this gates the re-call loop: ReCallOrderCheck needs the mode on
	 * and the stop flag off.
	 */
	public boolean m_bReCallMode = false;
	public boolean m_bReCallStop = false;
	public boolean m_bReCallReOrder = false;
	/**
	 * Set when the re-call list needs rebuilding but the current screen is not the order list, or
	 * after a cancel, attendance or fixed-position change.
	 */
	public boolean m_bReCallReSet = false;
	/**
	 * Set by RecvLoginFail. While no login has succeeded, ViewError then returns without
	 * reconnecting or showing an error.
	 */
	public boolean m_bLoginFail = false;

	public boolean m_bLoginOK = false;
	public boolean m_bBoardList = false;
	public boolean m_bThemeUpdate = false;
	public boolean m_bDoneCheck = false;
	/**
	 * While this is 0, RecvOrderSuccess also sets m_bDoneCheck and clears the accepted-order
	 * count.
	 */
	public int m_bDoneCaba = 0;

	public boolean m_bSoundLogin = false;
	public boolean m_bSoundAutoFail = false; // 자동배차 배차실패 음성재생 체크
	public boolean m_bSoundGPS = false; // GPS 연결해제 음성재생 체크
	public boolean m_bScreenChange = true;
	public boolean m_bErrorView = false;

	/**
	 * While true, onChangeNextActivity hands the target to onEventReceiver instead of starting an
	 * activity.
	 */
	public boolean m_bPause = false;

	public boolean m_bGPSGoogleAPI = true;
	public boolean m_bSuccessCheck = false;
	public boolean m_bForegroundCheck = true;

	public boolean m_bOrderDoneAuto = false;

	public boolean m_bSoundNotModel = false;
	
	public String m_str_save_phone_num = "";

	/**
	 * Reconnect attempts since the last successful reconnect login. RecvLoginOK resets it, and
	 * ViewError compares it with MAX_RECONNECTED_COUNT.
	 */
	public int m_nReConnectedCnt = 0;
	/**
	 * Set by doReConnect. RecvLoginOK then only resends the position and the list requests instead
	 * of reloading every session field.
	 */
	public boolean m_bReConnected = false;

	/**
	 * Tab host registered through setTabMain. It lets onChangeRestartMainActivity switch tabs
	 * without relaunching MainForm.
	 */
	private MainForm m_TabMain = null;

	public boolean m_bRecvMemo = false;
	public String m_sMemoTitle = "";
	public String m_sMemoDate = "";
	public String m_sMemoBody = "";

	public String mNextTabTag = "";

	// -------------------------------------------------------------------------
	// WindowPopup
	// -------------------------------------------------------------------------
	public String m_window_popup_title = "";
	public String m_window_popup_content = "";
	public int m_window_popup_count = 0;
	public boolean m_bBackgroundCheck = true;
	/**
	 * Guards CheckAppPackage against running while it or RecvAppPackage is already at work.
	 */
	public boolean m_bCheckAppPackage = false;

	public HttpManager m_http_mgr = null;

	public AppManager() {
	}

	/**
	 * Fetches the shared singletons. This must run before any send or receive method, because
	 * those methods dereference these fields without null checks.
	 */
	public void initApp() {
		mData = DataManager.getInstance();
		mReCall = RequestQueue.getInstance();
		mOrder = OrderCache.getInstance();
		mSock = SocketClient.getInstance();
		m_http_mgr = HttpManager.getInstance();
	}

	/**
	 * Closes the socket and drops the data, queue and cache references. mSock and m_http_mgr keep
	 * their values.
	 */
	public void destroyApp() {
		if (mSock != null)
			mSock.disconnect();

		if (mData != null)
			mData = null;

		if (mReCall != null)
			mReCall = null;

		if (mOrder != null)
			mOrder = null;
	}

	/**
	 * False when initApp has not run yet; otherwise the socket's own connection state.
	 */
	public boolean IsConnected() {
		if (mSock == null)
			return false;
		return mSock.isConnected();
	}

	/**
	 * Does nothing once m_bAppExit is set. With a live socket it only sends the login again, and
	 * only while the Loading screen is current.
	 */
	public void doConnect() {
		if (m_bAppExit)
			return;

		boolean isConnected = mSock.isConnected();
		if (isConnected) {
			if (Loading.class.equals(getCurrentClass())) {
				sendLogin();
			}
			return;
		}

		// The blocking connect runs on a new thread so the caller is not held. Login follows only
		// when connect reports success; on failure nothing more happens here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mSock.connect(ServerIP, PORT)) {
					sendLogin();
				}
			}
		}).start();
	}

	/**
	 * The flag makes the next RecvLoginOK take the short reconnect path.
	 */
	public void doReConnect() {
		m_bReConnected = true;
		doConnect();
	}

	/**
	 * Starts BackgroundService. mService stays null until the service calls setService.
	 */
	public void doStartService(Context context) {
		context.startService(new Intent(context, BackgroundService.class));
	}

	/**
	 * Acts only after a service has registered through setService. The foreground state is dropped
	 * before stopService is called.
	 */
	public void doStopService(Context context) {
		if (mService != null) {
			mService.stopForegroundService();
			context.stopService(new Intent(context, BackgroundService.class));
		}
	}

	/**
	 * The activity is always replaced, while the class field is written only when it differs from
	 * the stored one.
	 */
	public void setActivity(Base activity, Class<?> cls) {
		mActivity = activity;
		if (getCurrentClass() != cls)
			mCurClass = cls;
	}

	public Base getActivity() {
		return mActivity;
	}

	/**
	 * Without a registered activity a bare Message is returned, so callers can still fill it in;
	 * sendMessage then discards it.
	 */
	public Message getMessage(int what) {
		if (mActivity != null) {
			return mActivity.getMessage(what);
		} else {
			return new Message();
		}
	}

	public void sendMessage(Message msg) {
		if (mActivity != null && msg != null) {
			mActivity.sendMessage(msg);
		}
	}

	/**
	 * The body is 28 bytes: id and fee as 4-byte ints, then the reason in EUC-KR cut to 20 bytes.
	 * Any exception, such as a null reason, ends the call with nothing sent.
	 */
	public void sendCencelRequest(int nCancleID, int nFee, String szCancleMsg){

		byte[] packet;
		
		try{
			byte[] temp = szCancleMsg.getBytes("euc-kr");
			packet = new byte[28];

			int [] nOffset = {0};
			GeoDistance.writeInt(packet, nOffset, nCancleID);
			GeoDistance.writeInt(packet, nOffset, nFee);
			System.arraycopy(temp, 0, packet, nOffset[0], Math.min(temp.length, 20));

			sendData(Protocol.CMD_CANCEL_REQUEST, packet);
		}catch(Exception e){

		}
	}

	/**
	 * The body is 108 bytes: two 4-byte ints followed by a 100-byte text slot. A longer text is
	 * cut to 100 bytes, and a shorter one is followed by zero bytes.
	 */
	public void sendCusEval(int id, int pFlag, String str) {

		try {
			byte[] holder = new byte[108];
			int[] offset = { 0 };
			GeoDistance.writeInt(holder, offset, id);
			GeoDistance.writeInt(holder, offset, pFlag);
			byte[] data = str.getBytes("euc-kr");
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 100));
			offset[0] += 100;

			sendData(Protocol.CMD_CUS_EVAL, holder);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is 196 bytes: nine 4-byte ints (36 bytes) followed by two 80-byte EUC-KR slots for
	 * the memo and the customer name (36 + 80 + 80). Any exception, such as a null string, means
	 * nothing is sent.
	 */
	public void sendOrderSuccess(int callID, int getOrderID, int Accept, int AddCost, int Cash, int Card,
								 int CashReceipt, int CardReceipt, int WayPoint, String OptionMemo, String OptionCusName) {

		int[] offset = new int[] { 0 };

		byte[] packet;
		try {
			packet = new byte[196];
			GeoDistance.writeInt(packet, offset, callID);
			GeoDistance.writeInt(packet, offset, getOrderID);
			GeoDistance.writeInt(packet, offset, Accept);
			GeoDistance.writeInt(packet, offset, AddCost);
			GeoDistance.writeInt(packet, offset, Cash);
			GeoDistance.writeInt(packet, offset, Card);
			GeoDistance.writeInt(packet, offset, CashReceipt);
			GeoDistance.writeInt(packet, offset, CardReceipt);
			GeoDistance.writeInt(packet, offset, WayPoint);

			byte[] data = OptionMemo.getBytes("euc-kr");
			System.arraycopy(data, 0, packet, offset[0], Math.min(data.length, 80));
			offset[0] += 80;

			data = OptionCusName.getBytes("euc-kr");
			System.arraycopy(data, 0, packet, offset[0], Math.min(data.length, 80));
			offset[0] += 80;

			sendData(Protocol.CMD_SUCCESS, packet);

		} catch (Exception e) {

		}

	}

	/**
	 * The body is 116 bytes: nine ints (36 bytes) plus one 80-byte slot for the customer name.
	 */
	public void sendOrderCostChange(int callID, int ChargeAdd, int ChargeCash, int ChargeCard, int ChargeReceiptCash,
			int ChargeReceiptCard, int ChargeWaitCash, int ChargeWaitCard, int WayPointCost, String OptionCusName) {
		int[] offset = new int[] { 0 };
		byte[] packet;
		try {
			byte[] data = OptionCusName.getBytes("euc-kr");
			packet = new byte[116];
			GeoDistance.writeInt(packet, offset, callID);
			GeoDistance.writeInt(packet, offset, ChargeAdd);
			GeoDistance.writeInt(packet, offset, ChargeCash);
			GeoDistance.writeInt(packet, offset, ChargeCard);
			GeoDistance.writeInt(packet, offset, ChargeReceiptCash);
			GeoDistance.writeInt(packet, offset, ChargeReceiptCard);
			GeoDistance.writeInt(packet, offset, ChargeWaitCash);
			GeoDistance.writeInt(packet, offset, ChargeWaitCard);
			GeoDistance.writeInt(packet, offset, WayPointCost);
			System.arraycopy(data, 0, packet, offset[0], Math.min(data.length, 80));
			sendData(Protocol.CMD_ORDER_COST_CHANGE, packet);
		} catch (Exception e) {

		}
	}

	/**
	 * The body is 96 bytes: four ints (16 bytes) and four 20-byte text slots for cash, card, date
	 * and time.
	 */
	public void sendOrderCostRequest(int PayType, int CallCoID, int CallID, int INDEX_, String ChargeCash,
			String ChargeCard, String strCreateDate) {
		String transmissionTime = "";

		// "날짜 시간" 형식을 날짜와 시간으로 분리
		try {
			// A value containing a space is split into a date part and a time part. Without a
			// space, dateArr[1] throws, the catch leaves the time empty, and the whole string is
			// sent as the date.
			String[] dateArr = strCreateDate.split(" ");
			strCreateDate = dateArr[0];
			transmissionTime = dateArr[1];
		} catch (Exception e) {
			transmissionTime = "";
		}

		try {
			byte[] cashData = ChargeCash.getBytes("euc-kr");
			byte[] cardData = ChargeCard.getBytes("euc-kr");
			byte[] createDateData = strCreateDate.getBytes("euc-kr");
			byte[] TransmissionTimeData = transmissionTime.getBytes("euc-kr");
			byte[] holder = new byte[96];
			int[] offset = { 0 };
			GeoDistance.writeInt(holder, offset, PayType);
			GeoDistance.writeInt(holder, offset, CallCoID);
			GeoDistance.writeInt(holder, offset, CallID);
			GeoDistance.writeInt(holder, offset, INDEX_);
			System.arraycopy(cashData, 0, holder, offset[0], Math.min(cashData.length, 20));
			offset[0] += 20;
			System.arraycopy(cardData, 0, holder, offset[0], Math.min(cardData.length, 20));
			offset[0] += 20;
			System.arraycopy(createDateData, 0, holder, offset[0], Math.min(createDateData.length, 20));
			offset[0] += 20;
			System.arraycopy(TransmissionTimeData, 0, holder, offset[0], Math.min(TransmissionTimeData.length, 20));
			sendData(Protocol.CMD_COST_REQUEST2, holder);

		} catch (Exception e) {

		}
	}

	/**
	 * The body is 584 bytes: three ints (12 bytes), a 60-byte title slot and a 512-byte body slot.
	 * Longer texts are cut to fit their slot.
	 */
	public void sendBoardAdd(int nCallCoID, int nCenterID, int nCoID, String szTitle, String szBody) {
		try {

			byte[] holder = new byte[584];
			int[] offset = new int[] { 0 };

			GeoDistance.writeInt(holder, offset, nCallCoID);
			GeoDistance.writeInt(holder, offset, nCenterID);
			GeoDistance.writeInt(holder, offset, nCoID);

			byte[] data = szTitle.getBytes("euc-kr");
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 60));
			offset[0] += 60;

			data = szBody.getBytes("euc-kr");
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 512));
			offset[0] += 512;

			sendData(Protocol.CMD_BOARD_ADD, holder);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is 84 bytes: a length word holding 80, followed by two 40-byte name slots.
	 */
	public void sendCaba(String startName, String endName) {
		try {
			int[] offset = { 0 };

			byte[] holder = new byte[80 + 4];
			GeoDistance.writeInt(holder, offset, 80);
			byte[] data = startName.getBytes("euc-kr");
			// At most 39 bytes are copied, so the last byte of each 40-byte slot always stays
			// zero.
			int write = Math.min(data.length, 40 - 1);
			System.arraycopy(data, 0, holder, offset[0], write);
			offset[0] += 40;

			data = endName.getBytes("euc-kr");
			write = Math.min(data.length, 40 - 1);
			System.arraycopy(data, 0, holder, offset[0], write);
			offset[0] += 40;

			sendData(Protocol.CMD_CABA, holder);

		} catch (Exception e) {
		}
	}

	/**
	 * The body is 172 bytes: three ints, then two 80-byte name slots. The id is written before the
	 * index, the reverse of the parameter order.
	 */
	public void sendCaba(String startName, String endName, int index, int id, int type) {
		try {
			byte[] holder = new byte[172];
			int[] offset = { 0 };
			GeoDistance.writeInt(holder, offset, id);
			GeoDistance.writeInt(holder, offset, index);
			GeoDistance.writeInt(holder, offset, type);

			byte[] data = startName.getBytes("euc-kr");
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 80));
			offset[0] += 80;

			data = endName.getBytes("euc-kr");
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 80));
			offset[0] += 80;

			sendData(Protocol.CMD_CABA1, holder);
		} catch (Exception e) {
		}
	}

	/**
	 * The body is 28 bytes: id, index and a 20-byte area-name slot.
	 */
	public void sendSearchArea(int id, int index, String area) {
		byte[] holder = new byte[28];
		try {
			byte[] data = area.getBytes("euc-kr");

			int offset[] = { 0 };
			GeoDistance.writeInt(holder, offset, id);
			GeoDistance.writeInt(holder, offset, index);
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 20));
			sendData(Protocol.CMD_SEARCH_AREAS, holder);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is 20 bytes made of two 10-byte EUC-KR slots, with no ints in front.
	 */
	public void sendSearchPrice(String sMemo, String dMemo) {
		try {
			byte[] holder = new byte[20];
			byte[] data = sMemo.getBytes("euc-kr");
			byte[] data2 = dMemo.getBytes("euc-kr");
			int offset[] = { 0 };
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 10));
			offset[0] += 10;
			System.arraycopy(data2, 0, holder, offset[0], Math.min(data2.length, 10));
			offset[0] += 10;
			sendData(Protocol.CMD_PRICE_LIST, holder);
		} catch (Exception e) {
		}
	}

	/**
	 * The body is three ints (12 bytes). Unlike its neighbours this method has no try block,
	 * because nothing in it is encoded as text.
	 */
	public void sendSearchTongjang(int sch, int y, int m) {
		// 통장조회
		byte[] holder = new byte[12];
		int offset[] = { 0 };
		GeoDistance.writeInt(holder, offset, sch);
		GeoDistance.writeInt(holder, offset, y);
		GeoDistance.writeInt(holder, offset, m);
		sendData(Protocol.CMD_TONGJANG_LIST, holder);
	}

	/**
	 * Unlike the fixed-slot senders, the body length follows the name: a 4-byte byte count, then
	 * the encoded bytes. For example, a name of 6 EUC-KR bytes gives a 10-byte body.
	 */
	public void sendAccName(String accName) {
		byte[] temp = null;
		try {
			temp = accName.getBytes("euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] packet = new byte[4 + temp.length];
		int[] offset = { 0 };
		GeoDistance.writeInt(packet, offset, temp.length);
		System.arraycopy(temp, 0, packet, offset[0], temp.length);

		sendData(Protocol.CMD_ACCNAME_EDIT, packet);
	}

	/**
	 * The body is 44 bytes: the amount as an int and a 40-byte memo slot. If Integer.parseInt
	 * rejects Money, the catch drops the whole request.
	 */
	public void sendMoneyAdd(String Money, String Memo) {
		try {
			byte[] holder = new byte[44];
			byte[] data = Memo.getBytes("euc-kr");
			int offset[] = { 0 };
			GeoDistance.writeInt(holder, offset, Integer.parseInt(Money));
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 40));
			sendData(Protocol.CMD_MONEY_ADD, holder);
		} catch (Exception e) {
		}
	}

	/**
	 * The body is 80 bytes: a 20-byte name slot, a 40-byte account-number slot and a 20-byte slot
	 * for the third text.
	 */
	public void sendAccConfim(String edtName, String edtAcctNumber, String spacctName) {
		byte[] holder = new byte[80];
		int offset[] = { 0 };
		try {
			byte[] data = edtName.getBytes("euc-kr");
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 20));
			offset[0] += 20;

			data = edtAcctNumber.getBytes("euc-kr");
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 40));
			offset[0] += 40;

			data = spacctName.getBytes("euc-kr");
			System.arraycopy(data, 0, holder, offset[0], Math.min(data.length, 20));
			offset[0] += 20;

			sendData(Protocol.CMD_CARD_ACC_INFO_CONFIM, holder);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is 104 bytes: the amount followed by a 100-byte slot holding strPw.
	 */
	public void sendCardMoneyReq(int inputMoney, String strPw) {

		byte[] packet;
		try {
			packet = new byte[104];
			int[] offset = { 0 };
			GeoDistance.writeInt(packet, offset, inputMoney);
			byte[] data = strPw.getBytes("euc-kr");
			System.arraycopy(data, 0, packet, offset[0], Math.min(data.length, 100));
			offset[0] += 100;
			sendData(Protocol.CMD_CARD_MONEY_REQ, packet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The 40-byte login body holds the phone number from byte 0, the model from byte 19, and a bit
	 * set in byte 39. sendData lets this command through before login.
	 */
	public void sendLogin() {
		try {
			byte[] data;
			byte[] temp = new byte[40];

			data = m_PhoneNumber.getBytes("euc-kr");
			System.arraycopy(data, 0, temp, 0, Math.min(data.length, 20));

			data = m_PhoneModel.getBytes("euc-kr");
			// The model slot starts at byte 19, so it overlaps the last byte of the 20-byte number
			// slot and ends at byte 38, leaving byte 39 free.
			System.arraycopy(data, 0, temp, 19, Math.min(data.length, 20));

			// Byte 39 gets one bit per group of installed package names: 0x04, 0x08, 0x10, 0x20
			// (shared by three names) and 0x40. For example, a list holding only the first and the
			// last name yields 0x44. The byte stays zero when the list is null.
			if (mData.ListPackageApps != null) {
                byte result = 0;
                result |= mData.ListPackageApps.contains("com.jway.callmaner.activity") ? (byte) 0x04 : 0x00;
                result |= mData.ListPackageApps.contains("com.kakao.wheel.driver") ? (byte) 0x08 : 0x00;
                result |= mData.ListPackageApps.contains("com.threecall.tmobile") ? (byte) 0x10 : 0x00;
                result |= mData.ListPackageApps.contains("com.logisoft.Logi4") ? (byte) 0x20 : 0x00;
                result |= mData.ListPackageApps.contains("com.logisoft.Logi5") ? (byte) 0x20 : 0x00;
                result |= mData.ListPackageApps.contains("com.logisoft.Logi6") ? (byte) 0x20 : 0x00;

                result |= mData.ListPackageApps.contains("com.callmart.ADriver") ? (byte) 0x40 : 0x00;
                temp[39] = result;
            }

			sendData(Protocol.CMD_LOGIN_NEW, temp); // 로그인 C/S 코드 : 21

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void sendAlive() {
		sendCmd(Protocol.CMD_ALIVE); // 생존신고
	}

	/**
	 * Reports only when GPS is active and in use, and only when the latest fix is farther than
	 * GPS_UPDATE_RADIUS from the last sent one or the server has set m_bGPSRecvUpdate.
	 */
	public void sendGPSPos() {
		if (mData.SaveGPS.m_bGPSState && mData.SaveLocate.m_bGPSUse) {
			if (((GeoDistance.distanceMeters(mData.SaveGPS.m_Longitude, mData.SaveGPS.m_Latitude, mData.SaveGPS.m_TempLongitude,
							mData.SaveGPS.m_TempLatitude)) > AppManager.GPS_UPDATE_RADIUS) || mData.SaveGPS.m_bGPSRecvUpdate) {

				// get provider
				int nCheckProvider = onCheckLocation();

				mData.SaveGPS.m_bGPSSend = false;
				// The latest fix becomes the last sent fix, so the next distance check measures
				// from this point.
				mData.SaveGPS.m_Longitude = mData.SaveGPS.m_TempLongitude;
				mData.SaveGPS.m_Latitude = mData.SaveGPS.m_TempLatitude;
				// Coordinates are sent as integer offsets from longitude 125 and latitude 33,
				// scaled by 1,000,000. For example, longitude 127.5 and latitude 37.25 become
				// 2,500,000 and 4,250,000.
				mData.SaveLocate.m_X = (int) ((mData.SaveGPS.m_Longitude - 125) * 1000000);
				mData.SaveLocate.m_Y = (int) ((mData.SaveGPS.m_Latitude - 33) * 1000000);
				// The third word is the provider bit set built by onCheckLocation.
				sendCmd(Protocol.CMD_RIDER_POS_NEW, mData.SaveLocate.m_X, mData.SaveLocate.m_Y, nCheckProvider);
			}
		}
	}

	/**
	 * Sets bit 0x01 for the GPS provider and 0x02 for the network provider, so both available
	 * gives 3 and neither gives 0.
	 */
	private int onCheckLocation() {

		boolean isGPS = mData.SaveGPS.m_bGPSProvider;
		boolean isNet = mData.SaveGPS.m_bNetworkProvider;

		int nRet = 0x00;

		nRet |= (isGPS) ? 0x01 : 0x00;
		nRet |= (isNet) ? 0x02 : 0x00;

		return nRet;
	}

	/**
	 * Replaces the GPS-derived position with a fixed point and turns GPS use off. sendGPSPos
	 * therefore stops reporting until m_bGPSUse is set again. Auto-call is switched off and the
	 * re-call list marked for rebuilding.
	 */
	public void setRiderPosByOrderDonPos(int locatex, int locatey, int locate, int locate2, String locateName) {

		mData.SaveLocate.m_X = locatex;
		mData.SaveLocate.m_Y = locatey;
		mData.SaveLocate.m_LocateName = locateName;
		mData.SaveLocate.m_bGPSUse = false;
		mData.SaveLocate.m_Locate = locate;
		mData.SaveLocate.m_Locate2 = locate2;

		// This is sent before m_bAutoCall is cleared, so the server still receives the auto-call
		// flag as it was before the change.
		sendLocate();

		// 배차리스트 자동 갱신
		m_bReCallReSet = true;
		m_bReCallMode = false;
		m_bReCallReOrder = false;
		mData.SaveLocate.m_bAutoCall = false;
	}

	/**
	 * The body is eight ints (32 bytes), and the first and the last are always 0. The seventh word
	 * is 0 when m_nViewCall is 2 and 1 for any other value.
	 */
	public void sendLocate() {
		int offset[] = { 0 };
		byte[] holder = new byte[32];
		GeoDistance.writeInt(holder, offset, 0);
		GeoDistance.writeInt(holder, offset, mData.SaveLocate.m_X);
		GeoDistance.writeInt(holder, offset, mData.SaveLocate.m_Y);
		GeoDistance.writeInt(holder, offset, mData.SaveLocate.m_SuDongRadius);
		GeoDistance.writeInt(holder, offset, mData.SaveLocate.m_AutoRadius);
		GeoDistance.writeInt(holder, offset, (mData.SaveLocate.m_bAutoCall ? 1 : 0));
		GeoDistance.writeInt(holder, offset, (mData.SaveLocate.m_nViewCall == 2) ? 0 : 1);
		GeoDistance.writeInt(holder, offset, 0);
		sendData(Protocol.CMD_LOCATE, holder);
	}

	public Class<?> getCurrentClass() {
		return mCurClass;
	}

	/**
	 * Does nothing when no service has registered.
	 */
	public void sendNowGpsCheck() {
		if (mService != null)
			mService.lookupAddress();
	}

	/**
	 * Before login, only CMD_LOGIN_NEW and CMD_AUTO_UPDATE pass. Anything else is logged and
	 * returns false without touching the socket. A null or empty body sends the bare header;
	 * otherwise header and body are copied into one buffer and sent in a single call.
	 */
	public boolean sendData(int cmd, byte[] data) {
		boolean bRet = false;

		if ((cmd == Protocol.CMD_LOGIN_NEW || cmd == Protocol.CMD_AUTO_UPDATE) || mData.DataLogin.m_bLogin) {
			int dataSize = (data == null ? 0 : data.length);
			// 헤더 생성
			byte[] header = mSock.buildPacket(cmd);

			// 전송
			if (dataSize == 0) {
				bRet = mSock.send(header);
			} else {
				// 헤더와 데이터 결합
				byte[] packet = new byte[header.length + dataSize];
				System.arraycopy(header, 0, packet, 0, header.length);
				System.arraycopy(data, 0, packet, header.length, dataSize);

				bRet = mSock.send(packet);
			}
			Log.i(TAG, "snedData :: CMD = " + cmd + ", Len = " + dataSize);
		} else {
			Log.e("QTECTEST", "Protocol = " + cmd);
		}

		return bRet;
	}

	/**
	 * With no arguments only the header is sent. Otherwise each int takes 4 bytes, so sendCmd(cmd,
	 * a, b) sends an 8-byte body.
	 */
	public boolean sendCmd(int cmd, int... para) {
		if (para.length == 0)
			return sendData(cmd, null);

		byte[] packet = new byte[para.length * 4];
		int[] offset = { 0 };
		for (int i : para)
			GeoDistance.writeInt(packet, offset, i);
		return sendData(cmd, packet);
	}

	public void onEventReceiver(Class<?> cls) {
		if (mActivity != null) {
			mActivity.onEventReceiver(cls);
		}
	}

	/**
	 * Needs a registered activity, because getActivity() is dereferenced. Returns false when cls
	 * is null or is already the current screen. While paused, the target goes to onEventReceiver;
	 * the current screen stays open in both branches.
	 */
	public boolean onChangeNextActivity(Class<?> cls) {
		if (cls != getActivity().getClass() && cls != null) {

			if (m_bPause) {
				onEventReceiver(cls);
			} else {
				Intent i = new Intent(getActivity(), cls);
				getActivity().startActivity(i);
			}
			return true;
		}
		return false;
	}

	/**
	 * Starts cls and finishes the caller, so the back stack does not keep the screen being left.
	 */
	public boolean onChangeActivity(Class<?> cls) {
		if (cls != getActivity().getClass() && cls != null) {
			Intent i = new Intent(getActivity(), cls);
			getActivity().startActivity(i);
			getActivity().finish();
			return true;
		}
		return false;
	}

	/**
	 * With clear-top and single-top, an existing cls instance is reused and every activity above
	 * it is closed. The caller is finished as well.
	 */
	public boolean onChangeClearActivity(Class<?> cls) {
		if (cls != getActivity().getClass() && cls != null) {
			Intent i = new Intent(getActivity(), cls);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getActivity().startActivity(i);
			getActivity().finish();
			return true;
		}
		return false;
	}

	/**
	 * From any screen except Loading, brings Loading to the top with clear-top and finishes the
	 * caller. On Loading it returns false and does nothing.
	 */
	public boolean onChangeRestartActivity() {
		Class<?> cls = getActivity().getClass();
		if (Loading.class == cls)
			return false;
		Intent intent = new Intent(getActivity(), Loading.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getActivity().startActivity(intent);
		getActivity().finish();
		return true;
	}

	/**
	 * A non-empty tag that differs from m_SeletTabName switches tabs: in place when a tab host is
	 * set and one of the four tab pages is current, otherwise by relaunching MainForm. An empty or
	 * unchanged tag only finishes a current screen that is not a tab page. Returns whether
	 * anything was done.
	 */
	public boolean onChangeRestartMainActivity(String tab_tag) {

		boolean bRet = false;

		if (!tab_tag.equals("") && !m_SeletTabName.equals(tab_tag)) {
			m_next_tab_tag = tab_tag;
			if( (m_TabMain != null ) && (getActivity().getClass() == OrderListNew.class || getActivity().getClass() == DoneList.class
					|| getActivity().getClass() == NoticeList.class || getActivity().getClass() == MainMenu.class) )
			{
				m_TabMain.onSetTabChanged(m_next_tab_tag);
				m_next_tab_tag = "";
				bRet = true;
			}
			else
			{
				Intent intent = new Intent(getActivity(), MainForm.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity().startActivity(intent);
				// Loading is not finished here, while any other caller is.
				if(getActivity().getClass() != Loading.class){
					getActivity().finish();
				}
				bRet = true;
			}
		} else {
			if (getActivity().getClass() != OrderListNew.class && getActivity().getClass() != DoneList.class
					&& getActivity().getClass() != NoticeList.class && getActivity().getClass() != MainMenu.class) {
				getActivity().finish();
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Works like onChangeRestartActivity but first sets m_bAppExit, after which doConnect refuses
	 * to connect.
	 */
	public boolean onChangeExitActivity() {
		Class<?> cls = getActivity().getClass();
		if (Loading.class == cls)
			return false;
		m_bAppExit = true;
		Intent intent = new Intent(getActivity(), Loading.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getActivity().startActivity(intent);
		getActivity().finish();
		return true;
	}

	public void onActivityChangeNewTask(Class<?> cls, int what) {
		if (mActivity != null) {
			mActivity.onActivityChangeNewTask(cls, what);
		}
	}

	/**
	 * Runs only when the registered activity implements RequestHub. msg.what must be a valid
	 * AppEvent ordinal, or the array lookup throws.
	 */
	public void onReceive(Message msg) {
		if (mActivity instanceof RequestHub) {
			AppEvent evt = AppEvent.values()[msg.what];
			mActivity.onReceiveEvent(msg, evt);
		}
	}

	/**
	 * Only the first 8 bytes of BS are read: a size word, which is unused here, and the command.
	 * Each handler then pulls its own body from mSock with readData in field order, reading even
	 * the fields it ignores so later reads stay aligned. Unknown commands are only logged.
	 */
	public void onReceive(byte[] BS) {

		int[] offset = { 0 };
		int size = GeoDistance.readInt(BS, offset);
		int CMD = GeoDistance.readInt(BS, offset);

		Log("RecvCmd", "-----------CMD=" + CMD + "-----------");

		switch (CMD) {
		case Protocol.CMD_RIDER_POS:
		case Protocol.CMD_RIDER_POS_NEW:
			RecvRiderPos(CMD);
			break;

		case Protocol.CMD_ORDER:
			RecvOrder(true, false, CMD);
			break;
		case Protocol.CMD_REORDER_R:
		case Protocol.CMD_ACCEPT_REORDER_R:
			RecvReOrder(CMD);
			break;
		case Protocol.CMD_ATTEND:
			RecvAttend(CMD);
			break;
		case Protocol.CMD_WAIT_CANCEL: // 수동(대기중단)
			RecvWaitCancel(CMD);
			break;
		case Protocol.CMD_WAIT: // 수동(대기중접수)
			RecvWait(CMD);
			break;
		case Protocol.CMD_ORDERS:
		case Protocol.CMD_DONES:
			RecvOrderS(CMD);
			break;

		case Protocol.CMD_ORDERCANCEL:
			RecvOrderCancel(CMD);
			break;
		case Protocol.CMD_WORKOFF:
			RecvWorkOff(CMD);
			break;

		case Protocol.CMD_AUTO_ORDERFAIL:
			RecvAutoOrderFail(CMD);
			break;

		case Protocol.CMD_ORDERFAIL:
			RecvOrderFail(CMD);
			break;
		case Protocol.CMD_ORDERPRI:
		case Protocol.CMD_ORDEROK:
			RecvOrderOK(CMD);
			break;
		case Protocol.CMD_SUCCESS:
			RecvOrderSuccess(CMD);
			break;

		case Protocol.CMD_ORDERDEL:
			RecvOrderDel(CMD);
			break;
		case Protocol.CMD_ORDER_COUNT:
			RecvOrderCount(CMD);
			break;
		case Protocol.CMD_ODETAIL_FAIL:
			RecvODetailFail(CMD);
			break;
		case Protocol.CMD_SERVER_COUNTING:
			RecvServerCounting(CMD);
			break;
		case Protocol.CMD_STOP_COID_LIST:
			RecvStopCoListS(CMD);
			break;

		case Protocol.CMD_BOARD_LIST: // 공지사항 리스트
			RecvBoardListS(CMD);
			break;
		case Protocol.CMD_BOARD_DETAIL: // 공지사항 상세보기
			RecvBoardDetail(CMD);
			break;
		case Protocol.CMD_BOARD_DETAIL_FAIL: // 공지사항 상세보기 에러
			RecvBoardDetailFail(CMD);
			break;

		case Protocol.CMD_BOARD_ADD: // 공지사항 등록
			RecvBoardAdd(CMD);
			break;
		case Protocol.CMD_BOARD_ADD_FAIL: // 공지사항 등록실패
			RecvBoardAddFail(CMD);
			break;
		case Protocol.CMD_BOARD_DELETE: // 공지사항 삭제
			RecvBoardDelete(CMD);
			break;

		case Protocol.CMD_CABA_CHANGE:
			RecvCabaChange(CMD);
			break;
		case Protocol.CMD_CABA_CANCEL:
			RecvCabaCancel(CMD);
			break;

		case Protocol.CMD_NOTICES:
			RecvNoticeS(CMD);
			break;
		case Protocol.CMD_NOTICE_MSG:
			RecvNoticeMsg(CMD);
			break;
		case Protocol.CMD_N_DETAIL:
			RecvNoticeDetail(CMD);
			break;

		case Protocol.CMD_GUS:
			RecvGuS(CMD);
			break;
		case Protocol.CMD_CABA_GUS:
			RecvCabaGuS(CMD);
			break;
		case Protocol.CMD_MIDDLE_AREAS: // 상세지역
		case Protocol.CMD_SEARCH_AREAS:
			RecvAreaS(CMD);
			break;
		case Protocol.CMD_CABA_MIDDLE_AREAS:
			RecvCabaAreaS(CMD);
			break;
		case Protocol.CMD_PRICE_LIST: // 요금조회
			RecvPriceS(CMD);
			break;
		case Protocol.CMD_TONGJANG_LIST: // 통장 리스트
			RecvTongjangListS(CMD);
			break;
		case Protocol.CMD_REPORT: // 운행 현황
			RecvReport(CMD);
			break;
		case Protocol.CMD_MONEY_LIST: // 배차 추가금
			RecvMoneyListS(CMD);
			break;
		case Protocol.CMD_MONEY_ADD: // 추가금 등록
			RecvMoneyAdd(CMD);
			break;
		case Protocol.CMD_ALIVE:
			RecvAlive(CMD);
			break;
		case Protocol.CMD_CANCEL_TYPE:
			RecvCancelType(CMD);
			break;
		case Protocol.CMD_CANCEL_REQUEST:
			RecvCancelRequest(CMD);
			break;
		case Protocol.CMD_GET_APP_PACKAGE:
			RecvAppPackage(CMD);
			break;
		case Protocol.CMD_LOGINFAIL:
			RecvLoginFail(CMD);
			break;
		case Protocol.CMD_RIDER_FIELD_CALL:
			RecvRiderFieldCall(CMD);
			break;
		case Protocol.CMD_LOGINOK:
			RecvLoginOK(CMD);
			break;
		case Protocol.CMD_MEMO:
			RecvMemo(CMD);
			break;
		case Protocol.CMD_ORDER_DONE_PC:
			RecvOrderDonePC(CMD);
			break;
		case Protocol.CMD_ORDER_WAIT_PC:
			RecvOrderWaitPC(CMD);
			break;
		case Protocol.CMD_O_DETAIL:
			RecvOrderDetail(CMD);
			break;
		case Protocol.CMD_RIDER_INFO:
			RecvRiderInfo(CMD);
			break;
		case Protocol.CMD_RSCORE_LIST:
			RecvRScoreListS(CMD);
			break;
		case Protocol.CMD_RIDER_CUS_CALL:
			RecvRiderCusCall(CMD);
			break;
		case Protocol.CMD_ORDER_WAIT_REQ:
			RecvOrderWaitReq(CMD);
			break;
		case Protocol.CMD_LOCK_MSG:
			RecvLockMsg(CMD);
			break;
		case Protocol.CMD_ACCNAME_EDIT:
			RecvAccNameEdit(CMD);
			break;
		case Protocol.CMD_CARD_ACC_INFO_GET:
			RecvAccInfoGet(CMD);
			break;
		case Protocol.CMD_CARD_ACC_INFO_CONFIM:
		case Protocol.CMD_CARD_MONEY_REQ:
			RecvAccResult(CMD);
			break;
		case Protocol.CMD_CARD_MONEY_LIST:
			RecvBankOutList(CMD);
			break;

		case Protocol.CMD_COST_REQUEST:
		case Protocol.CMD_COST_ADD:
			RecvCostRequest(CMD);
			break;

		case Protocol.CMD_MILEAGE_CHECK:
			RecvMileageCheck(CMD);
			break;

		case Protocol.CMD_ORDER_COST_CHANGE:
			RecvOrderCostChange(CMD);
			break;

		case Protocol.CMD_COST_REQUEST2:
			RecvCostRequest2(CMD);
			break;
		case Protocol.CMD_CUPON_UPDATE:
			RecvCuponUpdate(CMD);
			break;

		case Protocol.CMD_ADMIN_MESSAGE:
			RecvAdminMessage();
			break;

		default:
			RecvError(CMD);
			break;
		}
	}

	/**
	 * The body is a count word followed by that many price records. The list is cleared first, so
	 * a count of 0 leaves it empty.
	 */
	private void RecvPriceS(int what) {
		mData.ListPrice.clear();
		byte[] headData = mSock.readData(4);
		int size = GeoDistance.readIntAt(headData, 0);
		for (int i = 0; i < size; i++)
			RecvPrice();
		SendRecvEvent(what);
	}

	/**
	 * Each record is 12 bytes (price and two text lengths), followed by the two texts at those
	 * lengths.
	 */
	private void RecvPrice() {
		byte[] data = mSock.readData(4 + 4 + 4);
		int[] offset = { 0 };
		int price = GeoDistance.readInt(data, offset);
		int sMemoSize = GeoDistance.readInt(data, offset);
		int dMemoSize = GeoDistance.readInt(data, offset);

		byte[] sMemoData = mSock.readData(sMemoSize);
		byte[] dMemoData = mSock.readData(dMemoSize);
		DataManager.ObjPrice obj = new DataManager.ObjPrice();
		obj.m_Price = price;
		obj.m_SMemo = GeoDistance.decodeText(sMemoData);
		obj.m_DMemo = GeoDistance.decodeText(dMemoData);
		mData.ListPrice.add(obj);
	}

	/**
	 * The 12-byte head holds a close flag and two lengths, followed by title and message. A close
	 * flag above 0 turns the alert into one with the EXIT option. Sound 9 plays first when an
	 * activity is registered.
	 */
	public void RecvAdminMessage() {
		byte[] data = mSock.readData(4 + 4 + 4);
		int[] offset = { 0 };
		int closeSystem = GeoDistance.readInt(data, offset);
		int TitleLen = GeoDistance.readInt(data, offset);
		int MsgLen = GeoDistance.readInt(data, offset);

		byte[] dataTitle = mSock.readData(TitleLen);
		byte[] dataMsg = mSock.readData(MsgLen);

		boolean bExit = (closeSystem > 0);
		String Title = GeoDistance.decodeText(dataTitle);
		String Message = GeoDistance.decodeText(dataMsg);

		if (mActivity != null)
			mActivity.onSoundPlay(9);

		ViewAlert(Title, Message, (bExit ? Protocol.ALERT_OPTION.EXIT : Protocol.ALERT_OPTION.NONE));
	}

	public void RecvAlive(int what) {
		SendRecvEvent(what);
	}

	/**
	 * The head is 20 bytes. The option block of optionLen bytes is read and discarded to keep the
	 * stream aligned. The order leaves ListOrder only when the result code is 6.
	 */
	public void RecvOrderSuccess(int what) {
		byte[] headData = mSock.readData(4 * 5); // 20
		int[] offset = { 0 };
		int getOrderID = GeoDistance.readInt(headData, offset); // 4
		int nCanceledResult = GeoDistance.readInt(headData, offset); // 4
		int nRemainCount = GeoDistance.readInt(headData, offset); // 4
		int tempCashReceipt = GeoDistance.readInt(headData, offset); // 4

		int optionLen = GeoDistance.readInt(headData, offset); // 4

		mSock.readData(optionLen);

		// 오더완료 되었습니다.
		ViewToast(mActivity.getString(R.string.label_order_success));

		if (m_bDoneCaba == 0) {
			m_bDoneCheck = true;
			mData.DataOCount.m_AccCount = 0;
		}

		for (DataManager.ObjOrder obj : mData.ListOrder) {
			if (obj.m_OrderID == getOrderID && nCanceledResult == 6) {
				// Breaking right after the removal stops the for-each before its iterator moves
				// over the changed list.
				mData.ListOrder.remove(obj);
				break;
			}
		}

		Message msg = getMessage(what);
		sendMessage(msg);

		// An active auto-call is switched off and the new state sent at once; m_bOrderDoneAuto
		// records that completion turned it off.
		if (mData.SaveLocate.m_bAutoCall) {
			mData.SaveLocate.m_bAutoCall = false;
			m_bOrderDoneAuto = true;
			sendLocate();
		}

		mData.onDataODeatilClear();
	}

	/**
	 * The body is 8 bytes. The order is removed from the pending list when DeleteOrderList allows
	 * it, and marked done in the re-call queue in every case.
	 */
	public void RecvOrderDel(int what) {
		byte[] headData = mSock.readData(4 * 2);
		int[] offset = { 0 };
		int orderID = GeoDistance.readInt(headData, offset);
		int failMsg = GeoDistance.readInt(headData, offset);
		DeleteOrderList(orderID, failMsg, what);
		ReCallOrderDelete(orderID);
	}

	/**
	 * Only orders still pending in the cache are handled. An order whose caller number equals this
	 * phone's number is removed only for fail code 7; code 3, for example, leaves it listed.
	 * Counters drop and the event fires only if the list really held the object.
	 */
	public void DeleteOrderList(int nOrderID, int nFailMsg, int what) {
		if (mOrder.isPending(nOrderID)) {
			DataManager.ObjOrder obj = mOrder.getOrder(nOrderID);
			if (obj != null) {
				// 내 전화번호로 접수된 오더는 실패코드 7일 때만 삭제
				if (!obj.m_CallNum.equals(m_PhoneNumber) || nFailMsg == 7) {
					mOrder.markCompleted(nOrderID);
					// Takes the same list lock as ReCallOrderAdd, which walks this list.
					synchronized (mData.ListOrder) {
						if (mData.ListOrder.remove(obj)) {
							if (obj.m_bCaba == 1) {
								m_CabaCount--;
							} else {
								m_OrderCount--;
							}
							SendRecvEvent(what, nOrderID);
						}
					}
				}
			}
		}
	}

	/**
	 * The body is 8 bytes: order id and penalty. The order is taken out of the done list and
	 * remembered as deleted. Counts are then requested again and the re-call count restarted for
	 * that id. A penalty above 0 picks the penalty toast.
	 */
	public void RecvOrderCancel(int what) {
		byte[] headData = mSock.readData(4 + 4);
		int[] offset = { 0 };
		int nLocalOrderID = GeoDistance.readInt(headData, offset);
		int nCancelPenalty = GeoDistance.readInt(headData, offset);

		int size = mData.ListDone.size();
		for (int i = 0; i < size; i++) {
			DataManager.ObjOrder obj = mData.ListDone.elementAt(i);
			if (obj.m_OrderID == nLocalOrderID) {
				// break follows the removal by index, so the cached size is never used after the
				// list has shrunk.
				mData.ListDone.removeElementAt(i);

				addDelOrder(nLocalOrderID);
				break;
			}
		}

		// After a cancel, the server is asked for fresh order counts.
		sendCmd(Protocol.CMD_ORDER_COUNT);
		
		// 취소가 되면 재배차 리스트에서 재배차 카운트 다시 시작
		if (ReCallOrderCheck())
			ReCallOrderUpdate(nLocalOrderID, true);
		
		mData.DataOCount.m_AccCount = 0;

		if (nCancelPenalty > 0) {
			ViewToast(mActivity.getString(R.string.label_order_cancel_fenalty));
		} else {
			ViewToast(mActivity.getString(R.string.label_order_cancel));
		}

		m_bReCallReSet = true;
		SendRecvEvent(what, nLocalOrderID);
	}

	/**
	 * Ignored while the re-order view is open. A key already present is not written again; key and
	 * value are both the order id.
	 */
	public void addDelOrder(int key){
		if(m_bReOrderView)
			return;

		if(!isDelOrder(key))
			mData.MapDelOrder.put(key, key);
	}

	/**
	 * Always false while the re-order view is open, whatever the map holds.
	 */
	public boolean isDelOrder(int key){
		if(m_bReOrderView){
			return false;
		}else{
			return mData.MapDelOrder.containsKey(key);
		}
	}

	/**
	 * Clears every pending order and both counters. Because m_bWorkOff is now set, RecvOrder drops
	 * incoming pending orders and ReCallOrderCheck returns false.
	 */
	public void RecvWorkOff(int what) {
		mOrder.clear();
		mData.ListOrder.clear();
		mData.DataLogin.m_bWork = true; // 출근상태
		mData.DataLogin.m_bWorkOff = true; // 퇴근상태
		m_OrderCount = 0;
		m_CabaCount = 0;
		Log("RecvWorkOff", "--------------- Attend ---------------");
		Message msg = getMessage(what);
		sendMessage(msg);
	}

	/**
	 * The 12-byte body holds id, re-order points and a time value that is read but not used. The
	 * order is removed and marked deleted, and the points are shown in a toast. Re-call mode is
	 * switched on and the order tab brought up before the order's re-call count restarts.
	 */
	public void RecvReOrder(int what) {
		byte[] headData = mSock.readData(4 + 4 + 4);
		int[] offset = { 0 };
		int orderID = GeoDistance.readInt(headData, offset);
		int pointReOrder = GeoDistance.readInt(headData, offset);
		int tempSelectTime = GeoDistance.readInt(headData, offset);

		DeleteOrderList(orderID, 0, what);
		addDelOrder(orderID);

		ViewToast(String.format(mActivity.getString(R.string.label_reorder_1), pointReOrder) );

		m_bReCallReOrder = true;
		m_bReCallMode = true;

		onChangeRestartMainActivity(MainForm.TAG_TAB_ORDER);

		// 재배차 카운트 다시 시작
		ReCallOrderUpdate(orderID, true);

		// Only the accepted-reorder variant clears the accepted-order count.
		if (what == Protocol.CMD_ACCEPT_REORDER_R)
			mData.DataOCount.m_AccCount = 0;
	}

	/**
	 * The 12-byte head holds a code and two lengths. The title is decoded, and the message body is
	 * read and dropped. For example, code 3 with title "X" gives "[배차제한]->X", and code 2 takes the
	 * default prefix.
	 */
	public void RecvAutoOrderFail(int what) {

		byte[] packet = mSock.readData(4 * 3);
		int[] offset = { 0 };
		int nCode = GeoDistance.readInt(packet, offset);
		int nTitleLen = GeoDistance.readInt(packet, offset);
		int nMsgLen = GeoDistance.readInt(packet, offset);

		byte[] data = mSock.readData(nTitleLen);
		String szTitle = GeoDistance.decodeText(data);

		mSock.readData(nMsgLen);

		String autoFailPre = "[배차 제한된 오더]";

		switch (nCode) {
		case 1:
			autoFailPre = "[다른기사 배차중]";
			break;
		case 3:
			autoFailPre = "[배차제한]";
			break;
		case 4:
			autoFailPre = "[재접제한]";
			break;
		case 5:
			autoFailPre = "[재접오더]";
			break;

		case 6:
			autoFailPre = "[재접패널티]";
			break;

		case 100:
			autoFailPre = "[오더없음]";
			break;

		case 101:
			autoFailPre = "[다른기사 배차중]";
			break;

		case 102: // 잔액부족
			autoFailPre = "[잔액부족]";
			break;

		case 103: // 진행건 있음
			autoFailPre = "[진행건있음]";
			break;

		case 104:
		case 105: 
			break;
		case 107: // 회사 콜비 부족
			autoFailPre = "[회사 콜비 부족]";
			break;

		case 108: // 배차정지 상태
			autoFailPre = "[정지상태]";
			break;
			
		case 109: // 고객제한 오더
			autoFailPre = "[고객 제한된 오더]";
			break;

		default:
			autoFailPre = "[배차실패]";
			break;
		}

		// Codes 5, 104 and 105 produce no notification.
		if (nCode == 105 || nCode == 104 || 5 == nCode) {
			// do nothing
		} else
			{
			String msg = String.format("%s->%s", autoFailPre, szTitle);
			ViewNotification(msg, "자동배차실패", msg);
		}
	}

	/**
	 * The body is 8 bytes. The order is dropped from whichever of the done and pending lists holds
	 * it, and the accepted count is cleared.
	 */
	public void RecvODetailFail(int what) {
		// 해당 배차는 서버에서 삭제되었습니다.

		byte[] packet = mSock.readData(4 * 2);
		int[] offset = { 0 };
		int getOrderID = GeoDistance.readInt(packet, offset); // 4
		int nLocalFailMsg = GeoDistance.readInt(packet, offset); // 4

		ViewToast(mActivity.getString(R.string.label_odetail_fail));

		for (DataManager.ObjOrder obj : mData.ListDone) {
			if (obj.m_OrderID == getOrderID) {
				mData.ListDone.remove(obj);
				break;
			}
		}
		for (DataManager.ObjOrder obj : mData.ListOrder) {
			if (obj.m_OrderID == getOrderID) {
				mData.ListOrder.remove(obj);
				break;
			}
		}

		mData.DataOCount.m_AccCount = 0;
		SendRecvEvent(what, getOrderID);
	}

	/**
	 * The 12-byte head holds order id, fail code and message length, followed by the message. The
	 * switch chooses the toast text and whether the order is removed. For example, code 11 keeps
	 * the order while code 17 removes it, and any code not listed keeps it.
	 */
	public void RecvOrderFail(int what) {
		byte[] headData = mSock.readData(12);
		int[] offset = { 0 };
		int getOrderID = GeoDistance.readInt(headData, offset);
		int nLocalFailMsg = GeoDistance.readInt(headData, offset);
		int nMsg_Len = GeoDistance.readInt(headData, offset);
		byte[] data = mSock.readData(nMsg_Len);
		String Msg = GeoDistance.decodeText(data);

		int nDeleteOrder = 1;
		String szMessage = "배차 제한 오더";
		switch (nLocalFailMsg) {
		case -3:
			szMessage = "배차오류3";
			nDeleteOrder = 1;
			break;
		case -2:
			szMessage = "배차오류2";
			nDeleteOrder = 1;
			break;
		case -1:
			szMessage = "배차오류1";
			nDeleteOrder = 1;
			break;
		case 1:
			szMessage = "오더오류";
			nDeleteOrder = 1;
			break;
		case 2:
			szMessage = "기사정지";
			nDeleteOrder = 0;
			break;
		case 3:
			szMessage = "배차실패1";
			nDeleteOrder = 1;
			break;
		case 4:
			szMessage = "배차실패2";
			nDeleteOrder = 1;
			break;
		case 5:
			szMessage = "배차실패3";
			nDeleteOrder = 1;
			break;
		case 10:
			szMessage = "배차실패";
			nDeleteOrder = 1;
			break;
		case 11:
			szMessage = "잔액부족";
			nDeleteOrder = 0;
			break;
		case 12:
			szMessage = "정지상태";
			nDeleteOrder = 1;
			break;
		case 13: // 콜금액 초과
			szMessage = "콜금액 초과";
			nDeleteOrder = 1;
			break;
		case 14: // 진행건 있음
			szMessage = "진행건 있음";
			nDeleteOrder = 0;
			break;
		case 15:
		case 16:
			nDeleteOrder = 1;
			break;
		case 17: // 다른기사배차
			nDeleteOrder = 1;
			szMessage = "다른기사배차";
			break;
		case 18: // 회사콜비 부족
			nDeleteOrder = 0;
			szMessage = "회사 콜비 부족";
			break;
		case 19: // 고객제한 오더
			szMessage = "고객 제한 오더";
			nDeleteOrder = 0;
			break;
		case 20:
			szMessage = "";
			nDeleteOrder = 1;
			break;
		case 21:
			nDeleteOrder = 0;
			szMessage = "업무정지";
			break;
		default:
			szMessage = "배차실패";
			nDeleteOrder = 0;
			break;
		}

		// Codes 15, 16 and 20 show no toast.
		if(nLocalFailMsg != 15 && nLocalFailMsg != 16 && nLocalFailMsg != 20)
			ViewToast(szMessage);

		if (nDeleteOrder == 1) {
			DeleteOrderList(getOrderID, nLocalFailMsg, what);
		}
		// Code 21 shows the server message in a popup. It appears at most once until the popup's
		// default button sets m_b_PopupCheck back to true. The dialog is built on the main looper
		// because this handler runs on the receive path.
		if(nLocalFailMsg == 21){

			if(m_b_PopupCheck == true) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run(){
						m_b_PopupCheck = false;
						onOpenAlert(mActivity, Msg, null);
					}
				}, 0);
			}

		}

		// Code 14 plays sound 7 and, when the re-call loop is not active, switches to the done
		// tab.
		if( nLocalFailMsg == 14 ){
			this.onSoundPlay(7);
			if(!ReCallOrderCheck())
				this.onChangeRestartMainActivity(MainForm.TAG_TAB_DONE);
		}

		// A removed order lets the re-call loop move to its next candidate, while a kept one ends
		// the wait state.
		if (nDeleteOrder == 1) {
			ReCallOrderUpdate(getOrderID, true);
		} else {
			ReCallWaitState(false);
		}
	}

	/**
	 * The body is 16 bytes: four counters stored in order.
	 */
	public void RecvOrderCount(int what) {
		byte[] data = mSock.readData(16);
		int[] offset = { 0 };
		mData.DataOCount.m_AccCount = GeoDistance.readInt(data, offset);
		mData.DataOCount.m_ReqCount = GeoDistance.readInt(data, offset);
		mData.DataOCount.m_Misu = GeoDistance.readInt(data, offset);
		mData.DataOCount.m_Temp = GeoDistance.readInt(data, offset);
		SendRecvEvent(what);
	}

	/**
	 * CMD_ORDERS rebuilds the pending cache, the pending list and both counters, while CMD_DONES
	 * rebuilds only the done list. Items are read with bEnd true, so one event covers the whole
	 * list instead of one per order.
	 */
	public void RecvOrderS(int what) {
		boolean bClear = (Protocol.CMD_ORDERS == what);

		if (bClear) {
			mOrder.clear();
			mData.ListOrder.clear();
			m_OrderCount = 0;
			m_CabaCount = 0;
		} else {
			mData.ListDone.clear();
		}

		byte[] data = mSock.readData(4);
		int size = GeoDistance.readInt(data, new int[] { 0 });
		for (int i = 0; i < size; i++) {
			RecvOrder(bClear, true, what);
		}
		SendRecvEvent(what);
	}

	/**
	 * The 88-byte head holds four ints, four single-byte fields and seventeen ints; two of those
	 * ints go into temp and are not used. The two memos follow back to back. The result overwrites
	 * the shared DataOrder instead of creating a new object.
	 */
	public void RecvOrderOK(int what) {
		byte[] data = mSock.readData(88);
		int[] offset = { 0 };

		int m_OrderID = GeoDistance.readInt(data, offset);
		int m_CenterID = GeoDistance.readInt(data, offset);
		int m_MainID = GeoDistance.readInt(data, offset);
		int m_Cost = GeoDistance.readInt(data, offset);

		byte m_State = data[offset[0]++];
		byte m_bCaba = data[offset[0]++];
		byte m_CostType = data[offset[0]++];
		byte m_CupontType = data[offset[0]++];

		int m_SMemoSize = GeoDistance.readInt(data, offset);
		int m_DMemoSize = GeoDistance.readInt(data, offset);

		int m_X = GeoDistance.readInt(data, offset);
		int m_Y = GeoDistance.readInt(data, offset);

		int m_Locate = GeoDistance.readInt(data, offset);
		int m_Locate2 = GeoDistance.readInt(data, offset);

		int temp = GeoDistance.readInt(data, offset);
		int m_CType = GeoDistance.readInt(data, offset);
		temp = GeoDistance.readInt(data, offset);
		int m_Receipts = GeoDistance.readInt(data, offset);
		int m_Distance = GeoDistance.readInt(data, offset);

		int m_ServerTime = GeoDistance.readInt(data, offset);
		int m_CostAdd = GeoDistance.readInt(data, offset);
		int m_CostWayPoint = GeoDistance.readInt(data, offset);
		int m_CostWait = GeoDistance.readInt(data, offset);
		int m_WayPoint = GeoDistance.readInt(data, offset);
		int m_MileType = GeoDistance.readInt(data, offset);

		byte[] StringBuf = mSock.readData(m_SMemoSize + m_DMemoSize);
		int temp_offset = 0;
		String m_SMemo = GeoDistance.readText(StringBuf, temp_offset, m_SMemoSize);
		temp_offset += m_SMemoSize;
		String m_DMemo = GeoDistance.readText(StringBuf, temp_offset, m_DMemoSize);

		DataManager.ObjOrder obj = mData.DataOrder;
		obj.m_OrderID = m_OrderID;
		obj.m_CenterID = m_CenterID;
		obj.m_MainID = m_MainID;
		obj.m_SMemo = m_SMemo;
		obj.m_DMemo = m_DMemo;
		obj.m_State = m_State;
		obj.m_bCaba = m_bCaba;
		obj.m_X = m_X;
		obj.m_Y = m_Y;
		obj.m_Locate = m_Locate;
		obj.m_Locate2 = m_Locate2;

		obj.m_CType = m_CType;
		obj.m_Cost = m_Cost;
		obj.m_CostAdd = m_CostAdd;
		obj.m_Receipts = m_Receipts;
		obj.m_Distance = m_Distance;
		obj.m_nCuponType = m_CupontType;
		obj.m_nCostType = m_CostType;
		obj.m_CostWayPoint = m_CostWayPoint;
		obj.m_CostWait = m_CostWait;
		obj.m_WayPoint = m_WayPoint;
		// The total is base plus added, waiting and waypoint amounts; for example 10000 + 2000 + 0
		// + 1000 gives 13000.
		obj.m_Sum = (obj.m_Cost + obj.m_CostAdd + obj.m_CostWait + obj.m_CostWayPoint);
		obj.m_MileType = m_MileType;
		mData.DataODeatil.m_MyOrder = false;

		if (m_bCaba == 1) {
			m_bScreenChange = false;
			onChangeNextActivity(OrderDetail.class);
		} else {
			// 서버 발송 시각과의 차이로 네트워크 지연 검사
			int nResponseSec = (GeoDistance.currentTime() - m_ServerTime) - m_DiffSecond;

			// The delay is local time minus server send time minus m_DiffSecond. For example, skew
			// 3, sent at 1000 and received at 1008 gives 5 s. Above m_nDelayLogTime, no response
			// is sent: the delay is logged to the server, a warning shown, and the method returns
			// before the order sound.
			if (nResponseSec > mData.DataLogin.m_nDelayLogTime) {
				this.onSoundPlay(11);
				ViewNotification("네트워크가 불안정합니다!", "네트워크 장애", "네트워크가 불안정합니다!");
				sendCmd(Protocol.CMD_ORDER_DELAY_LOG, m_OrderID, nResponseSec);
				return;
			} else {
				// The reply flag is 0 for CMD_ORDEROK and 1 for CMD_ORDERPRI.
				sendCmd(Protocol.CMD_ORDER_RESPONSE, m_OrderID, (Protocol.CMD_ORDEROK == what) ? 0 : 1);

				m_bScreenChange = false;
				onActivityChangeNewTask(OrderDetail.class, what);
			}
		}

		onSoundPlayOrder(m_SoundAutoOrder);
	}

	/**
	 * The head is 20 bytes. The data and title blocks are read and dropped, and only success and
	 * order id reach the screen.
	 */
	public void RecvCabaChange(int what) {
		byte[] temp = mSock.readData(20);
		int[] offset = { 0 };
		int success = GeoDistance.readInt(temp, offset);
		int nOrderID = GeoDistance.readInt(temp, offset);
		int failMsg = GeoDistance.readInt(temp, offset);
		int dataSize = GeoDistance.readInt(temp, offset);
		int titleSize = GeoDistance.readInt(temp, offset);

		mSock.readData(dataSize);
		mSock.readData(titleSize);

		SendRecvEvent(what, success, nOrderID);
	}

	/**
	 * Reads one district: id, name length and name.
	 */
	public void RecvCabaGu() {
		byte[] packet = mSock.readData(4 * 2);

		// GU
		int[] offset = { 0 };
		int id = GeoDistance.readInt(packet, offset);
		int len = GeoDistance.readInt(packet, offset);
		byte[] data = mSock.readData(len);
		String name = GeoDistance.decodeText(data);

		DataManager.ObjGu obj = new DataManager.ObjGu();
		obj.m_ID = id;
		obj.m_Name = name;
		mData.ListCabaGu.add(obj);
	}

	/**
	 * Unlike most list handlers in this class, this one posts no event when it is done.
	 */
	public void RecvCabaGuS(int what) {
		mData.ListCabaGu.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvCabaGu();
		}
	}

	public void RecvCabaAreaS(int what) {
		mData.ListCabaArea.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvCabaArea();
		}
		SendRecvEvent(what);
	}

	/**
	 * The 16-byte head holds id, x, y and name length, followed by the name.
	 */
	public void RecvCabaArea() {
		byte[] data = mSock.readData(16);
		int[] offset = { 0 };
		int m_ID = GeoDistance.readInt(data, offset);
		int m_X = GeoDistance.readInt(data, offset);
		int m_Y = GeoDistance.readInt(data, offset);
		int len = GeoDistance.readInt(data, offset);
		byte[] nameData = mSock.readData(len);
		String name = GeoDistance.decodeText(nameData);

		DataManager.ObjArea obj = new DataManager.ObjArea();
		obj.m_ID = m_ID;
		obj.m_X = m_X;
		obj.m_Y = m_Y;
		obj.m_Name = name;
		mData.ListCabaArea.add(obj);
	}

	/**
	 * The event carries the order id in both arguments.
	 */
	public void RecvCabaCancel(int what) {
		byte[] data = mSock.readData(4);
		int[] offset = new int[] { 0 };
		int nGetOrderID = GeoDistance.readInt(data, offset);

		for (DataManager.ObjOrder obj : mData.ListOrder) {
			if (obj.m_OrderID == nGetOrderID) {
				mData.ListOrder.remove(obj);
				break;
			}
		}

		SendRecvEvent(what, nGetOrderID, nGetOrderID);
	}

	/**
	 * After the list is read the main tabs open: the done tab when accepted orders exist,
	 * otherwise the notice tab. Since a full login requests CMD_GUS, this reply is where the first
	 * tab after login is chosen.
	 */
	public void RecvGuS(int what) {
		mData.ListGu.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvGu();
		}
		onChangeRestartMainActivity(mData.DataOCount.m_AccCount > 0 ? MainForm.TAG_TAB_DONE : MainForm.TAG_TAB_NOTICE);
	}

	public void RecvGu() {
		byte[] packet = mSock.readData(4 * 2);
		int[] offset = { 0 };

		int id = GeoDistance.readInt(packet, offset);
		int len = GeoDistance.readInt(packet, offset);
		byte[] data = mSock.readData(len);
		String name = GeoDistance.decodeText(data);

		DataManager.ObjGu obj = new DataManager.ObjGu();
		obj.m_ID = id;
		obj.m_Name = name;
		mData.ListGu.add(obj);
	}

	/**
	 * The size check changes nothing for a count of 0 or less; the list stays empty and the event
	 * is still posted.
	 */
	public void RecvAreaS(int what) {
		mData.ListArea.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				RecvArea();
			}
		}
		SendRecvEvent(what);
	}

	public void RecvArea() {
		byte[] data = mSock.readData(16);
		int[] offset = { 0 };
		int m_ID = GeoDistance.readInt(data, offset);
		int m_X = GeoDistance.readInt(data, offset);
		int m_Y = GeoDistance.readInt(data, offset);
		int len = GeoDistance.readInt(data, offset);
		byte[] nameData = mSock.readData(len);
		String name = GeoDistance.decodeText(nameData);

		DataManager.ObjArea obj = new DataManager.ObjArea();
		obj.m_ID = m_ID;
		obj.m_X = m_X;
		obj.m_Y = m_Y;
		obj.m_Name = name;
		mData.ListArea.add(obj);
	}

	public void RecvCuponUpdate(int what) {
		byte[] headData = mSock.readData(4 + 4);
		int[] offset = { 0 };

		int nResult = GeoDistance.readInt(headData, offset);
		int nMsgLen = GeoDistance.readInt(headData, offset);

		byte[] msgData = mSock.readData(nMsgLen);
		String szMessage = GeoDistance.decodeText(msgData);

		Message msg = getMessage(what);
		msg.obj = szMessage;
		msg.arg1 = nResult;
		sendMessage(msg);
	}

	public void RecvError(int CMD) {
		Log.e("ERROR", "CMD : " + CMD);
	}

	/**
	 * The 24-byte body is read only to keep the stream aligned; none of its values is used.
	 */
	public void RecvServerCounting(int what) {
		byte[] data = mSock.readData(4 * 6);
		int[] offset = { 0 };

		int serverIndex = GeoDistance.readInt(data, offset);
		int REQ_TIME = GeoDistance.readInt(data, offset);
		int RES_TIME = GeoDistance.readInt(data, offset);
		int DONE_TIME = GeoDistance.readInt(data, offset);
		int TONJANG_TIME = GeoDistance.readInt(data, offset);
		int CNT = GeoDistance.readInt(data, offset);
	}

	public void RecvStopCoListS(int what) {
		mData.ListStopCo.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvStopCoList();
		}
		SendRecvEvent(what);
	}

	/**
	 * Each entry is a single 4-byte company id. RecvOrder drops orders whose company id is in this
	 * list.
	 */
	public void RecvStopCoList() {
		int offset[] = { 0 };
		byte[] data = mSock.readData(4);
		int StopCoID = GeoDistance.readInt(data, offset);

		DataManager.ObjStopCoList obj = new DataManager.ObjStopCoList();
		obj.m_StopCoID = StopCoID;
		mData.ListStopCo.add(obj);
	}

	public void RecvBoardListS(int what) {
		mData.ListBoard.clear();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvBoardList();
		}
		SendRecvEvent(what);
	}

	/**
	 * The 16-byte head holds id, type, mode and title length, followed by the title.
	 */
	public void RecvBoardList() {
		byte[] data = mSock.readData(4 * 2 + 8);
		int[] offset = { 0 };
		int ID = GeoDistance.readInt(data, offset);
		int Type = GeoDistance.readInt(data, offset);
		int Mode = GeoDistance.readInt(data, offset);
		int nTitleLen = GeoDistance.readInt(data, offset);

		byte[] tempStringBuf = mSock.readData(nTitleLen);
		String strTitle = GeoDistance.decodeText(tempStringBuf);

		DataManager.ObjBoard obj = new DataManager.ObjBoard();
		obj.m_ID = ID;
		obj.m_Type = Type;
		obj.m_Mode = Mode;
		obj.m_Title = strTitle;
		mData.ListBoard.add(obj);
	}

	/**
	 * The 24-byte head carries three lengths, followed by the title, name and body texts in that
	 * order. The result overwrites the shared DataBoard.
	 */
	public void RecvBoardDetail(int what) {
		byte[] data = mSock.readData(4 * 3 + 12);
		int[] offset = { 0 };

		int m_BoardID = GeoDistance.readInt(data, offset);
		int m_Type = GeoDistance.readInt(data, offset);
		int m_Mode = GeoDistance.readInt(data, offset);
		int m_TitleLen = GeoDistance.readInt(data, offset);
		int m_NameLen = GeoDistance.readInt(data, offset);
		int m_BodyLen = GeoDistance.readInt(data, offset);

		byte[] tempStringBuf = mSock.readData(m_TitleLen);
		String m_strTitle = GeoDistance.decodeText(tempStringBuf);
		tempStringBuf = mSock.readData(m_NameLen);
		String m_strName = GeoDistance.decodeText(tempStringBuf);
		tempStringBuf = mSock.readData(m_BodyLen);
		String m_strBody = GeoDistance.decodeText(tempStringBuf);

		DataManager.ObjBoard obj = mData.DataBoard;
		obj.m_ID = m_BoardID;
		obj.m_Type = m_Type;
		obj.m_Mode = m_Mode;
		obj.m_Title = m_strTitle;
		obj.m_Name = m_strName;
		obj.m_Body = m_strBody;
		SendRecvEvent(what);
	}

	/**
	 * The body is 8 bytes. The board item with that id is removed, if present, before the screen
	 * is told.
	 */
	public void RecvBoardDetailFail(int what) {
		byte[] data = mSock.readData(8);
		int[] offset = { 0 };

		int nGetDetailID = GeoDistance.readInt(data, offset);
		int nLocalFailMsg = GeoDistance.readInt(data, offset);

		for (DataManager.ObjBoard obj : mData.ListBoard) {
			if (obj.m_ID == nGetDetailID) {
				mData.ListBoard.remove(obj);
				break;
			}
		}
		SendRecvEvent(what);
	}

	public void RecvNoticeS(int what) {
		mData.ListNotice.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvNotice();
		}
		SendRecvEvent(what);
	}

	/**
	 * The 12-byte head holds id, type and title length, followed by the title.
	 */
	public void RecvNotice() {
		byte[] data = mSock.readData(4 * 2 + 4);
		int[] offset = { 0 };
		int m_NoticeID = GeoDistance.readInt(data, offset);
		int m_Type = GeoDistance.readInt(data, offset);
		int m_TitleLen = GeoDistance.readInt(data, offset);

		byte[] strBuf = mSock.readData(m_TitleLen);
		String m_sTitle = GeoDistance.decodeText(strBuf);

		DataManager.ObjNotice obj = new DataManager.ObjNotice();
		obj.m_ID = m_NoticeID;
		obj.m_Type = m_Type;
		obj.m_Title = m_sTitle;
		mData.ListNotice.add(obj);
	}

	/**
	 * The 16-byte head carries three lengths. The notice is handed to ViewNotice, which delays it
	 * by 5 s.
	 */
	public void RecvNoticeMsg(int what) {
		byte[] data = mSock.readData(16);
		int[] offset = { 0 };
		int m_NoticeID = GeoDistance.readInt(data, offset);
		int m_TitleLen = GeoDistance.readInt(data, offset);
		int m_NameLen = GeoDistance.readInt(data, offset);
		int m_BodyLen = GeoDistance.readInt(data, offset);

		byte[] strBuf = mSock.readData(m_TitleLen);
		String m_sTitle = GeoDistance.decodeText(strBuf);
		strBuf = mSock.readData(m_NameLen);
		String m_sName = GeoDistance.decodeText(strBuf);
		strBuf = mSock.readData(m_BodyLen);
		String m_sBody = GeoDistance.decodeText(strBuf);

		ViewNotice(m_sTitle, m_sName, m_sBody, m_NoticeID);
	}

	/**
	 * The 20-byte head carries three lengths. The second text is stored as the notice date.
	 */
	public void RecvNoticeDetail(int what) {
		byte[] data = mSock.readData(4 * 2 + 4 * 3);
		int[] offset = { 0 };
		int m_NoticeID = GeoDistance.readInt(data, offset);
		int m_Type = GeoDistance.readInt(data, offset);
		int m_TitleLen = GeoDistance.readInt(data, offset);
		int m_NameLen = GeoDistance.readInt(data, offset);
		int m_BodyLen = GeoDistance.readInt(data, offset);

		byte[] strBuf = mSock.readData(m_TitleLen);
		String m_sTitle = GeoDistance.decodeText(strBuf);
		strBuf = mSock.readData(m_NameLen);
		String m_sName = GeoDistance.decodeText(strBuf);
		strBuf = mSock.readData(m_BodyLen);
		String m_sBody = GeoDistance.decodeText(strBuf);

		DataManager.ObjNotice obj = mData.DataNotice;
		obj.m_ID = m_NoticeID;
		obj.m_Type = m_Type;
		obj.m_Title = m_sTitle;
		obj.m_Date = m_sName;
		obj.m_Body = m_sBody;
		SendRecvEvent(what);
	}

	/**
	 * The body is a length word and a name for the reported position. Clearing m_bGPSRecvUpdate
	 * makes the next sendGPSPos wait for real movement. A registered service is required. On the
	 * order list the re-call list is rebuilt at once; on other screens it is only marked.
	 */
	public void RecvRiderPos(int what) {
		byte[] data = mSock.readData(4);
		int nRiderPosICoIDLen = GeoDistance.readIntAt(data, 0);

		data = mSock.readData(nRiderPosICoIDLen);
		String name = GeoDistance.decodeText(data);

		mData.SaveGPS.m_bGPSRecvUpdate = false;
		mData.SaveGPS.m_Name = name;
		mService.lookupAddress();
		if (getActivity().getClass() == OrderListNew.class) {
			ReCallOrder(true);
		} else {
			m_bReCallReSet = true;
		}
	}

	public void RecvTongjangListS(int what) {
		mData.ListTongjang.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvTongjangList();
		}
		SendRecvEvent(what);
	}

	/**
	 * The 24-byte head holds four values and two lengths, followed by the date and memo texts.
	 */
	public void RecvTongjangList() {
		int[] offset = { 0 };
		byte[] data = mSock.readData(4 * 4 + 8);
		int sch = GeoDistance.readInt(data, offset);
		int tongjangtype = GeoDistance.readInt(data, offset);
		int reaelMoney = GeoDistance.readInt(data, offset);
		int giro = GeoDistance.readInt(data, offset);
		int nDateLen = GeoDistance.readInt(data, offset);
		int Ticker = GeoDistance.readInt(data, offset);

		data = mSock.readData(nDateLen);
		String szDate = GeoDistance.decodeText(data);

		data = mSock.readData(Ticker);
		String szTicker = GeoDistance.decodeText(data);

		DataManager.ObjTongjang obj = new DataManager.ObjTongjang();
		obj.m_Param1 = sch;
		obj.m_Param2 = tongjangtype;
		obj.m_Param3 = reaelMoney;
		obj.m_Param4 = giro;
		obj.m_Date = szDate;
		obj.m_Memo = szTicker;
		mData.ListTongjang.add(obj);
	}

	/**
	 * The 8-byte head holds two lengths, followed by title and message in one block. m_bLoginFail
	 * stops ViewError from reconnecting, and the alert carries the EXIT option.
	 */
	public void RecvLoginFail(int what) {
		byte[] packet = mSock.readData(8);
		int[] offset = { 0 };
		int nLenTitle = GeoDistance.readInt(packet, offset);
		int nLenMsg = GeoDistance.readInt(packet, offset);
		packet = mSock.readData(nLenTitle + nLenMsg);
		String mTitle = GeoDistance.readText(packet, 0, nLenTitle);
		String mMessage = GeoDistance.readText(packet, nLenTitle, nLenMsg);
		m_bLoginFail = true;
		ViewAlert(mTitle, mMessage, Protocol.ALERT_OPTION.EXIT);
	}

	/**
	 * Only the version word is read first. On a mismatch, the rest of the reply is left unread and
	 * the auto-update event fires. Otherwise 18 ints (72 bytes) follow, then a fixed 20-byte
	 * account name and two texts whose lengths come from the ints.
	 */
	public void RecvLoginOK(int what) {
		byte[] packet = mSock.readData(4);
		int[] offset = { 0 };
		int nRiderVersion = GeoDistance.readInt(packet, offset);
		// 버전이 다르면 업데이트 후 종료
		if(nRiderVersion != VERSION){
			m_bAppExit = true;
			m_bAutoUpdate = true;
			SendRecvEvent(Protocol.CMD_AUTO_UPDATE);
			return;
		}

		packet = mSock.readData(18 * 4);
		offset[0] = 0;

		// 콜센터 ID
		int nCenterID = GeoDistance.readInt(packet, offset);
		// 가맹점 ID
		int nMainID = GeoDistance.readInt(packet, offset);
		// 재배차 타임
		int nReOrderTime = GeoDistance.readInt(packet, offset);
		// 로그 서버타임
		int nServerTime = GeoDistance.readInt(packet, offset);

		// 딜레이 로그시간
		int nDelayLogTime = GeoDistance.readInt(packet, offset);

		int nWorkType = GeoDistance.readInt(packet, offset);
		int nRState = GeoDistance.readInt(packet, offset);

		boolean bReCallUse = (GeoDistance.readInt(packet, offset) > 0);
		boolean bCabaUse = (GeoDistance.readInt(packet, offset) > 0);
		boolean bVaccUse = (GeoDistance.readInt(packet, offset) > 0);
		boolean bNoCardView = (GeoDistance.readInt(packet, offset) > 0);
		boolean bCostView = (GeoDistance.readInt(packet, offset) > 0);

		boolean bWorkOff = (GeoDistance.readInt(packet, offset) > 0);
		int nOrderDelay = GeoDistance.readInt(packet, offset);
		int riderGrade = GeoDistance.readInt(packet, offset);
		int nRiderFakeGps = GeoDistance.readInt(packet, offset);

		int nCSNameSize = GeoDistance.readInt(packet, offset);
		int nBadgeMsgSize = GeoDistance.readInt(packet, offset);

		byte[] strAccBuf = mSock.readData(20);
		byte[] strCSBuf = mSock.readData(nCSNameSize);
		byte[] strBadgeMsgBuf = mSock.readData(nBadgeMsgSize);

		String strAccName = GeoDistance.decodeText(strAccBuf);
		String strCsName = GeoDistance.decodeText(strCSBuf);
		String strBadgeMsg = GeoDistance.decodeText(strBadgeMsgBuf);

		// Recomputed at every login, so later order timestamps are compared against the current
		// skew.
		m_DiffSecond = GeoDistance.currentTime() - nServerTime;

		// The stored update-failure count is reset, since this login passed the version check.
		mActivity.mConfig.set(mActivity.getString(R.string.key_update_fail_count), Integer.valueOf(0));
		// 재접속
		if (m_bReConnected && mData.DataLogin.m_bLogin && mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {

			// 위치전송, 재배차/콜카운트 리퀘스트
			sendLocate();
			// Only position, counts and the pending list are requested again; other session fields
			// keep their earlier values.
			sendCmd(Protocol.CMD_ORDER_COUNT);
			sendCmd(Protocol.CMD_ORDERS);

			// Resetting the count and the flag lets a later drop start a fresh series of retries.
			m_nReConnectedCnt = 0;
			m_bReConnected = false;
		} else {

			// This is reached on a first login, or on a reconnect while not logged in, not at work
			// or already off work. Every session field is stored here. Auto-call and list requests
			// go out only when at work and not off.
			mData.DataLogin.m_bLogin = true;
			mData.DataLogin.m_nRCenterCoID = nCenterID;
			mData.DataLogin.m_nRMainCoID = nMainID;
			mData.DataLogin.m_bCabaRider = bCabaUse;
			mData.DataLogin.m_bVaccUse = bVaccUse;
			mData.DataLogin.m_ReOrderTime = nReOrderTime;
			mData.DataLogin.m_nServerTime = nServerTime;
			mData.DataLogin.m_nDelayLogTime = nDelayLogTime;
			mData.DataLogin.m_nRState = nRState;
			mData.DataLogin.m_bNoCardView = bNoCardView;
			mData.DataLogin.m_bCostView = bCostView;
			m_bReCallUse = bReCallUse;
			mData.DataLogin.m_AccName = strAccName;
			mData.DataLogin.m_Title = strCsName;
			mData.DataLogin.m_Body = strBadgeMsg;
			mData.DataLogin.m_bWork = (nWorkType > 0);
			mData.DataLogin.m_bWorkOff = bWorkOff;

			mData.DataLogin.m_nOrderDelay = nOrderDelay;
			mData.DataLogin.m_nRiderGrade = riderGrade;
			mData.DataLogin.m_nRiderFakeGps = nRiderFakeGps;
			if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
				mData.SaveLocate.m_bAutoCall = true;
				sendLocate();
				sendCmd(Protocol.CMD_ORDER_COUNT);
				sendCmd(Protocol.CMD_ORDERS);

			}

			// Every full login requests the lookup lists: cancel reasons, both district lists with
			// argument 0, and the app-package list.
			sendCmd(Protocol.CMD_CANCEL_TYPE);	//취소타입요청
			sendCmd(Protocol.CMD_CABA_GUS, 0);
			sendCmd(Protocol.CMD_GUS, 0);
			sendCmd(Protocol.CMD_GET_APP_PACKAGE);
		}

		if (mData.SaveGPS.m_bGPSState && mData.SaveLocate.m_bGPSUse) {
			// 기사 위치정보 서버전송
			sendGPSPos();
		}

		// The stop-company list is refreshed on every successful login, reconnects included.
		sendCmd(Protocol.CMD_STOP_COID_LIST);
		
		// 하트비트 시작
		startTimer();
		
	}

	/**
	 * Cancels the tasks and the timer and nulls them. A second call, or a call before startTimer,
	 * finds nulls and does nothing more.
	 */
	public void stopTimer() {

		if (mTaskAlive != null)
			mTaskAlive.cancel();

		if (mTaskGPS != null)
			mTaskGPS.cancel();

		if (mTimer != null)
			mTimer.cancel();
		
		mTaskAlive = null;
		mTaskGPS = null;
		mTimer = null;
	}

	/**
	 * Always stops any earlier timer first, so repeated logins never stack heartbeats. Both tasks
	 * run on the Timer's own thread, which means sendCmd and sendGPSPos are called off the UI
	 * thread.
	 */
	public void startTimer() {
		stopTimer();

		mTimer = new Timer();

		mTaskAlive = new TimerTask() {
			public void run() {
				sendCmd(Protocol.CMD_ALIVE); // 생존 신고
			}
		};

		mTaskGPS = new TimerTask() {
			public void run() {
				// 위치정보 보고
				sendGPSPos();
			}
		};

		// Each task first runs after one period and then repeats: the heartbeat at 8 s, 16 s and
		// so on, the GPS report at 10 s, 20 s and so on.
		mTimer.schedule(mTaskAlive, TM_ALIVECHECK, TM_ALIVECHECK);
		mTimer.schedule(mTaskGPS, TM_GPSCHECK, TM_GPSCHECK);

	}

	/**
	 * The 92-byte head holds two ints, four single-byte fields and twenty ints. A table of
	 * nStringCount lengths follows, then the texts. Indexes 0 to 14 are read, so fewer than 15
	 * texts throws. Everything lands in the shared DataODeatil.
	 */
	public void RecvOrderDetail(int what) {

		byte[] temp = mSock.readData(92);
		int offset[] = { 0 };
		int nStringCount = GeoDistance.readInt(temp, offset);
		int nOrderID = GeoDistance.readInt(temp, offset);

		byte nCupon_Type = temp[offset[0]++];	// 1
		byte nCost_Type = temp[offset[0]++];		// 2
		byte nSatus = temp[offset[0]++];			// 3
		byte nCtype = temp[offset[0]++];			// 4

		int pReadCost = GeoDistance.readInt(temp, offset);
		int pReceipts = GeoDistance.readInt(temp, offset);
		int cabalist = GeoDistance.readInt(temp, offset);
		int posx = GeoDistance.readInt(temp, offset);
		int posy = GeoDistance.readInt(temp, offset);
		int nLocate_cd = GeoDistance.readInt(temp, offset);
		int nDestLoc = GeoDistance.readInt(temp, offset);
		int dest2 = GeoDistance.readInt(temp, offset);

		int nDoneTimeCheck = GeoDistance.readInt(temp, offset);
		int nBaechaType = GeoDistance.readInt(temp, offset);
		int readCoupon = GeoDistance.readInt(temp, offset);
		int nMinute = GeoDistance.readInt(temp, offset);
		int pWaitCost = GeoDistance.readInt(temp, offset);
		int waypointcost = GeoDistance.readInt(temp, offset);
		int pCredit = GeoDistance.readInt(temp, offset);
		int pReadAddCost = GeoDistance.readInt(temp, offset);
		int nDestLocX = GeoDistance.readInt(temp, offset);
		int nDestLocY = GeoDistance.readInt(temp, offset);
		int nWayPoint = GeoDistance.readInt(temp, offset);
		int mileageType = GeoDistance.readInt(temp, offset);

		// ---------------------------------------------------

		byte[] tempStringbuf = mSock.readData(nStringCount * 4);
		// offset is reused from the head parse, so it is reset before reading the length table.
		offset[0] = 0;
		int[] tempStringlen = new int[nStringCount];
		int totalLen = 0;

		// String 정보 길이
		for (int i = 0; i < nStringCount; ++i) {
			tempStringlen[i] = GeoDistance.readInt(tempStringbuf, offset);
			totalLen += tempStringlen[i];
		}
		// String 정보
		tempStringbuf = mSock.readData(totalLen);
		offset[0] = 0;
		String tempstr[] = new String[nStringCount];
		for (int i = 0; i < nStringCount; ++i) {
			tempstr[i] = GeoDistance.readNextText(tempStringbuf, offset[0], tempStringlen[i], offset);
		}

		// ---------------------------------------------------

		DataManager.ObjOrderDetail obj = mData.DataODeatil;
		obj.m_OrderID = nOrderID;
		obj.m_State = nSatus;
		obj.m_CType = nCtype;
		obj.m_Cost = pReadCost;
		obj.m_CostAdd = pReadAddCost;
		obj.m_Receipts = pReceipts;
		obj.m_bCaba = cabalist;
		obj.m_PosX = posx;
		obj.m_PosY = posy;
		obj.m_Locate = nLocate_cd;
		obj.m_DLocate = nDestLoc;
		obj.m_DLocate2 = dest2;
		obj.m_DoneTimeCheck = nDoneTimeCheck;
		obj.m_BaechaType = nBaechaType;
		obj.m_CouponMoney = readCoupon;
		obj.m_RemainSec = nMinute;
		obj.m_CostType = nCost_Type;
		obj.m_CupontType = nCupon_Type;
		obj.m_WaitCost = pWaitCost;
		obj.m_WayPointCost = waypointcost;
		obj.m_nCredit = pCredit;
		obj.m_DPosX_Navi = nDestLocX;
		obj.m_DPosY_Navi = nDestLocY;

		obj.m_WayPoint = nWayPoint;
		// The total uses the same four-part sum as RecvOrderOK.
		obj.m_Sum = obj.m_Cost + obj.m_CostAdd + obj.m_WayPointCost + obj.m_WaitCost;
		obj.m_MileType = mileageType;

		obj.m_SMemo = tempstr[0];
		obj.m_DMemo = tempstr[1];
		obj.m_CoName = tempstr[2];
		obj.m_CallWhen = tempstr[3];
		obj.m_CallTime = tempstr[4];
		obj.m_GroupName = tempstr[5];
		obj.m_CallNumCus1 = tempstr[6];
		obj.m_CallNumCus2 = tempstr[7];
		obj.m_CallNumRider = tempstr[8];
		obj.m_CallNumMemo = tempstr[9];
		obj.m_CuName = tempstr[10];
		obj.m_SPre = tempstr[11];
		obj.m_SRemark = tempstr[12];
		obj.m_Remark = tempstr[13];
		obj.m_AccTime = tempstr[14];

		// State 3 marks the order as not this client's own. Its main fields are also copied into
		// the shared DataOrder.
		if (nSatus != 3) {
			obj.m_MyOrder = true;
		} else {
			obj.m_MyOrder = false;
		}

		if (nSatus == 3) {
			DataManager.ObjOrder orderobj = mData.DataOrder;
			orderobj.m_OrderID = obj.m_OrderID;
			orderobj.m_SMemo = obj.m_SMemo;
			orderobj.m_DMemo = obj.m_DMemo;
			orderobj.m_State = obj.m_State;
			orderobj.m_bCaba = obj.m_bCaba;
			orderobj.m_X = obj.m_PosX;
			orderobj.m_Y = obj.m_PosY;
			orderobj.m_Locate = obj.m_Locate;
			orderobj.m_CType = obj.m_CType;
			orderobj.m_Cost = obj.m_Cost;
			orderobj.m_Receipts = obj.m_Receipts;
			orderobj.m_CouponMoney = obj.m_CouponMoney;
			orderobj.m_WayPoint = obj.m_WayPoint;
			orderobj.m_MileType = obj.m_MileType;
		}

		// 요금/완료 ---
		if (nBaechaType == 1 || nBaechaType == 2) {
			//요금or완료 일때 배차중지
			sendCmd(Protocol.CMD_ORDER_COUNT);
			// For type 1 or 2 the counts are refreshed. For a non-caba order the re-call loop is
			// also stopped and the order completed in the queue without sending the next request.
			if (mData.DataODeatil.m_bCaba == 0) {
				m_bReCallMode = false;
				m_bReCallStop = true;
				ReCallOrderUpdate(nOrderID, false);
			}

			if (nBaechaType == 2) {
				this.onSoundPlay(7); // 알림음 재생
			}
		}

		// When the matching detail screen is already current, only the event is posted; otherwise
		// that screen is opened.
		if (mActivity.getClass() == (mData.DataODeatil.m_bCaba != 1 ? OrderDetail.class : OrderDetailCaba.class)) {
			SendRecvEvent(what);
		} else {
			onChangeNextActivity(mData.DataODeatil.m_bCaba != 1 ? OrderDetail.class : OrderDetailCaba.class);
		}
	}

	/**
	 * The 12-byte head carries three lengths. The memo is stored in fields and m_bRecvMemo set
	 * before it is shown.
	 */
	public void RecvMemo(int what) {
		byte[] data = mSock.readData(4 * 3);
		int[] offset = { 0 };
		int nTitleSize = GeoDistance.readInt(data, offset);
		int nDateSize = GeoDistance.readInt(data, offset);
		int nMemoSize = GeoDistance.readInt(data, offset);

		byte[] tempTitle = mSock.readData(nTitleSize);
		byte[] tempDate = mSock.readData(nDateSize);
		byte[] tempMemo = mSock.readData(nMemoSize);

		m_sMemoTitle = GeoDistance.decodeText(tempTitle);
		m_sMemoDate = GeoDistance.decodeText(tempDate);
		m_sMemoBody = GeoDistance.decodeText(tempMemo);

		m_bRecvMemo = true;
		ViewMemo(m_sMemoTitle, m_sMemoDate, m_sMemoBody);
	}

	/**
	 * The body is 8 bytes. Result 6 means done; any other value gives the failure toast. Sound 7
	 * plays in both cases.
	 */
	public void RecvOrderDonePC(int what) {
		byte[] data = mSock.readData(8);
		int[] offset = { 0 };

		int ID = GeoDistance.readInt(data, offset);
		int Result = GeoDistance.readInt(data, offset);

		String strMsg;

		if (Result == 6) {
			if (mData.DataOCount.m_AccCount > 0) {
				mData.DataOCount.m_AccCount = 0;
			}

			if (mData.DataODeatil.m_OrderID == ID)
				mData.DataODeatil.m_State = 6;
			strMsg = mActivity.getString(R.string.msg_order_done_pc);
		} else {
			strMsg = mActivity.getString(R.string.msg_order_fail_pc);
		}

		ViewToast(strMsg);
		onSoundPlay(7); // 알림음 재생
		SendRecvEvent(what, ID, Result);
	}

	/**
	 * Same shape as RecvOrderDonePC, with 5 as the success value.
	 */
	public void RecvOrderWaitPC(int what) {
		byte[] data = mSock.readData(8);
		int[] offset = { 0 };

		int ID = GeoDistance.readInt(data, offset);
		int Result = GeoDistance.readInt(data, offset);

		String strMsg;

		if (Result == 5) {
			if (mData.DataOCount.m_AccCount > 0) {
				mData.DataOCount.m_AccCount = 0;
			}
			strMsg = mActivity.getString(R.string.msg_order_wait_pc);
		} else {
			strMsg = mActivity.getString(R.string.msg_order_fail_pc);
		}

		if (Result == 5 && mData.DataODeatil.m_OrderID == ID)
			mData.DataODeatil.m_State = 5;

		ViewToast(strMsg);
		onSoundPlay(7); // 알림음 재생

		SendRecvEvent(what, ID, Result);
	}

	public void RecvRScoreListS(int what) {
		mData.ListRScore.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvRScoreList();
		}
		SendRecvEvent(what);
	}

	/**
	 * The 16-byte head holds two lengths and two counts, followed by name and memo.
	 */
	public void RecvRScoreList() {
		byte[] data = mSock.readData(4 * 4);
		int[] offset = { 0 };
		int RNameLen = GeoDistance.readInt(data, offset);
		int szMemoLen = GeoDistance.readInt(data, offset);
		int nTodaySUAdd = GeoDistance.readInt(data, offset);
		int nTodaySUName = GeoDistance.readInt(data, offset);

		byte[] nameData = mSock.readData(RNameLen);
		byte[] tickerData = mSock.readData(szMemoLen);
		String strRName = GeoDistance.decodeText(nameData);
		String szTicker = GeoDistance.decodeText(tickerData);

		DataManager.ObjRScore obj = new DataManager.ObjRScore();
		obj.m_RName = strRName;
		obj.m_szMemo = szTicker;
		obj.m_Add = nTodaySUAdd;
		obj.m_Sub = nTodaySUName;
		mData.ListRScore.add(obj);
	}

	public void RecvWaitCancel(int CMD) {
	}

	public void RecvWait(int CMD) {
		Log("RecvWait", "--------------- Wait ---------------");
	}

	/**
	 * The 8-byte head holds result and text length, followed by the text. Result 1 means at work
	 * and 0 means off work, while any other value leaves both flags false. Auto-call is switched
	 * on in every case.
	 */
	public void RecvAttend(int what) {
		int offset[] = { 0 };

		byte[] packet = mSock.readData(4 * 2);
		int nResult = GeoDistance.readInt(packet, offset);
		int nBuffer_Len = GeoDistance.readInt(packet, offset);

		byte[] data = mSock.readData(nBuffer_Len);
		String szTicker = GeoDistance.decodeText(data);

		mData.DataLogin.m_bWork = (nResult == 1);
		mData.DataLogin.m_bWorkOff = (nResult == 0);
		mData.SaveLocate.m_bAutoCall = true;
		m_bReCallMode = false;
		m_bReCallReOrder = false;
		// 출근 성공 시 위치전송, 재배차/콜카운트 리퀘스트
		if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
			sendLocate();

			sendCmd(Protocol.CMD_ORDER_COUNT);
			sendCmd(Protocol.CMD_ORDERS);
		}
		m_bReCallReSet = true;

		Message msg = getMessage(what);
		msg.obj = szTicker;
		msg.arg1 = nResult;
		sendMessage(msg);

		Log("RecvAttend", "--------------- Attend ---------------");
	}

	/**
	 * The 80-byte head holds four ints, four single-byte fields and fifteen ints, followed by four
	 * texts back to back. Orders from stopped companies are fully read and then dropped. With
	 * bClear the order goes to the pending cache and list; otherwise a plain copy goes to the done
	 * list.
	 */
	public void RecvOrder(boolean bClear, boolean bEnd, int what) {
		byte[] packet = mSock.readData(4 * 20);
		int[] offset = { 0 };

		int m_OrderID = GeoDistance.readInt(packet, offset);
		int m_CenterID = GeoDistance.readInt(packet, offset);
		int m_MainID = GeoDistance.readInt(packet, offset);
		int m_Cost = GeoDistance.readInt(packet, offset);

		byte m_State = packet[offset[0]++];
		byte m_bCaba = packet[offset[0]++];
		byte m_CostType = packet[offset[0]++];
		byte m_CupontType = packet[offset[0]++];

		int m_SMemoSize = GeoDistance.readInt(packet, offset);
		int m_DMemoSize = GeoDistance.readInt(packet, offset);

		int m_X = GeoDistance.readInt(packet, offset);
		int m_Y = GeoDistance.readInt(packet, offset);

		int m_Locate = GeoDistance.readInt(packet, offset);
		int m_Locate2 = GeoDistance.readInt(packet, offset);

		int m_CustCallLen = GeoDistance.readInt(packet, offset);
		int m_CoID = GeoDistance.readInt(packet, offset);
		int m_CostAdd = GeoDistance.readInt(packet, offset);
		int m_PerCost = GeoDistance.readInt(packet, offset);
		int m_CostWayPoint = GeoDistance.readInt(packet, offset);
		int m_CostWait = GeoDistance.readInt(packet, offset);
		int m_DMemo_Distance = GeoDistance.readInt(packet, offset);
		int m_Receipts = GeoDistance.readInt(packet, offset);
		int m_DateLen = GeoDistance.readInt(packet, offset);

		packet = mSock.readData(m_SMemoSize + m_DMemoSize + m_CustCallLen + m_DateLen);
		String m_SMemo = GeoDistance.readText(packet, 0, m_SMemoSize);
		String m_DMemo = GeoDistance.readText(packet, m_SMemoSize, m_DMemoSize);
		String m_CusCall = GeoDistance.readText(packet, m_SMemoSize + m_DMemoSize, m_CustCallLen);
		String m_Date = GeoDistance.readText(packet, m_SMemoSize + m_DMemoSize + m_CustCallLen, m_DateLen);

		// 정지된 회사의 오더는 무시
		boolean bOutsider = true;
		// The loop keeps running after a match; one match is enough to drop the order.
		for (int i = 0; i < mData.ListStopCo.size(); ++i) {
			if (mData.ListStopCo.get(i).m_StopCoID == m_CoID)
				bOutsider = false;
		}

		if (bOutsider) {
			if (bClear) {
				// While off work, pending orders are ignored after their bytes have been read.
				if (mData.DataLogin.m_bWorkOff) {
					return;
				}

				DataManager.ObjOrder resultobj = null;

				// An order already in the cache is updated in place, so any holder of that object
				// sees the new values.
				boolean isContain = mOrder.isPending(m_OrderID);
				DataManager.ObjOrder findObj = mOrder.getOrder(m_OrderID);

				if (findObj == null) {
					resultobj = new DataManager.ObjOrder();
				} else {
					resultobj = findObj;
				}

				resultobj.m_OrderID = m_OrderID;
				resultobj.m_CenterID = m_CenterID;
				resultobj.m_MainID = m_MainID;
				resultobj.m_SMemo = m_SMemo;
				resultobj.m_DMemo = m_DMemo;
				resultobj.m_State = m_State;
				resultobj.m_bCaba = m_bCaba;
				resultobj.m_X = m_X;
				resultobj.m_Y = m_Y;
				resultobj.m_Locate = m_Locate;
				resultobj.m_Locate2 = m_Locate2;
				resultobj.m_bOutsider = false;
				// An X of 0 marks a free call, which gets distance 100000 below.
				resultobj.m_bFreeCall = (m_X == 0);
				resultobj.m_nCost = m_Cost;
				resultobj.m_CostAdd = m_CostAdd;
				resultobj.m_nCostType = m_CostType;
				resultobj.m_nCuponType = m_CupontType;
				resultobj.m_CallNum = m_CusCall;
				resultobj.m_CoID = m_CoID;
				resultobj.m_OrderDate = m_Date;
				resultobj.m_PerCost = m_PerCost;
				resultobj.m_CostWayPoint = m_CostWayPoint;
				resultobj.m_CostWait = m_CostWait;
				resultobj.m_DMemo_Distance = m_DMemo_Distance;

				resultobj.m_Receipts = m_Receipts;
				resultobj.m_Sum = (resultobj.m_nCost + resultobj.m_CostAdd + resultobj.m_CostWayPoint + resultobj.m_CostWait);

				// Caba orders get 100000000 minus their id, so a higher id gives a smaller value;
				// id 5000 gives 99,995,000. An ordinary order gets its distance from the stored
				// position, or 0 while no position is known.
				if (resultobj.m_bCaba == 1) {
					resultobj.m_Distance = 100000000 - m_OrderID;
				} else if (resultobj.m_bOutsider) {
					resultobj.m_Distance = -2;
				} else if (resultobj.m_bFreeCall) {
					resultobj.m_Distance = 100000;
				} else {
					resultobj.m_Distance = 0;
					if (mData.SaveLocate.m_X > 0 && !resultobj.m_bFreeCall) {
						resultobj.m_Distance = GeoDistance.distance(mData.SaveLocate.m_X, mData.SaveLocate.m_Y, m_X, m_Y);
					}
				}

				// Seconds since the epoch at the time the order arrived.
				resultobj.m_DelayCheckTime = (System.currentTimeMillis() / 1000);

				// A known order triggers only an update event with arg1 1. Counters and list
				// position stay as they were.
				if (isContain) {
					SendRecvEvent(what, resultobj, 1);
					return;
				} else {
					if (resultobj.m_bCaba == 1) {
						m_CabaCount++;
					} else {
						m_OrderCount++;
					}
				}

				mOrder.put(m_OrderID, resultobj);

				// During a bulk list (bEnd) orders are appended without events. A single new order
				// goes to the top and gets its own event with arg1 0.
				if( bEnd )
				{
					mData.ListOrder.add(resultobj);
				}
				else
				{
					mData.ListOrder.add(0, resultobj);
					SendRecvEvent(what, resultobj, 0);

				}

			} else {
				DataManager.ObjOrder obj = new DataManager.ObjOrder();
				obj.m_OrderID = m_OrderID;
				obj.m_CenterID = m_CenterID;
				obj.m_MainID = m_MainID;
				obj.m_SMemo = m_SMemo;
				obj.m_DMemo = m_DMemo;
				obj.m_State = m_State;
				obj.m_bCaba = m_bCaba;
				obj.m_X = m_X;
				obj.m_Y = m_Y;
				obj.m_Locate = m_Locate;

				obj.m_nCost = m_Cost;
				obj.m_CostAdd = m_CostAdd;
				obj.m_nCostType = m_CostType;
				obj.m_nCuponType = m_CupontType;
				obj.m_CallNum = m_CusCall;
				obj.m_CoID = m_CoID;
				obj.m_PerCost = m_PerCost;
				obj.m_CostWayPoint = m_CostWayPoint;
				obj.m_CostWait = m_CostWait;
				obj.m_DMemo_Distance = m_DMemo_Distance;
				obj.m_Sum = (obj.m_nCost + obj.m_CostAdd + obj.m_CostWayPoint + obj.m_CostWait);
				mData.ListDone.add(obj); // 완료 큐에 입력
			}
		}
	}

	/**
	 * With bReset the loop restarts: mode on, stop off, the queue expired and refilled. When the
	 * loop may not run, an active wait is ended unless the loop is already stopped.
	 */
	public void ReCallOrder(boolean bReset) {
		if (bReset) {
			m_bReCallMode = true;
			m_bReCallStop = false;
		}

		if (ReCallOrderCheck()) {
			if (bReset)
				ReCallReSet();
			ReCallOrderAdd();
			ReCallOrderSend();
		} else if (!m_bReCallStop) {
			ReCallWaitState(false);
		}
	}

	/**
	 * Queues ordinary orders within m_AutoRadius of the stored position while auto-call is on,
	 * then sorts the queue. Caba, free-call and outsider orders never qualify.
	 */
	public void ReCallOrderAdd() {
		synchronized (mData.ListOrder) {
			for (DataManager.ObjOrder obj : mData.ListOrder) {
				// A null entry ends the scan.
				if (obj == null)
					break;

				// 일반 오더 중 자동배차 반경 안에 있는 오더만 추가
				if (obj.m_bCaba == 0 && !obj.m_bFreeCall && !obj.m_bOutsider) {
					int nDistance = GeoDistance.distance(mData.SaveLocate.m_X, mData.SaveLocate.m_Y, obj.m_X, obj.m_Y);
					if (mData.SaveLocate.m_bAutoCall && nDistance >= 0 && nDistance <= mData.SaveLocate.m_AutoRadius) {
						mReCall.addItem(obj.m_OrderID, nDistance);
					}
				}
			}
		}
		mReCall.sortPending();
	}

	/**
	 * True only when the feature is enabled, the mode is on and not stopped, both coordinates are
	 * non-zero, auto-call is on, the view setting is not 2, and the client is at work and not off.
	 */
	public boolean ReCallOrderCheck() {
		if (m_bReCallUse && m_bReCallMode && !m_bReCallStop) {
			DataManager.ObjSaveLocate locate = mData.SaveLocate;
			if (locate.m_X != 0 && locate.m_Y != 0 && locate.m_bAutoCall && locate.m_nViewCall != 2) {
				if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
					return true;
				}
			}
		}
		return false;
	}

	public void ReCallOrderDelete(int orderID) {
		mReCall.markCompleted(orderID);
	}

	/**
	 * When a candidate exists, the wait state is entered once and TimerSendReCall is scheduled 3 s
	 * later. An empty queue ends the mode. Every path that does not schedule ends the wait.
	 */
	public void ReCallOrderSend() {
		if (ReCallOrderCheck()) {
			if (mReCall.nextId() != -1) {
				// Checked here because ReCallWaitState(true) during an active wait would fall into
				// its cancel branch.
				if (!m_bWaitState)
					ReCallWaitState(true);
				mReCall.reschedule(new TimerSendReCall(), TM_SEND_RECALL);
				return;
			}
			m_bReCallMode = false;
		}
		ReCallWaitState(false);
	}

	/**
	 * Marks the order finished in the queue. Only when that succeeds and bSend is true does the
	 * next request go out; otherwise waiting ends.
	 */
	public void ReCallOrderUpdate(int orderID, boolean bSend) {
		if (mReCall.completeItem(orderID) && bSend) {
			ReCallOrderSend();
		} else {
			ReCallWaitState(false);
		}
	}

	public void ReCallReSet() {
		mReCall.expireItems();
	}

	/**
	 * Entering sends CMD_WAIT once. Leaving sends CMD_WAIT_CANCEL only from a wait that is not
	 * already stopped, and then stops the loop.
	 */
	public void ReCallWaitState(boolean bWait) {
		if (bWait && !m_bWaitState) {
			sendCmd(Protocol.CMD_WAIT);
			m_bWaitState = true;
		} else if (m_bWaitState && !m_bReCallStop) {
			sendCmd(Protocol.CMD_WAIT_CANCEL);
			m_bReCallStop = true;
			m_bReCallMode = false;
			m_bWaitState = false;
		}
	}

	/**
	 * Returns at once while another check runs. When "su" starts without an exception, a "_root"
	 * entry with action 1 is reported and an exit alert follows. Each other listed package that
	 * has a launch intent is reported with command 1027. If fake GPS is restricted for this login,
	 * m_bAppExit is set, Loading is brought up and the method returns.
	 */
	public void CheckAppPackage() {
		if (m_bCheckAppPackage)
			return;

		m_bCheckAppPackage = true;

		boolean bRootCheck = false;
		boolean bRootFound = false;
		try {
			try {
				Runtime.getRuntime().exec("su");
				bRootCheck = true;
			} catch (Exception e) {
			}

			synchronized (mData.ListAppPackage) {
				if (mData.ListAppPackage.size() > 0 && mActivity != null) {
					PackageManager manager = mActivity.getPackageManager();
					if (manager != null) {
						for (DataManager.ObjAppPackage obj : mData.ListAppPackage) {
							if (obj.Package.equalsIgnoreCase("_root") && bRootCheck) {
								if (obj.ActTypeCD == 1) {
									sendCmd(1027, obj.Id, obj.ActTypeCD);
									bRootFound = true;
								}
							} else if (manager.getLaunchIntentForPackage(obj.Package) != null) {
								sendCmd(1027, obj.Id, obj.ActTypeCD);
								// 모의위치 사용이 제한된 기사는 앱 종료
								if (mData.DataLogin.m_nRiderFakeGps > 0) {
									Toast.makeText(mActivity, "모의위치를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
									m_bAppExit = true;
									Intent intent = new Intent(mActivity, Loading.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									mActivity.startActivity(intent);
									mActivity.finish();
									return;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}

		if (bRootFound) {
			ViewAlert("실행중지", "루팅 된 기기는 해당 어플을 사용하실수 없습니다. 소속회사로 문의바랍니다.",
					Protocol.ALERT_OPTION.EXIT);
		}
		// Cleared at the end so that a later call can run the check again.
		m_bCheckAppPackage = false;
	}

	/**
	 * The body is a 4-byte count, a table of lengths, then all texts in one block, each added to
	 * the list in order.
	 */
	public void RecvRiderInfo(int what) {
		mData.ListRiderInfo.removeAllElements();
		byte[] packet = mSock.readData(4);
		int[] offset = { 0 };
		int listsize = GeoDistance.readInt(packet, offset);
		packet = mSock.readData(listsize * 4);
		offset[0] = 0;
		int listlen[] = new int[listsize];
		int totalLen = 0;
		for (int i = 0; i < listsize; ++i) {
			listlen[i] = GeoDistance.readInt(packet, offset);
			totalLen += listlen[i];
		}

		packet = mSock.readData(totalLen);
		offset[0] = 0;
		String listdata[] = new String[listsize];
		for (int i = 0; i < listsize; ++i) {
			listdata[i] = GeoDistance.readNextText(packet, offset[0], listlen[i], offset);
			mData.ListRiderInfo.add(listdata[i]);
		}

		SendRecvEvent(what);
	}

	/**
	 * The body is 8 bytes. The tag id is read, but only the result is passed on in arg1.
	 */
	public void RecvRiderCusCall(int what) {
		byte[] packet = mSock.readData(8);
		int[] offset = { 0 };
		int tagID = GeoDistance.readInt(packet, offset);
		int nResult = GeoDistance.readInt(packet, offset);

		Message msg = getMessage(what);
		msg.arg1 = nResult;
		sendMessage(msg);
	}

	/**
	 * The event carries the text as obj and the tag id as arg1.
	 */
	public void RecvRiderFieldCall(int what) {
		byte[] packet = mSock.readData(8);
		int[] offset = { 0 };
		int tagID = GeoDistance.readInt(packet, offset);
		int nLen = GeoDistance.readInt(packet, offset);

		byte[] temp = mSock.readData(nLen);
		String szTxt = GeoDistance.decodeText(temp);

		SendRecvEvent(what, szTxt, tagID);
	}

	public void RecvAccNameEdit(int what) {
		byte[] temp = mSock.readData(4);
		int offset[] = { 0 };
		int titleSize = GeoDistance.readInt(temp, offset);

		byte[] successMsg = mSock.readData(titleSize);
		String strSuccessMsg = GeoDistance.decodeText(successMsg);

		ViewToast(strSuccessMsg);
		SendRecvEvent(what);
	}

	/**
	 * The 36-byte head holds three values and six lengths, followed by the six texts in the same
	 * order. Results go into the shared company-account object.
	 */
	public void RecvAccInfoGet(int what) {
		byte[] temp = mSock.readData(4 * 9);
		int offset[] = { 0 };
		int nCONFIRMOK = GeoDistance.readInt(temp, offset);
		int nmisu = GeoDistance.readInt(temp, offset);
		int nCardCallMoney = GeoDistance.readInt(temp, offset);

		int CONFIRMMSG_LEN = GeoDistance.readInt(temp, offset);
		int BANKNAME_LEN = GeoDistance.readInt(temp, offset);
		int ACCOUNTNUMBER_LEN = GeoDistance.readInt(temp, offset);
		int ACCOUNTNAME_LEN = GeoDistance.readInt(temp, offset);
		int REQUSECNT_LEN = GeoDistance.readInt(temp, offset);
		int REQFEEMSG_LEN = GeoDistance.readInt(temp, offset);

		byte[] CONFIRMMSG = mSock.readData(CONFIRMMSG_LEN);
		byte[] BANKNAME = mSock.readData(BANKNAME_LEN);
		byte[] ACCOUNTNUMBER = mSock.readData(ACCOUNTNUMBER_LEN);
		byte[] ACCOUNTNAME = mSock.readData(ACCOUNTNAME_LEN);
		byte[] REQUSECNT = mSock.readData(REQUSECNT_LEN);
		byte[] REQFEEMSG = mSock.readData(REQFEEMSG_LEN);

		DataManager.objCompanyAccount obj = mData.m_obj_company_Account;
		obj.CONFIRMOK = nCONFIRMOK;
		obj.nMisu = nmisu;
		obj.nCardCallMoney = nCardCallMoney;

		obj.CONFIRMMSG = GeoDistance.decodeText(CONFIRMMSG);
		mData.m_obj_company_Account.BANKNAME = GeoDistance.decodeText(BANKNAME);
		mData.m_obj_company_Account.ACCOUNTNUMBER = GeoDistance.decodeText(ACCOUNTNUMBER);
		mData.m_obj_company_Account.ACCOUNTNAME = GeoDistance.decodeText(ACCOUNTNAME);
		mData.m_obj_company_Account.REQUSECNT = GeoDistance.decodeText(REQUSECNT);
		mData.m_obj_company_Account.REQFEEMSG = GeoDistance.decodeText(REQFEEMSG);

		Message msg = getMessage(what);
		msg.obj = mData.m_obj_company_Account.CONFIRMMSG;
		msg.arg1 = nCONFIRMOK;

		sendMessage(msg);
	}

	/**
	 * Shared by the account-confirm and card-money replies, which both carry a result and a
	 * message.
	 */
	public void RecvAccResult(int what) {
		byte[] temp = mSock.readData(8);
		int offset[] = { 0 };
		int nResult = GeoDistance.readInt(temp, offset);
		int nMsgLen = GeoDistance.readInt(temp, offset);

		String szMessage = GeoDistance.decodeText(mSock.readData(nMsgLen));

		Message msg = getMessage(what);
		msg.obj = szMessage;
		msg.arg1 = nResult;
		sendMessage(msg);
	}

	public void RecvBankOutList(int what) {
		mData.m_obj_bankout_list.clear();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvBankOutItem();
		}
		SendRecvEvent(what);
	}

	/**
	 * The 24-byte head holds the amount and five lengths, followed by five texts.
	 */
	public void RecvBankOutItem() {
		byte[] temp = mSock.readData(4 * 6);
		int offset[] = { 0 };
		int nReqCash = GeoDistance.readInt(temp, offset);
		int BANKNAME_LEN = GeoDistance.readInt(temp, offset);
		int ACCOUNTNUM_LEN = GeoDistance.readInt(temp, offset);
		int ACCOUNTNAME_LEN = GeoDistance.readInt(temp, offset);
		int MEMO_LEN = GeoDistance.readInt(temp, offset);
		int REGDATE_LEN = GeoDistance.readInt(temp, offset);

		byte[] BANKNAME = mSock.readData(BANKNAME_LEN);
		byte[] ACCOUNTNUM = mSock.readData(ACCOUNTNUM_LEN);
		byte[] ACCOUNTNAME = mSock.readData(ACCOUNTNAME_LEN);
		byte[] MEMO = mSock.readData(MEMO_LEN);
		byte[] REGDATE = mSock.readData(REGDATE_LEN);

		DataManager.objBankOutListGet obj = new DataManager.objBankOutListGet();
		obj.BankName = GeoDistance.decodeText(BANKNAME);
		obj.AccountNum = GeoDistance.decodeText(ACCOUNTNUM);
		obj.AccountName = GeoDistance.decodeText(ACCOUNTNAME);
		obj.Memo = GeoDistance.decodeText(MEMO);
		obj.RegDate = GeoDistance.decodeText(REGDATE);
		obj.ReqCash = nReqCash;
		mData.m_obj_bankout_list.add(obj);
	}

	/**
	 * The head is 12 bytes. Type and shortfall go out as arg1 and arg2, with the text as obj.
	 */
	public void RecvMileageCheck(int what) {

		byte[] temp = mSock.readData(4 * 3);

		int offset[] = { 0 };
		int type = GeoDistance.readInt(temp, offset);
		int lack = GeoDistance.readInt(temp, offset);
		int titleSize = GeoDistance.readInt(temp, offset);

		byte[] successMsg = mSock.readData(titleSize);
		String strSuccessMsg = GeoDistance.decodeText(successMsg);

		Message msg = getMessage(what);
		msg.obj = strSuccessMsg;
		msg.arg1 = type;
		msg.arg2 = lack;
		sendMessage(msg);
	}

	/**
	 * The body is eight ints (32 bytes). The total is cost plus added, waypoint and waiting
	 * amounts, as in the detail parse.
	 */
	public void RecvCostRequest2(int what) {

		byte[] temp = mSock.readData(4 * 8);

		int offset[] = {0};
		int nCost = GeoDistance.readInt(temp, offset);
		int nReceipts = GeoDistance.readInt(temp, offset);
		int nWayPointCost = GeoDistance.readInt(temp, offset);
		int nWaitCost = GeoDistance.readInt(temp, offset);
		int nCostAdd = GeoDistance.readInt(temp, offset);
		int nCouponMoney = GeoDistance.readInt(temp, offset);
		int nMileType = GeoDistance.readInt(temp, offset);
		int nMileLack = GeoDistance.readInt(temp, offset);

		DataManager.ObjOrderDetail obj = mData.DataODeatil;
		obj.m_Cost = nCost;
		obj.m_Receipts = nReceipts;
		obj.m_WayPointCost = nWayPointCost;
		obj.m_WaitCost = nWaitCost;
		obj.m_CostAdd = nCostAdd;
		obj.m_Sum = nCost + nCostAdd + nWayPointCost + nWaitCost;
		obj.m_CouponMoney = nCouponMoney;
		obj.m_MileType = nMileType;
		obj.m_MileLack = nMileLack;

		sendMessage(getMessage(what));
	}

	/**
	 * Same layout as RecvCostRequest2. arg1 is 1 when the cost is positive and 0 otherwise.
	 */
	public void RecvCostRequest(int what){
		byte[] temp = mSock.readData(4*8);

		int offset[] = { 0 };
		int nCost = GeoDistance.readInt(temp, offset);
		int nReceipts = GeoDistance.readInt(temp, offset);
		int nWayPointCost = GeoDistance.readInt(temp, offset);
		int nWaitCost = GeoDistance.readInt(temp, offset);
		int nCostAdd = GeoDistance.readInt(temp, offset);
		int nCouponMoney = GeoDistance.readInt(temp, offset);
		int nMileType = GeoDistance.readInt(temp, offset);
		int nMileLack = GeoDistance.readInt(temp, offset);

		DataManager.ObjOrderDetail obj = mData.DataODeatil;
		obj.m_Cost = nCost;
		obj.m_Receipts = nReceipts;
		obj.m_WayPointCost = nWayPointCost;
		obj.m_WaitCost = nWaitCost;
		obj.m_CostAdd = nCostAdd;
		obj.m_Sum = nCostAdd + nCost + nWayPointCost + nWaitCost;
		obj.m_CouponMoney = nCouponMoney;
		obj.m_MileType = nMileType;
		obj.m_MileLack = nMileLack;

		Message msg = getMessage(what);
		msg.obj = "";
		msg.arg1 = (nCost > 0)?1:0;
		sendMessage(msg);
	}

	/**
	 * The 8-byte body is stored in the shared change object, and success also goes out as arg1.
	 */
	public void RecvOrderCostChange(int what) {
		byte[] packet = mSock.readData(8);
		int[] offset = {0};
		int Success = GeoDistance.readInt(packet, offset); // Success
		int OrderID = GeoDistance.readInt(packet, offset); // OrderID

		DataManager.ObjOrderCostChange obj = mData.m_obj_order_cost_change;
		obj.Success = Success;
		obj.OrderID = OrderID;
		Message msg = getMessage(what);
		msg.arg1 = Success;
		sendMessage(msg);
	}

	/**
	 * Shows the lock message and ends any re-call wait.
	 */
	public void RecvLockMsg(int what) {
		byte[] packet = mSock.readData(8);
		int[] offset = { 0 };
		int nTitleLen = GeoDistance.readInt(packet, offset);
		int nMsgLen = GeoDistance.readInt(packet, offset);

		byte[] data = mSock.readData(nTitleLen + nMsgLen);
		String szTitle = GeoDistance.readText(data, 0, nTitleLen);
		String szMsg = GeoDistance.readText(data, nTitleLen, nMsgLen);

		ViewAlert(szTitle, szMsg, Protocol.ALERT_OPTION.NONE);
		ReCallWaitState(false);
	}

	/**
	 * The 16-byte head is followed by the title. An existing id only gets its new title, while a
	 * new id is inserted at the top. arg1 is 0 for added and 1 for updated.
	 */
	public void RecvBoardAdd(int what) {
		byte[] data = mSock.readData(4 * 4);
		int[] offset = { 0 };

		int ID = GeoDistance.readInt(data, offset);
		int Type = GeoDistance.readInt(data, offset);
		int Mode = GeoDistance.readInt(data, offset);
		int nTitleLen = GeoDistance.readInt(data, offset);

		data = mSock.readData(nTitleLen);
		String szTitle = GeoDistance.decodeText(data);

		boolean bAdd = true;
		for (DataManager.ObjBoard obj : mData.ListBoard) {
			if (obj.m_ID == ID) {
				obj.m_Title = szTitle;
				bAdd = false;
				break;
			}
		}

		if (bAdd) {
			DataManager.ObjBoard obj = new DataManager.ObjBoard();
			obj.m_ID = ID;
			obj.m_Type = Type;
			obj.m_Mode = Mode;
			obj.m_Title = szTitle;

			mData.ListBoard.insertElementAt(obj, 0);
		}
		SendRecvEvent(what, bAdd ? 0 : 1);
	}

	/**
	 * The second word is used as the message length, and a message is read only when it is
	 * positive.
	 */
	public void RecvBoardAddFail(int what) {
		byte[] packet = mSock.readData(4 * 2);
		int[] offset = { 0 };

		int nGetAddFailID = GeoDistance.readInt(packet, offset);
		int nLocalFailMsg = GeoDistance.readInt(packet, offset);

		if (nLocalFailMsg > 0) {
			byte[] data = mSock.readData(nLocalFailMsg);
			String szMsg = GeoDistance.decodeText(data);
			ViewToast(szMsg);
		}

		SendRecvEvent(what);
	}

	/**
	 * Removes the item only when the result is 1. arg1 is 0 when something was removed and 1
	 * otherwise.
	 */
	public void RecvBoardDelete(int what) {
		byte[] data = mSock.readData(8);
		int[] offset = { 0 };

		int ID = GeoDistance.readInt(data, offset);
		int nResult = GeoDistance.readInt(data, offset);

		boolean bDelete = false;
		if (nResult == 1) {
			for (DataManager.ObjBoard obj : mData.ListBoard) {
				if (obj.m_ID == ID) {
					mData.ListBoard.remove(obj);
					bDelete = true;
					break;
				}
			}
		}
		SendRecvEvent(what, bDelete ? 0 : 1);
	}

	/**
	 * Each entry is 8 bytes (id and name length) plus the name. No event is posted.
	 */
	public void RecvCancelType(int what) {
		mData.ListCancelType.clear();
		byte[] data = mSock.readData(4);
		int[] offset = {0};
		int size = GeoDistance.readIntAt(data, offset[0]);
		for (int i = 0; i < size; i++) {
			data = mSock.readData(8);
			int[] off2 = {0};
			int id = GeoDistance.readInt(data, off2);
			int nameLen = GeoDistance.readInt(data, off2);

			data = mSock.readData(nameLen);
			String name = GeoDistance.decodeText(data);	// Name

			DataManager.ObjCancel obj = new DataManager.ObjCancel();
			obj.Id = id;
			obj.Name = name;
			mData.ListCancelType.add(obj);

		}
	}

	public void RecvCancelRequest(int what) {
		byte[] data = mSock.readData(8);
		int[] offset = { 0 };
		int nResult = GeoDistance.readInt(data, offset);
		int nMsgLen = GeoDistance.readInt(data, offset);

		String szMessage = GeoDistance.decodeText(mSock.readData(nMsgLen));

		Message msg = getMessage(what);
		msg.obj = szMessage;
		msg.arg1 = nResult;
		sendMessage(msg);
	}

	/**
	 * Holds m_bCheckAppPackage for its whole run, so CheckAppPackage returns at once in the
	 * meantime. Each listed package with a launch intent is reported with command 1027, and so is
	 * "_root" when "su" could be started. Unlike CheckAppPackage, it never leads to an exit.
	 */
	public void RecvAppPackage(int what) {
		m_bCheckAppPackage = true;
		mData.ListAppPackage.clear();
		byte[] data = mSock.readData(4);
		int[] offset = { 0 };
		int size = GeoDistance.readIntAt(data, offset[0]);
		for (int i = 0; i < size; i++) {
			data = mSock.readData(8 + 4);
			int[] offbuf = { 0 };
			int Id = GeoDistance.readInt(data, offbuf);
			int actType = GeoDistance.readInt(data, offbuf);
			int nLen = GeoDistance.readInt(data, offbuf);

			data = mSock.readData(nLen);
			String nPackage = GeoDistance.decodeText(data); // Package

			DataManager.ObjAppPackage obj = new DataManager.ObjAppPackage();
			obj.Id = Id;
			obj.ActTypeCD = actType;
			obj.Package = nPackage;
			mData.ListAppPackage.add(obj);
		}

		boolean bRootCheck = false;
		try {
			Runtime.getRuntime().exec("su");
			bRootCheck = true;
		} catch (Exception e) {
		}

		int nLen = mData.ListAppPackage.size();
		if (nLen > 0 && mActivity != null) {
			PackageManager manager = mActivity.getPackageManager();
			if (manager != null) {
				for (int i = 0; i < mData.ListAppPackage.size(); i++) {
					DataManager.ObjAppPackage obj = mData.ListAppPackage.get(i);

					if (obj.Package.equalsIgnoreCase("_root") && bRootCheck == true) {
						// ONLY ROOT
						sendCmd(1027, obj.Id, obj.ActTypeCD);
					} else {
						Intent mIntent = manager.getLaunchIntentForPackage(obj.Package);
						if (mIntent != null) {
							sendCmd(1027, obj.Id, obj.ActTypeCD);
						}
					}
				}
			}
		}
		m_bCheckAppPackage = false;
	}

	/**
	 * The body is 8 bytes, and result 5 means success. In either case a toast and sound 7 follow,
	 * and the done tab is requested.
	 */
	public void RecvOrderWaitReq(int what) {
		byte[] packet = mSock.readData(8);
		int[] offset = { 0 };

		int orderID = GeoDistance.readInt(packet, offset);
		int result = GeoDistance.readInt(packet, offset);

		String strMsg;

		if (result == 5) {
			strMsg = mActivity.getString(R.string.msg_order_wait_ok);
		} else {
			strMsg = mActivity.getString(R.string.msg_order_wait_fail);
		}

		ViewToast(strMsg);
		onSoundPlay(7); // 알림음 재생
		onChangeRestartMainActivity(MainForm.TAG_TAB_DONE);
	}

	public void RecvMoneyListS(int what) {
		mData.ListMoney.removeAllElements();
		byte[] data = mSock.readData(4);
		int size = GeoDistance.readIntAt(data, 0);
		for (int i = 0; i < size; i++) {
			RecvMoneyList();
		}
		SendRecvEvent(what);
	}

	/**
	 * Fixed 128-byte record: amount, a checked flag that is true above 0, and three 40-byte texts
	 * (8 + 120 bytes).
	 */
	public void RecvMoneyList() {
		byte[] packet = mSock.readData(128);
		int[] offset = { 0 };

		int m_nMoney = GeoDistance.readInt(packet, offset);
		boolean m_bCheck = (GeoDistance.readInt(packet, offset) > 0);

		// 이름/날짜/메모는 40바이트 고정 길이
		String m_szName = GeoDistance.readNextText(packet, offset[0], 40, offset);
		String m_szDate = GeoDistance.readNextText(packet, offset[0], 40, offset);
		String m_szMemo = GeoDistance.readNextText(packet, offset[0], 40, offset);

		DataManager.ObjMoney obj = new DataManager.ObjMoney();
		obj.m_Money = m_nMoney;
		obj.m_bChecked = m_bCheck;
		obj.m_Name = m_szName;
		obj.m_Date = m_szDate;
		obj.m_Memo = m_szMemo;

		mData.ListMoney.add(obj);
	}

	/**
	 * A length word and a message. After the message is shown, the counts are requested again.
	 */
	public void RecvMoneyAdd(int what) {
		byte[] packet = mSock.readData(4);
		int msgLen = GeoDistance.readIntAt(packet, 0);
		packet = mSock.readData(msgLen);
		String errorMessage = GeoDistance.decodeText(packet);
		ViewToast(errorMessage);
		sendCmd(Protocol.CMD_ORDER_COUNT);
		SendRecvEvent(what);
	}

	/**
	 * A count word, then that many ints, stored in order.
	 */
	public void RecvReport(int what) {
		mData.ListRiderReport.removeAllElements();
		byte[] data = mSock.readData(4);
		int[] offset = new int[] { 0 };
		int len = GeoDistance.readInt(data, offset);
		data = mSock.readData(len * 4);
		offset[0] = 0;
		for (int i = 0; i < len; i++) {
			int value = GeoDistance.readInt(data, offset);
			mData.ListRiderReport.add(value);
		}
		SendRecvEvent(what);
	}

	/**
	 * Info log under the shared protocol tag, with the caller's tag as a prefix.
	 */
	public void Log(String TAG, String message) {
		Log.i(Protocol.TAG_DEF, TAG + " :: " + message);
	}

	/**
	 * Debug log under the given key instead of the shared tag.
	 */
	public void Log(String TAG, String message, String key) {
		Log.d(key, TAG + " :: " + message);
	}

	/**
	 * Every SendRecvEvent overload does nothing without a registered activity and its receive
	 * handler.
	 */
	public void SendRecvEvent(int what) {
		if (mActivity != null && mActivity.m_hRecvEvent != null) {
			mActivity.m_hRecvEvent.sendEmptyMessage(what);
		}
	}

	public void SendRecvEvent(int what, int param) {
		if (mActivity != null && mActivity.m_hRecvEvent != null) {
			Message msg = mActivity.m_hRecvEvent.obtainMessage();
			msg.what = what;
			msg.arg1 = param;
			mActivity.m_hRecvEvent.sendMessage(msg);
		}
	}

	public void SendRecvEvent(int what, int param1, int param2) {
		if (mActivity != null && mActivity.m_hRecvEvent != null) {
			Message msg = mActivity.m_hRecvEvent.obtainMessage();
			msg.what = what;
			msg.arg1 = param1;
			msg.arg2 = param2;
			mActivity.m_hRecvEvent.sendMessage(msg);
		}
	}

	public void SendRecvEvent(int what, Object obj, int param) {
		if (mActivity != null && mActivity.m_hRecvEvent != null) {
			Message msg = mActivity.m_hRecvEvent.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = param;
			mActivity.m_hRecvEvent.sendMessage(msg);
		}
	}

	/**
	 * The option travels as its ordinal in arg1, and title and message as a two-element array.
	 */
	public void ViewAlert(String title, String msg, Protocol.ALERT_OPTION option) {
		if (mActivity != null && mActivity.m_hViewEvent != null) {
			String[] strMsg = { title, msg };
			Message message = mActivity.m_hViewEvent.obtainMessage();
			message.what = Protocol.VIEW_EVENT_ALERT;
			message.arg1 = option.ordinal();
			message.obj = strMsg;
			mActivity.m_hViewEvent.sendMessage(message);
		}
	}

	/**
	 * Posted on the main looper 5 s later. The activity is looked up when the delay ends, so the
	 * notice reaches whichever screen is current then.
	 */
	public void ViewNotice(final String title, final String name, final String body, final int msgID) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mActivity != null && mActivity.m_hViewEvent != null) {
					String[] strMsg = { title, name, body };
					Message message = mActivity.m_hViewEvent.obtainMessage();
					message.what = Protocol.VIEW_EVENT_NOTICE;
					message.obj = strMsg;
					message.arg1 = msgID;
					mActivity.m_hViewEvent.sendMessage(message);
				}
			}
		}, 5000);
	}

	public void ViewMemo(String title, String name, String body) {
		if (mActivity != null && mActivity.m_hViewEvent != null) {
			String[] strMsg = { title, name, body };
			Message message = mActivity.m_hViewEvent.obtainMessage();
			message.what = Protocol.VIEW_EVENT_MEMO;
			message.obj = strMsg;
			mActivity.m_hViewEvent.sendMessage(message);
		}
	}

	/**
	 * Returns early after a login failure with no earlier success, or during auto-update.
	 * Otherwise the timers stop. After a successful login, up to MAX_RECONNECTED_COUNT silent
	 * reconnects are tried. Beyond that, or before any login, an error dialog is posted once, 800
	 * ms later.
	 */
	public void ViewError(NetworkManager.ErrorType error) {
		if ((!m_bLoginOK && m_bLoginFail) || m_bAutoUpdate == true) {
			return;
		}

		stopTimer();

		if ((MAX_RECONNECTED_COUNT > m_nReConnectedCnt) && m_bLoginOK) {
			m_nReConnectedCnt++;
			doReConnect();
		} else {
			// m_bErrorView keeps repeated errors from posting more than one dialog.
			if (mActivity != null && mActivity.m_hViewEvent != null && !m_bErrorView) {
				m_bErrorView = true;

				if (getActivity() != null) {
					onEventReceiver(getActivity().getClass());
					// 서버정지등의 오류시에 에러 확인 다이어로그 생성
					Message message = mActivity.m_hViewEvent.obtainMessage();
					message.what = Protocol.VIEW_EVENT_ERROR;
					message.obj = new String[] { NetworkManager.getErrorTitle(), NetworkManager.getErrorMessage(error) };
					mActivity.m_hViewEvent.sendMessageDelayed(message, 800);

				}


			}
		}
	}

	public void ViewNotification(String title, String content, String tickerText) {
		if (mActivity != null) {
			mActivity.onNotification(title, content, tickerText);
		}
	}

	public void ViewToast(String msg) {
		if (mActivity != null && mActivity.m_hViewEvent != null) {
			Message message = mActivity.m_hViewEvent.obtainMessage();
			message.what = Protocol.VIEW_EVENT_TOAST;
			message.obj = msg;
			mActivity.m_hViewEvent.sendMessage(message);
		}
	}

	public void onSoundPlayOrder(int id) {
		if (mActivity != null) {
			mActivity.onSoundPlayOrder(id);
		}
	}

	public void onSoundPlay(int id) {
		if (mActivity != null) {
			mActivity.onSoundPlay(id);
		}
	}

	/**
	 * READ_PHONE_NUMBERS counts as granted below Android R. From M on, a denied permission is
	 * requested and false returned, and the outcome arrives in the activity's permission-result
	 * callback. Below M there are no runtime grants, so true is returned.
	 */
	public boolean onPermissionCheck(String manifestPermission, int requestCode) {
		boolean ret = false;

		if (getActivity() == null)
			return ret;

		if (manifestPermission.equals(Manifest.permission.READ_PHONE_NUMBERS) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)) {
			ret = true;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (getActivity().checkSelfPermission(manifestPermission) == PackageManager.PERMISSION_DENIED) {
					if (!getActivity().shouldShowRequestPermissionRationale(manifestPermission)) {
						getActivity().requestPermissions(new String[] { manifestPermission }, requestCode);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							getActivity().requestPermissions(new String[] { manifestPermission }, requestCode);
					}
				} else {
					ret = true;
				}
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Needed before RecvRiderPos, which calls the service directly.
	 */
	public void setService(BackgroundService service) {
		mService = service;
	}

	public BackgroundService getService() {
		return mService;
	}

	public void setTabMain(MainForm tabMain) {
		m_TabMain = tabMain;
	}

	/**
	 * Any dialog already on screen is closed first. With no listener, the default button closes
	 * the dialog and sets m_b_PopupCheck true, which allows the next code-21 popup.
	 */
	public void onOpenAlert(Context context, String message, View.OnClickListener listener) {

		try {
			if (m_dlg_def != null) {
				if (m_dlg_def.isShowing()) {
					m_dlg_def.dismiss();
				}
				m_dlg_def = null;
			}
		} catch (Exception e) {
			m_dlg_def = null;
		}

		if (listener == null) {
			m_dlg_def = new DialogDefault(context, message, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_b_PopupCheck = true;
					m_dlg_def.dismiss();
					m_dlg_def = null;
				}
			});
		} else {
			m_dlg_def = new DialogDefault(context, message, listener);
		}

		m_dlg_def.show();
	}

	/**
	 * Scheduled by ReCallOrderSend through RequestQueue.reschedule. When it runs it checks the
	 * loop again and then requests the last queued order id with a 0 argument, or ends the wait
	 * when the loop may no longer run.
	 */
	class TimerSendReCall extends TimerTask {
		@Override
		public void run() {
			if (ReCallOrderCheck()) {
				sendCmd(Protocol.CMD_REQUEST, mReCall.getLastId(), 0);
			} else {
				ReCallWaitState(false);
			}
		}
	}
}
