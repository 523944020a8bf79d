/*
 * Shows one order to a rider and drives the actions on it, in one of two modes chosen by
 * mData.DataODeatil.m_MyOrder. An offered order reads DataOrder, masks contact data and runs an
 * auto-cancel countdown. An accepted order reads DataODeatil and offers real contacts plus
 * arrival, wait, cancel-request and re-order buttons. Button clicks send protocol commands through
 * mApp, and server replies arrive in onEventMessage and the onRecv callbacks, which either redraw
 * through initData and initButton or leave for the done tab or the order list. One Handler
 * runnable serves as the ticker in both modes and must be stopped with TimerStop before leaving;
 * completion runs Arrive, an optional card bill and CusEval before sendOrderSuccess.
 */
package welrolin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ext.kakao.navi.launch.KakaoNaviLauncher;
import ext.tmap.api.GeoPoint;
import ext.tmap.api.TMapApi;

import com.kakao.sdk.navi.model.CoordType;
import com.kakao.sdk.navi.model.Location;
import com.kakao.sdk.navi.model.NaviOption;

import app.net.AppEvent;
import core.net.RequestHub;
import common.ui.MessageHelper;
import common.util.GeoDistance;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager.ObjCancel;
import welrolin.manager.DataManager.ObjOrderDetail;
import welrolin.manager.DataManager.ObjOrderNumber;
import welrolin.manager.Protocol;
import welrolin.service.GoogleGeocoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The base activity supplies mApp, mData, setActivity, onSoundPlay and the event dispatch
 * overridden below; this class also listens to its own buttons' clicks.
 */
public class OrderDetail extends Base implements OnClickListener {

	/**
	 * IDs for the managed dialogs built in onCreateDialog; once created through showDialog, each
	 * dialog is cached and reused.
	 */
	static final int	DLG_CANCEL_TYPE		= 1;					// Input Cancel type ID
	static final int	DLG_PROGRESS		= 2;
	static final int	DLG_ORDER_OK		= 3;					// 접수확인
	static final int	DLG_ORDER_CANCEL	= 4;					// 취소확인
	static final int	DLG_ORDER_RE		= 5;

	/**
	 * Request codes for Arrive and CusEval, told apart in onActivityResult.
	 */
	static final int	REQUEST_ARRIVE		= 1000;
	static final int	REQUEST_EVAL		= 1001;
	/**
	 * Number of 800 ms ticks an offered order waits before the ticker cancels it on the rider's
	 * behalf.
	 */
	static final int	TIMEOUT_COUNT		= 10;

	TextView			m_TvCoName;
	TextView			m_TvCoTel;
	TextView			m_TvCuTel;
	TextView			m_TvCuName;
	TextView			m_TvMoney;
	TextView			m_TvCostAdd;
	TextView			m_TvFee;
	TextView			m_TvCuponType;
	TextView			m_TvSmemo;
	TextView			m_TvDmemo;
	TextView			m_TvRemark;
	TextView			m_TvAccTime;
	// 경유지 표시
	TextView			m_TvCostWayPoint;
	// 마일리지, 현금적용 금액 표시
	TextView			m_TvTitle9, m_TvMileage, m_TvRealMoney;

	// 요금상세 표시
	TextView			m_TvWait, m_TvWayPoint, m_TvSum;
	TableRow			m_TrMileage, m_TrRealMoney;
	TableRow			m_TrWait, m_TrWaypoint, m_TrSum, m_TrCostAdd;
	TableLayout			m_TableLayout;
	private DialogOrderType m_dlg_order_type = null;
	private DialogDefault m_dlg_def = null;

	Button				m_BtnOK, m_BtnReOrder, m_BtnClose, m_BtnWait;
	Button				m_BtnRe, m_BtnDel;

	/**
	 * Seconds left before the arrival button unlocks. initData copies it from
	 * DataODeatil.m_DoneTimeCheck and the ticker counts it down.
	 */
	int					m_nDoneTimeCheck	= 0;
	/**
	 * Seconds left before cancel and re-order unlock. initData copies it from
	 * DataODeatil.m_RemainSec and the ticker shows it and counts it down.
	 */
	int					m_nCancelTimeCheck	= 0;
	boolean				m_bWaitStateCheck	= false;
	/**
	 * Guards TimerStart so that repeated initData and initButton calls do not queue a second copy
	 * of the runnable. TimerStop clears it.
	 */
	boolean				m_bTimerSrart		= false;
	// 대리운전 여부 : 0:택시, 1:대리운전
	int					m_bCaba				= 0;
	// 길찾기 앱 선택 시 위치정보 읽기 여부 플래그
	private int			ChoiceMap			= 0;

	// 대리운전 출발지 메모(출발지 변경 시)
	private String		ReadDMemo			= "";

	boolean				m_bDlgOrderOk		= false;

	/**
	 * Set when DLG_ORDER_CANCEL is shown, so onDlgReOrderClick knows to dismiss that dialog first.
	 */
	boolean				m_bDlgOrderCancel	= false;
	// 중복이벤트 방지 체크
	boolean				m_bOrderEvent		= false;

	// 배차 확정 대기 카운트 (0이 되면 자동 취소)
	int					m_TimeCount			= TIMEOUT_COUNT;
	boolean				m_bResumeSkip		= false;

	private int			m_arv_lat			= 0;
	private int			m_arv_lng			= 0;

	/**
	 * Created on the activity's thread, so the runnable and every button change it makes run on
	 * the UI thread.
	 */
	private Handler		m_Handler			= new Handler();
	/**
	 * Ticker for both modes. For an offered order it shows m_TimeCount, decrements it, plays a
	 * sound and repeats every 800 ms. TimerStart sets the count to 10 and runs at once, so the
	 * label shows 10 down to 1, and after about 8 s the count hits 0 and onReOrderClick sends the
	 * cancel. For an accepted order it ticks every 1000 ms, counting down the arrival and cancel
	 * locks, and keeps rescheduling itself until TimerStop.
	 */
	private Runnable	m_TimerRunnable		= new Runnable() {
												@Override
												public void run() {
													if (!mData.DataODeatil.m_MyOrder) {
														if (m_TimeCount <= 0) {
															// 카운트 종료
															onReOrderClick();
															return;
														}
														CharSequence str =
														getString(
														R.string.label_order_detail_timer,
														m_TimeCount);
														m_BtnReOrder
														.setText(str);
														m_TimeCount--;
														onSoundPlay(6);
														m_Handler
														.postDelayed(
														this,
														800);
													} else {
														// The arrival lock has run out and the button is
														// still disabled, so the labels are restored and
														// arrival is enabled only while the order state is
														// below 6.
														if (m_nDoneTimeCheck <= 0
														&& !m_BtnOK.isEnabled()) {
															m_BtnOK
															.setText("도 착");
															m_BtnWait.setText("대 기");
															int nState = mData.DataODeatil.m_State;
															if (6 > nState) {
																m_BtnOK
																.setEnabled(true);
															} else {
																m_BtnOK
																.setEnabled(false);
															}
															m_BtnWait
															.setEnabled(false);
														} else if (m_nDoneTimeCheck > 0) {
															m_nDoneTimeCheck--;
															// Also decrements the model value, so a redraw,
															// which copies it back in initData, resumes from the
															// same second instead of the original lock.
															mData.DataODeatil.m_DoneTimeCheck--;
															CharSequence str = String
															.format("도 착[%d초]",
																	m_nDoneTimeCheck);
															m_BtnOK
															.setText(str);
														}
														// Runs on every tick once the cancel lock is over,
														// so cancel and re-order follow the current order
														// state.
														if (m_nCancelTimeCheck <= 0) {
															m_BtnDel
															.setText("오더 취소");
															int nState = mData.DataODeatil.m_State;
															if (6 > nState) {
																m_BtnDel
																.setEnabled(true);
																m_BtnRe
																.setEnabled(true);
															} else {
																m_BtnDel
																.setEnabled(false);
																m_BtnRe
																.setEnabled(false);
															}
														}
														// Counts down the model's remaining seconds. The
														// label uses m_nCancelTimeCheck before its
														// post-decrement, so with 30 left it shows 30 and
														// the field becomes 29.
														if (mData.DataODeatil.m_RemainSec > 0) {
															mData.DataODeatil.m_RemainSec--;
															CharSequence str = String
															.format("오더 취소[%d초]",
																	m_nCancelTimeCheck--);
															m_BtnDel
															.setText(str);
														}
														m_Handler
														.postDelayed(
														this,
														1000);
													}
												}
											};

	/**
	 * Resets the offered-order countdown to TIMEOUT_COUNT and runs the first tick immediately
	 * instead of after a delay.
	 */
	private void TimerStart() {
		if (!m_bTimerSrart) {
			m_bTimerSrart = true;
			m_TimeCount = TIMEOUT_COUNT;
			m_TimerRunnable.run();
		}
	}

	/**
	 * Removes every pending post of the runnable; without it the ticker keeps firing after the
	 * screen is left.
	 */
	private void TimerStop() {
		m_bTimerSrart = false;
		m_Handler.removeCallbacks(m_TimerRunnable);
	}

	/**
	 * Switches to accepted-order mode and redraws text and buttons from DataODeatil.
	 */
	private void setMyOrder() {
		mData.DataODeatil.m_MyOrder = true;
		initData();
		initButton();
	}

	// 접수 후 대기 시간 문자열
	private String getCusWaitTimeString(int nState, String strDoneTime, String strAcctTime) {
		String strRet = strAcctTime;
		// Only states 3 to 5 replace the accept time. Elapsed minutes are truncated by integer
		// division, and substring(11, 19) takes the HH:mm:ss part of a yyyy-MM-dd HH:mm:ss done
		// time. 25 minutes after a 14:05:30 accept therefore gives "대기 25분, 14:05:30(접)".
		if (3 <= nState && 6 > nState) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date currentTime = new Date();
			Date donetime = null;
			try {
				donetime = sdf.parse(strDoneTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long diffTime = (currentTime.getTime() - donetime.getTime()) / 60000;
			strRet = "대기 " + String.valueOf(diffTime) + "분, " + strDoneTime.substring(11, 19) + "(접)";
		}
		return strRet;
	}

	// 유효한 연락처 번호를 통화 목록에 채운다
	public void SetOrderCallNumber(ObjOrderDetail od) {
		// Cleared first so that repeated calls from initButton do not duplicate entries.
		mData.ListOrderCall.clear();
		String number = od.m_CallNumCus1;
		// A number is listed only when it has 8 to 13 characters and no '*', which rejects masked
		// values such as ***-****-****. Each of the three contacts gets its own label.
		if (number.length() >= 8 && number.length() <= 13 && number.indexOf("*") < 0) {
			ObjOrderNumber noc = new ObjOrderNumber();
			noc.m_title = "요청고객: ";
			noc.m_call_no = number;
			mData.ListOrderCall.add(noc);
		}
		number = od.m_CallNumCus2;
		if (number.length() >= 8 && number.length() <= 13 && number.indexOf("*") < 0) {
			ObjOrderNumber noc = new ObjOrderNumber();
			noc.m_title = "접수고객: ";
			noc.m_call_no = number;
			mData.ListOrderCall.add(noc);
		}
		number = od.m_CallNumRider;
		if (number.length() >= 8 && number.length() <= 13 && number.indexOf("*") < 0) {
			ObjOrderNumber noc = new ObjOrderNumber();
			noc.m_title = "첫콜기사: ";
			noc.m_call_no = number;
			mData.ListOrderCall.add(noc);
		}
		number = od.m_CallNumMemo;
		// The memo number is listed with an empty label and only a non-empty check, unlike the
		// three contacts above.
		if (number.length() > 0) {
			ObjOrderNumber noc = new ObjOrderNumber();
			noc.m_title = "";
			noc.m_call_no = number;
			mData.ListOrderCall.add(noc);
		}
	}

	public void ActionCallPopUp() {
		mApp.onChangeNextActivity(OrderDetailCall.class);
	}

	public void ActionCall(String number) {
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user, so no call permission is needed.
		Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		startActivity(call);
	}

	boolean checkSGMobilePackage() {
		boolean isInstalled = false;

		PackageManager pm = getPackageManager();

		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, and that
			// exception is what makes the result false.
			pm.getApplicationInfo("com.eksys.gis.sgmobile", PackageManager.GET_META_DATA);
			isInstalled = true;
		} catch (NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	/**
	 * Created only in onCreate when m_MapOption is 1 and null otherwise; the map paths open
	 * MapDisplay when it is null.
	 */
	private TMapApi	m_tmap_api			= null;
	public GoogleGeocoder m_location_find_goolge = null;

	/**
	 * Must run before initData, initButton and onUpdateTheme, which all use the views looked up
	 * here. onCreate calls it before the first onResume.
	 */
	public void init() {
		setContentView(R.layout.screen_order_detail);
		String ver = String.valueOf(AppManager.VERSION);
		String title = getString(R.string.app_name) + " [ver." + ver + "]";
		setTitle(title);

		m_BtnClose = (Button) this.findViewById(R.id.btn_order_detail_close);
		m_BtnClose.setOnClickListener(this);
		m_BtnClose.setText("닫 기");

		m_BtnOK = (Button) this.findViewById(R.id.btn_order_detail_ok);
		m_BtnOK.setOnClickListener(this);
		m_BtnOK.setText("확 정");

		m_BtnReOrder = (Button) this.findViewById(R.id.btn_order_detail_reorder);
		m_BtnReOrder.setOnClickListener(this);
		m_BtnReOrder.setText("취 소");

		m_BtnWait = (Button) this.findViewById(R.id.btn_order_detail_wait);
		m_BtnWait.setOnClickListener(this);
		m_BtnWait.setText("대 기");

		m_BtnDel = (Button) this.findViewById(R.id.btn_order_delete);
		m_BtnDel.setOnClickListener(this);
		m_BtnDel.setText("오더 취소");

		m_BtnRe = (Button) this.findViewById(R.id.btn_order_re);
		m_BtnRe.setOnClickListener(this);
		m_BtnRe.setText("오더 재접수");
		// Re-order is hidden when the center company ID is 951; the same check is repeated
		// wherever the button is made visible.
		m_BtnRe.setVisibility((mData.DataLogin.m_nRCenterCoID == 951) ? View.GONE : View.VISIBLE);

		m_TvCoName = (TextView) this.findViewById(R.id.tv_order_detail_coname);
		// 업체 전화번호
		m_TvCoTel = (TextView) this.findViewById(R.id.tv_order_detail_cotel);
		m_TvCuTel = (TextView) this.findViewById(R.id.tv_order_detail_cutel);
		m_TvCuName = (TextView) this.findViewById(R.id.tv_order_detail_cuname);
		m_TvMoney = (TextView) this.findViewById(R.id.tv_order_detail_money);
		m_TvCostAdd = (TextView) this.findViewById(R.id.tv_order_detail_cost_add);
		m_TvFee = (TextView) this.findViewById(R.id.tv_order_detail_fee);
		m_TvCuponType = (TextView) this.findViewById(R.id.tv_order_detail_cupontype);
		m_TvSmemo = (TextView) this.findViewById(R.id.tv_order_detail_smemo);
		m_TvSmemo.setSelected(true);
		m_TvDmemo = (TextView) this.findViewById(R.id.tv_order_detail_dmemo);
		m_TvCostWayPoint = (TextView) this.findViewById(R.id.tv_order_detail_costwaypoint);
		m_TvAccTime = (TextView) this.findViewById(R.id.tv_order_detail_acctime);
		m_TvRemark = (TextView) this.findViewById(R.id.tv_order_detail_remark);
		// 마일리지, 현금적용 금액 표시
		m_TvTitle9 = (TextView) this.findViewById(R.id.tv_order_detail_title9);
		m_TvMileage = (TextView) this.findViewById(R.id.tv_order_detail_mile);
		m_TvRealMoney = (TextView) this.findViewById(R.id.tv_order_detail_real_money);

		// 요금상세 부분
		m_TvWayPoint = (TextView) this.findViewById(R.id.tv_order_detail_waypoint);
		m_TvWait = (TextView) this.findViewById(R.id.tv_order_detail_wait);
		m_TvSum = (TextView) this.findViewById(R.id.tv_order_detail_sum);
		// 테마 배경을 적용할 TableLayout
		m_TableLayout = (TableLayout) this.findViewById(R.id.table_layout_detail);

		m_TrMileage = (TableRow) this.findViewById(R.id.tr_mile);
		m_TrWaypoint = (TableRow) this.findViewById(R.id.tr_waypoint);
		m_TrWait = (TableRow) this.findViewById(R.id.tr_wait);
		m_TrCostAdd = (TableRow) this.findViewById(R.id.tr_cost_add);
		m_TrSum = (TableRow) this.findViewById(R.id.tr_sum);
		m_TrRealMoney = (TableRow) this.findViewById(R.id.tr_real_money);

		m_location_find_goolge = new GoogleGeocoder();
	}

	public void initData() {

		// Offered order: money, fee and customer fields are masked, and a zero amount shows
		// "*****" instead of 0 won.
		if (!mData.DataODeatil.m_MyOrder) {
			String CuponType = null;
			String money = "";
			String fee = "";

			String text = String.format("경유지 : %s",
					mData.DataOrder.m_WayPoint == 1 ? "있음" : "없음");

			if (mData.DataOrder.m_Cost == 0) {
				money = "*****";
			} else {
				money = GeoDistance.formatNumber(mData.DataOrder.m_Cost) + "원";
			}
			m_TvMoney.setText(money);
			// The extra-charge row appears for any non-zero amount, negative included, while the
			// wait and waypoint rows need a positive amount.
			if (mData.DataOrder.m_CostAdd != 0) {
				m_TrCostAdd.setVisibility(View.VISIBLE);
				m_TvCostAdd.setText(GeoDistance.formatNumber(mData.DataOrder.m_CostAdd) + "원");
			} else {
				m_TrCostAdd.setVisibility(View.GONE);
			}
			if (mData.DataOrder.m_Receipts == 0) {
				fee = "*****";
			} else {
				fee = GeoDistance.formatNumber(mData.DataOrder.m_Receipts) + "원";
			}
			m_TvFee.setText(fee);
			String stkName = "";
			// 대리호출 콜은 기사로 표시
			m_bCaba = mData.DataOrder.m_bCaba;
			if (m_bCaba == 1) {
				stkName = "[기사]";
			} else {
				stkName = "****";
			}
			m_TvCuName.setText(stkName);
			m_TvSmemo.setText(mData.DataOrder.m_SMemo);
			m_TvDmemo.setText(mData.DataOrder.m_DMemo);
			m_TvCostWayPoint.setText(text);
			m_TvCoName.setText("****");
			m_TvCoTel.setText("***-****-****");
			m_TvCuTel.setText("***-****-****");
			// A negative distance blanks the field; otherwise the acceptance-time field shows the
			// distance in metres.
			if (mData.DataOrder.m_Distance < 0) {
				m_TvAccTime.setText("");
			} else {
				String acctime = String.valueOf(mData.DataOrder.m_Distance) + " m";
				m_TvAccTime.setText(acctime);
			}

			m_TvTitle9.setText(R.string.label_order_detail_title9_2);
			// Starts the auto-cancel countdown. Because of the m_bTimerSrart guard, the initData
			// call in each onResume does not reset a countdown already running.
			TimerStart();

			// Payment type codes 0 to 4 set the label; any other code leaves the previous text
			// unchanged.
			switch (mData.DataOrder.m_nCuponType) {
				case 0:
					CuponType = "현금";
					break;
				case 1:
					if (mData.DataOrder.m_MileType == 1) {
						CuponType = "전액 마일리지";
					} else {
						CuponType = "일부 마일리지";
					}
					break;
				case 2:
					CuponType = "신용";
					break;
				case 3:
					CuponType = "후불콜";
					break;
				case 4:
					CuponType = "카드";
					break;
			}
			if (CuponType != null) {
				m_TvCuponType.setText(CuponType);
			}

			if (mData.DataOrder.m_CostWait > 0) {
				m_TrWait.setVisibility(View.VISIBLE);
				m_TvWait.setText(GeoDistance.formatNumber(mData.DataOrder.m_CostWait) + "원");
			} else {
				m_TrWait.setVisibility(View.GONE);
			}
			if (mData.DataOrder.m_CostWayPoint > 0) {
				m_TrWaypoint.setVisibility(View.VISIBLE);
				m_TvWayPoint.setText(GeoDistance.formatNumber(mData.DataOrder.m_CostWayPoint) + "원");
			} else {
				m_TrWaypoint.setVisibility(View.GONE);
			}

			// The total row appears only when one of the three surcharge rows above is shown.
			if (mData.DataOrder.m_CostWait > 0 || mData.DataOrder.m_CostWayPoint > 0
					|| mData.DataOrder.m_CostAdd != 0) {
				m_TrSum.setVisibility(View.VISIBLE);
				m_TvSum.setText(GeoDistance.formatNumber(mData.DataOrder.m_Sum) + "원");
			} else {
				m_TrSum.setVisibility(View.GONE);
			}
		} else {
			// Accepted order: the two lock counters are copied from the model so the ticker
			// resumes them.
			m_bCaba = mData.DataODeatil.m_bCaba;
			m_nDoneTimeCheck = mData.DataODeatil.m_DoneTimeCheck;
			m_nCancelTimeCheck = mData.DataODeatil.m_RemainSec;
			// 대리호출 콜은 기사로 표시
			String stkName = "[기사]";
			// Designated-driver orders always show "[기사]". Other orders show the customer type
			// from m_CType, with any code other than 0 or 1 shown as 법인, followed by the name when
			// there is one.
			if (m_bCaba != 1) {
				switch (mData.DataODeatil.m_CType) {
					case 0:
						stkName = "[개인]";
						break;

					case 1:
						stkName = "[업소]";
						break;
					default:
						stkName = "[법인]";
						break;
				}
				if (mData.DataODeatil.m_CuName.length() > 0) {
					stkName = stkName + "-" + mData.DataODeatil.m_CuName;
				}
			}
			m_TvCuName.setText(stkName);
			String money = GeoDistance.formatNumber(mData.DataODeatil.m_Cost) + "원";
			m_TvMoney.setText(money);

			String fee = GeoDistance.formatNumber(mData.DataODeatil.m_Receipts) + "원";
			m_TvFee.setText(fee);

			if (mData.DataODeatil.m_CostAdd != 0) {
				m_TrCostAdd.setVisibility(View.VISIBLE);
				m_TvCostAdd.setText(GeoDistance.formatNumber(mData.DataODeatil.m_CostAdd) + "원");
			} else {
				m_TrCostAdd.setVisibility(View.GONE);
			}
			m_TvSmemo.setText(mData.DataODeatil.m_SMemo);
			m_TvDmemo.setText(mData.DataODeatil.m_DMemo);
			String text = String.format("경유지 : %s",
					mData.DataODeatil.m_WayPoint == 1 ? "있음" : "없음");
			m_TvCostWayPoint.setText(text);
			m_TvCoName.setText(mData.DataODeatil.m_CoName);
			m_TvCoTel.setText(mData.DataODeatil.m_GroupName);
			m_TvCuTel.setText(mData.DataODeatil.m_CallNumCus1);
			m_TvRemark.setText(mData.DataODeatil.m_SRemark);
			// substring(10) keeps everything after the first ten characters of m_CallTime; for a
			// yyyy-MM-dd HH:mm:ss value that is " HH:mm:ss". It is shown beside the accept time
			// only in states 3 to 5.
			String donetime = mData.DataODeatil.m_CallTime.substring(10) + "(접)";
			if (3 <= mData.DataODeatil.m_State
					&& 6 > mData.DataODeatil.m_State) {
				m_TvAccTime.setText(donetime + "," + mData.DataODeatil.m_AccTime);
			} else {
				m_TvAccTime.setText(mData.DataODeatil.m_AccTime);
			}
			// 마일리지, 현금적용결제 내용
			if (mData.DataODeatil.m_CouponMoney > 0) {
				// The cash part is the total minus the mileage part, so a 15000 total with 5000
				// mileage shows 5000 and 10000 in the two rows.
				String mile = GeoDistance.formatNumber(mData.DataODeatil.m_CouponMoney) + "원";
				String real_money = GeoDistance.formatNumber(mData.DataODeatil.m_Sum
						- mData.DataODeatil.m_CouponMoney)
						+ "원";
				m_TrMileage.setVisibility(View.VISIBLE);
				m_TrRealMoney.setVisibility(View.VISIBLE);
				m_TvMileage.setText(mile);
				m_TvRealMoney.setText(real_money);
			} else {
				m_TrMileage.setVisibility(View.GONE);
				m_TrRealMoney.setVisibility(View.GONE);
			}

			m_TvTitle9.setText(R.string.label_order_detail_title9_1);
			String CuponType = null;
			// Uses the same code table as the offered-order branch, read from m_CupontType.
			switch (mData.DataODeatil.m_CupontType) {
				case 0:
					CuponType = "현금";
					break;
				case 1:
					if (mData.DataODeatil.m_MileType == 1) {
						CuponType = "전액 마일리지";
					} else {
						CuponType = "일부 마일리지";
					}
					break;
				case 2:
					CuponType = "신용";
					break;
				case 3:
					CuponType = "후불콜";
					break;
				case 4:
					CuponType = "카드";
					break;
			}
			if (CuponType != null) {
				m_TvCuponType.setText(CuponType);
			}

			// 요금상세 창 보이기
			if (mData.DataODeatil.m_WaitCost > 0) {
				m_TrWait.setVisibility(View.VISIBLE);
				m_TvWait.setText(GeoDistance.formatNumber(mData.DataODeatil.m_WaitCost) + "원");
			} else {
				m_TrWait.setVisibility(View.GONE);
			}
			if (mData.DataODeatil.m_WayPointCost > 0) {
				m_TrWaypoint.setVisibility(View.VISIBLE);
				m_TvWayPoint.setText(GeoDistance.formatNumber(mData.DataODeatil.m_WayPointCost) + "원");
			} else {
				m_TrWaypoint.setVisibility(View.GONE);
			}
			if (mData.DataODeatil.m_WaitCost > 0 || mData.DataODeatil.m_WayPointCost > 0
					|| mData.DataODeatil.m_CostAdd != 0) {
				m_TrSum.setVisibility(View.VISIBLE);
				int nSum = mData.DataODeatil.m_Sum;
				m_TvSum.setText(GeoDistance.formatNumber(nSum) + "원");
			} else {
				m_TrSum.setVisibility(View.GONE);
			}
		}
	}

	public void initButton() {
		// Offered order: only confirm and cancel work. Close, wait, delete and re-order stay off,
		// so the rider must decide or let the countdown expire.
		if (!mData.DataODeatil.m_MyOrder) {
			m_BtnOK.setEnabled(true);
			m_BtnDel.setVisibility(View.GONE);
			m_BtnRe.setVisibility(View.GONE);
			m_BtnReOrder.setEnabled(true);
			m_BtnReOrder.setVisibility(View.VISIBLE);
			m_BtnClose.setEnabled(false);
			m_BtnWait.setEnabled(false);
		} else {
			m_BtnOK.setText("도 착");
			// Arrival, wait, cancel and re-order can be used only in states 4 and 5; every other
			// state disables them.
			if (mData.DataODeatil.m_State == 4
					|| mData.DataODeatil.m_State == 5) {
				// While the arrival lock is counting, the button stays disabled and the ticker
				// enables it when the lock reaches 0.
				if (m_nDoneTimeCheck > 0) {
					m_BtnOK.setEnabled(false);
					m_BtnWait.setEnabled(false);
					m_bWaitStateCheck = (mData.DataODeatil.m_State == 4);
					TimerStart();
				} else {
					m_BtnOK.setEnabled(true);
					m_BtnWait.setEnabled(false);
				}
				// The cancel lock is positive, negative or zero. Positive shows locked buttons
				// that the ticker later unlocks, negative hides them, and zero shows them enabled.
				if (m_nCancelTimeCheck > 0) {
					m_BtnDel.setEnabled(false);
					m_BtnDel.setVisibility(View.VISIBLE);
					m_BtnRe.setEnabled(false);
					m_BtnRe.setVisibility((mData.DataLogin.m_nRCenterCoID == 951) ? View.GONE
							: View.VISIBLE);
					// the same timer enables cancel and re-order once this countdown has run out
					TimerStart();
				} else if (m_nCancelTimeCheck != 0) {
					m_BtnDel.setEnabled(false);
					m_BtnDel.setVisibility(View.GONE);
					m_BtnRe.setEnabled(false);
					m_BtnRe.setVisibility(View.GONE);
				} else {
					m_BtnDel.setEnabled(true);
					m_BtnDel.setVisibility(View.VISIBLE);
					m_BtnRe.setEnabled(true);
					m_BtnRe.setVisibility((mData.DataLogin.m_nRCenterCoID == 951) ? View.GONE
							: View.VISIBLE);
				}
				// 대리호출 도착 상태에서는 지도 버튼 사용 금지
				if (mData.DataODeatil.m_bCaba == 1) {
					m_BtnReOrder.setEnabled(false);
				} else {
					m_BtnReOrder.setEnabled(true);
				}
			} else {
				m_BtnOK.setEnabled(false);
				m_BtnWait.setEnabled(false);
				m_BtnReOrder.setEnabled(false);
				m_BtnDel.setVisibility(View.GONE);
				m_BtnRe.setVisibility(View.GONE);
			}
			// In this mode the reorder button acts as a map button (onReOrderClick opens the map),
			// but here it is relabelled and hidden.
			m_BtnReOrder.setText("지도");
			m_BtnReOrder.setVisibility(View.GONE);
			m_BtnClose.setEnabled(true);

			Drawable d = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);

			// The group number becomes tappable only when it passes the same 8-to-13-character,
			// no-'*' test used for call numbers; a tap opens the dialer with it.
			if (mData.DataODeatil.m_GroupName.length() >= 8
					&& mData.DataODeatil.m_GroupName.length() <= 13
					&& mData.DataODeatil.m_GroupName.indexOf("*") < 0) {
				String tel = GeoDistance.formatPhoneNumber(mData.DataODeatil.m_GroupName);
				m_TvCoTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				m_TvCoTel.setLinksClickable(false);
				m_TvCoTel.setText(tel);
				m_TvCoTel.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
				m_TvCoTel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActionCall(tel);
					}
				});
			}

			// 번호가 유효한 번호인 경우만 남겨둠
			if (mData.DataODeatil.m_CallNumCus1.length() >= 8
					&& mData.DataODeatil.m_CallNumCus1.length() <= 13
					&& mData.DataODeatil.m_CallNumCus1.indexOf("*") < 0) {
				// The call list is filled only when the first customer number is valid. Tapping
				// this field opens the call chooser screen instead of the dialer.
				SetOrderCallNumber(mData.DataODeatil);
				String tel = GeoDistance.formatPhoneNumber(mData.DataODeatil.m_CallNumCus1);
				m_TvCuTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				m_TvCuTel.setLinksClickable(false);
				m_TvCuTel.setText(tel);
				m_TvCuTel.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
				m_TvCuTel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActionCallPopUp();
					}
				});
			}

			// The map icons below are attached only to state-4, non-driver orders; each early
			// return leaves the rest unset.
			if (mData.DataODeatil.m_MyOrder) {
				if (mData.DataODeatil.m_State != 4) {
					// 접수상태가 접수가 아니라면 종료
					return;
				}
				if (mData.DataODeatil.m_bCaba == 1) {
					return;
				}
				// 발지가 있으면 발지출력 버튼 활성화
				if (mData.DataODeatil.m_PosX > 0) {
					Drawable dFrom = getResources().getDrawable(R.drawable.ic_map30_cr);
					m_TvSmemo.setCompoundDrawablesWithIntrinsicBounds(null, null, dFrom, null);
					m_TvSmemo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showmap_detail(0);
						}
					});
				}
				// 기본지도는 도착지 선택 없음
				if (mApp.m_MapOption == 0)
					return;

				// With the default map (m_MapOption 0) no destination icon is added, and one is
				// added only when navigation coordinates exist.
				if (mData.DataODeatil.m_DPosX_Navi > 0) {
					Drawable dTo = getResources().getDrawable(R.drawable.ic_map30_cb);
					m_TvDmemo.setCompoundDrawablesWithIntrinsicBounds(null, null, dTo, null);
					m_TvDmemo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showmap_detail(1);
						}
					});
				}
			}
		}
	}

	/**
	 * nFeatureID 0 shows the departure (m_PosX/m_PosY, m_SMemo); any other value shows the
	 * navigation destination (m_DPosX_Navi/m_DPosY_Navi, m_DMemo). The app used follows
	 * m_MapOption 0, 1 or 2.
	 */
	private void showmap_detail(int nFeatureID) {
		if (mApp.m_MapOption == 0) {
			mApp.onChangeNextActivity(MapDisplay.class);
		} else if (mApp.m_MapOption == 1) {

			// ## TMAP
			if (m_tmap_api == null) {
				// Without a TMapApi instance, the built-in map screen is opened instead.
				mApp.onChangeNextActivity(MapDisplay.class);
				return;
			}

			double PosX = 0;
			double PosY = 0;
			String strName = "";
			GeoPoint point = null;

			if (nFeatureID == 0) {
				PosX = GeoDistance.toLongitude(mData.DataODeatil.m_PosX);
				PosY = GeoDistance.toLatitude(mData.DataODeatil.m_PosY);
				strName = mData.DataODeatil.m_SMemo;
				// GeoPoint takes latitude first, then longitude.
				point = new GeoPoint(PosY, PosX);
			} else {
				PosX = GeoDistance.toLongitude(mData.DataODeatil.m_DPosX_Navi);
				PosY = GeoDistance.toLatitude(mData.DataODeatil.m_DPosY_Navi);
				strName = mData.DataODeatil.m_DMemo;
				point = new GeoPoint(PosY, PosX);
			}

			if (m_tmap_api.isInstalled()) {
				float latitude = (float) point.latitude();
				float longitude = (float) point.longitude();
				m_tmap_api.showLocation(strName, longitude, latitude);
				m_tmap_api.invoke();
			} else {
				LayoutInflater factor = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				@SuppressLint("InflateParams")
				View view = factor.inflate(R.layout.popup_app_exit, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetail.this);
				builder.setTitle("알림");
				builder.setMessage("티맵을 설치하시겠습니까?");
				builder.setView(view);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Tmap 설치 URL 조회
						Thread t = new Thread() {
							public void run() {
								// getInstallUrls runs on a worker thread, and the first returned
								// URL is opened.
								TMapApi tmapapi = new TMapApi(OrderDetail.this);
								ArrayList<String> arrURLs = tmapapi.getInstallUrls();
								if (arrURLs == null) {
									mApp.onChangeNextActivity(MapDisplay.class);
								} else {
									// Only the first install URL returned is opened.
									Uri t_uri = Uri.parse(arrURLs.get(0).toString());
									Intent t_intent = new Intent(Intent.ACTION_VIEW);
									t_intent.setData(t_uri);
									startActivity(t_intent);
								}
							}
						};
						t.start();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		} else if (mApp.m_MapOption == 2) {
			double PosX = 0;
			double PosY = 0;
			String strName = "";

			if (nFeatureID == 0) {
				PosX = GeoDistance.toLongitude(mData.DataODeatil.m_PosX);
				PosY = GeoDistance.toLatitude(mData.DataODeatil.m_PosY);
				strName = mData.DataODeatil.m_SMemo;
			} else {
				PosX = GeoDistance.toLongitude(mData.DataODeatil.m_DPosX_Navi);
				PosY = GeoDistance.toLatitude(mData.DataODeatil.m_DPosY_Navi);
				strName = mData.DataODeatil.m_DMemo;
			}
			KakaoNaviLauncher navi = new KakaoNaviLauncher();
			// Location takes the name, then x as longitude and y as latitude, both as strings. The
			// WGS84 option below declares them as plain degrees.
			Location destination = new Location(strName, "" + PosX, "" + PosY);

			NaviOption navioptions = new NaviOption(CoordType.WGS84);
			// When the navigation app is missing, the navigation web launch page opens in a
			// browser instead.
			Intent intent = navi.isNaviInstalled(this) ?
					navi.getNaviIntent(destination, navioptions)
					: new Intent(Intent.ACTION_VIEW, Uri.parse("https://kakaonavi.kakao.com/launch/index.do"));
			startActivity(intent);
		}
	}

	public void onAcceptClick() {
		// Accepting needs a current GPS fix. A zero or negative temp coordinate means none yet, so
		// the click only shows a toast.
		if (mData.SaveGPS.m_TempLatitude <= 0 || mData.SaveGPS.m_TempLongitude <= 0) {
			Toast.makeText(this, "위치정보 갱신중입니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		mApp.m_bScreenChange = true;
		if (mData.DataODeatil.m_MyOrder) {
			// Accepted driver orders finish at once with zero fares. Other accepted orders go
			// through Arrive, whose result continues in onActivityResult.
			if (mData.DataODeatil.m_bCaba == 1) {
				mApp.sendOrderSuccess(mData.DataODeatil.m_OrderID, mData.DataODeatil.m_DLocate,
						mData.DataODeatil.m_DLocate2,
						mData.DataODeatil.m_DPosX, mData.DataODeatil.m_DPosY, 0, 0, 0, ChoiceMap,
						mData.DataODeatil.m_DMemo, ReadDMemo);
				onChangeDoneActivity();
			} else {
				startActivityForResult(new Intent(this, Arrive.class), REQUEST_ARRIVE);
			}
		} else {
			// Offered order: the buttons are locked, cancel and re-order revealed, and the
			// countdown stopped before the accept is sent, so the ticker cannot also send a
			// cancel.
			m_BtnOK.setEnabled(false);
			m_BtnReOrder.setEnabled(false);
			m_BtnClose.setEnabled(true);
			m_BtnDel.setVisibility(View.VISIBLE);

			m_BtnRe
					.setVisibility((mData.DataLogin.m_nRCenterCoID == 951) ? View.GONE : View.VISIBLE);
			TimerStop();
			int bCaba = mData.DataOrder.m_bCaba;
			// The accept count is set to 1 for bCaba 0 or 1; CMD_ACCEPT_REORDER_R resets it to 0.
			if (bCaba == 0 || bCaba == 1) {
				mData.DataOCount.m_AccCount = 1;
			}
			mApp.sendCmd(Protocol.CMD_ACCEPT, mData.DataOrder.m_OrderID, 0);
		}
	}

	public void onWaitOrderClick() {
		mApp.m_bScreenChange = true;
		// Only accepted orders send a wait request. The ticker is stopped first so it cannot
		// re-enable or relabel buttons meanwhile.
		if (mData.DataODeatil.m_MyOrder) {
			m_BtnWait.setEnabled(false);
			TimerStop();
			m_BtnWait.setText("대 기");
			mApp.sendCmd(Protocol.CMD_ORDER_WAIT_REQ, mData.DataODeatil.m_OrderID, 0);
		}
	}

	public void onReOrderClick() {
		mApp.m_bScreenChange = true;
		// Accepted order: the button acts as the map button and needs a departure coordinate.
		if (mData.DataODeatil.m_MyOrder) {
			// 출발지 좌표가 있으면 지도 표시
			if (mData.DataODeatil.m_PosX > 0) {
				showMap();

			} else {
				MessageHelper.showToast(OrderDetail.this, "출발지 좌표가 없습니다!");
			}
		} else {
			// Offered order, including the countdown reaching 0: same cancel path as
			// onDlgReOrderClick, but without its duplicate guard.
			TimerStop();
			m_BtnOK.setEnabled(false);
			m_BtnReOrder.setEnabled(false);
			m_BtnClose.setEnabled(true);
			mApp.sendCmd(Protocol.CMD_REORDER_S, mData.DataOrder.m_OrderID, 0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
			// Shown while a request is outstanding. It can be cancelled with back, and the reply
			// still arrives afterwards.
			case DLG_PROGRESS:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.label_loading));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				dlg = progress;
				break;
			case DLG_CANCEL_TYPE:
				LayoutInflater inflater = LayoutInflater.from(this);
				@SuppressLint("InflateParams")
				View mLayCancel = inflater.inflate(R.layout.popup_cancel_type, null);
				// Both reason dialogs assign mSpCancel and mEditCancel, so these fields point at
				// whichever of the two was created last.
				mEditCancel = (EditText) mLayCancel.findViewById(R.id.et_cancel_type);
				mSpCancel = (Spinner) mLayCancel.findViewById(R.id.sp_cancel_type);

				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
						R.layout.spinner_item_order_view);

				mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				// Position 0 is a placeholder, so spinner position p corresponds to ListCancelType
				// index p - 1.
				mAdapter.add("사유선택");

				for (ObjCancel data : mData.ListCancelType) {
					mAdapter.add(data.Name);
				}
				mSpCancel.setAdapter(mAdapter);
				mSpCancel.setSelection(0);
				mSpCancel.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
						// Positions past the last reason are ignored. With 3 reasons, positions 0
						// to 3 copy their text into the edit box.
						if (position >= mData.ListCancelType.size() + 1) {
							return;
						}
						String strText = (String) mSpCancel.getItemAtPosition(position);
						mEditCancel.setText(strText);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				dlg = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_check_on)
						.setTitle("취소요청")
						.setView(mLayCancel)
						.setPositiveButton(R.string.label_cancel_type_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// If the placeholder is still selected, the dialog stays
										// open with a toast and nothing is sent.
										if (mSpCancel.getSelectedItemPosition() == 0) {
											Toast.makeText(OrderDetail.this, "사유를 선택해주세요.",
													Toast.LENGTH_SHORT).show();
											return;
										}
										dismissDialog(DLG_CANCEL_TYPE);
										onCancelRequest();
									}
								})
						.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dismissDialog(DLG_CANCEL_TYPE);
							}
						}).create();
				break;

			case DLG_ORDER_OK:
				// Confirm dialog for accepting an offered order; its positive button runs
				// onDlgAcceptClick.
				dlg = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_check_o)
						.setTitle("진행요청 확인")
						.setMessage("배차 진행을 [확정] 하시겠습니까?")
						.setPositiveButton(R.string.decide,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										onDlgAcceptClick();
									}
								})
						.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).create();
				break;
			case DLG_ORDER_CANCEL:
				// Confirm dialog for cancelling an offered order, opened by onOrdDelete; its
				// positive button runs onDlgReOrderClick.
				dlg = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_check_x)
						.setTitle("진행취소 확인")
						.setMessage("배차 진행을 [취소] 하시겠습니까?")
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										onDlgReOrderClick();
									}
								})
						.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).create();
				break;

			case DLG_ORDER_RE:
				LayoutInflater inflater1 = LayoutInflater.from(this);
				@SuppressLint("InflateParams")
				View mLayCancel1 = inflater1.inflate(R.layout.popup_cancel_type, null);
				mEditCancel = (EditText) mLayCancel1.findViewById(R.id.et_cancel_type);
				mSpCancel = (Spinner) mLayCancel1.findViewById(R.id.sp_cancel_type);

				ArrayAdapter<String> mAdapter1 = new ArrayAdapter<String>(this,
						R.layout.spinner_item_order_view);

				mAdapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
				mAdapter1.add("사유선택");

				// The re-order dialog offers one fixed reason, so the only valid positions are 0
				// and 1.
				mAdapter1.add("기사:잘못찍음");
				mSpCancel.setAdapter(mAdapter1);
				mSpCancel.setSelection(0);
				mSpCancel.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
						if (position >= 2) {
							return;
						}
						String strText = (String) mSpCancel.getItemAtPosition(position);
						mEditCancel.setText(strText);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				dlg = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_check_on)
						.setTitle("재접수")
						.setView(mLayCancel1)
						.setPositiveButton(R.string.label_cancel_type_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (mSpCancel.getSelectedItemPosition() == 0) {
											Toast.makeText(OrderDetail.this, "사유를 선택해주세요.",
													Toast.LENGTH_SHORT).show();
											return;
										}
										dismissDialog(DLG_ORDER_RE);
										onOrderRe();
									}
								})
						.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dismissDialog(DLG_ORDER_RE);
							}
						}).create();
				break;

			default:
				break;
		}
		return dlg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_order_detail_ok:
				onAcceptClick();
				break;

			case R.id.btn_order_detail_wait:
				onWaitOrderClick();
				break;

			case R.id.btn_order_detail_reorder:
				onReOrderClick();
				break;

			case R.id.btn_order_detail_close:
				mApp.m_bScreenChange = true;
				onChangeDoneActivity();
				break;
			case R.id.btn_order_delete:
				onOrdDelete();
				break;

			case R.id.btn_order_re:
				// Any earlier notice dialog is dropped before a new one is created, so m_dlg_def
				// holds at most one. Exceptions while dismissing are swallowed and the reference
				// is cleared.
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
				// Two-step confirmation: the notice must be acknowledged, then DialogOrderType
				// asks again, and only its first listener calls onOrderRe.
				m_dlg_def = new DialogDefault(OrderDetail.this,
						"● 배차 후 3분 초과 재접수 요청 시 1시간 업무정지\n● 배차 후 5분 초과 재접수 요청 시 24시간 업무정지\n● 허위 보고 시 즉시 3일간 업무 정지됩니다.",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								m_dlg_def.dismiss();
								m_dlg_def = null;
								if (m_dlg_order_type != null) {
									if (m_dlg_order_type.isShowing()) {
										m_dlg_order_type.dismiss();
									}
									m_dlg_order_type = null;
								}
								// The first listener confirms and the second only dismisses.
								// onOrdDelete builds the same dialog with 0 and the cancel-request
								// title.
								m_dlg_order_type = new DialogOrderType(OrderDetail.this, 1,
										"재접수", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										m_dlg_order_type.dismiss();
										m_dlg_order_type = null;
										onOrderRe();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										m_dlg_order_type.dismiss();
									}
								});
								m_dlg_order_type.show();
							}
						});
				m_dlg_def.show();

				break;
			default:
				break;
		}
	}

	public void onDlgReOrderClick() {
		// Closes the confirm dialog when onOrdDelete opened it.
		if (m_bDlgOrderCancel) {
			m_bDlgOrderCancel = false;
			dismissDialog(DLG_ORDER_CANCEL);
		}
		// 중복이벤트 체크
		if (!m_bOrderEvent) {
			// m_bOrderEvent is shared with onDlgAcceptClick and nothing in this class clears it.
			// Across both methods, only the first call sends a command.
			m_bOrderEvent = true;
		} else {
			return;
		}
		TimerStop();
		m_BtnOK.setEnabled(false);
		m_BtnReOrder.setEnabled(false);
		m_BtnClose.setEnabled(true);
		mApp.sendCmd(Protocol.CMD_REORDER_S, mData.DataOrder.m_OrderID, 0);
	}

	public void onDlgAcceptClick() {
		if (m_bDlgOrderOk) {
			m_bDlgOrderOk = false;
			dismissDialog(DLG_ORDER_OK);
		}

		// 중복이벤트 체크
		if (m_bOrderEvent) {
			return;
		} else {
			m_bOrderEvent = true;
		}
		m_BtnOK.setEnabled(false);
		m_BtnReOrder.setEnabled(false);
		m_BtnClose.setEnabled(true);

		TimerStop();
		// 접수 버튼 처리 명령
		if (mData.DataOrder.m_bCaba == 0) {
			// Unlike onAcceptClick, only bCaba 0 sets the accept count here.
			mData.DataOCount.m_AccCount = 1;
		}
		// Sends DataODeatil's order ID, whereas onAcceptClick sends DataOrder's.
		mApp.sendCmd(Protocol.CMD_ACCEPT, mData.DataODeatil.m_OrderID, 0);
	}

	@Override
	public void onReceiveEvent(Message msg, AppEvent event) {
		switch (event) {
			// dismissDialog throws IllegalArgumentException when the progress dialog was never
			// shown, so the catch still shows the error text.
			case EXCEPTION:
				try {
					dismissDialog(DLG_PROGRESS);
					Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to the card billing request sent from onActivityResult.
			case INIRiderAppReqrealbill:
				onEventCardSend(msg);
				break;
			default:
				super.onReceiveEvent(msg, event);
				break;
		}
	}

	@Override
	protected void onEventMessage(Message msg) {
		// Protocol replies either redraw this screen or leave it; codes not handled here go to the
		// base class.
		switch (msg.what) {
			case Protocol.CMD_SUCCESS:
				onChangeDoneActivity();
				break;
			// Same as setMyOrder: switch to accepted mode and redraw.
			case Protocol.CMD_O_DETAIL:
				mData.DataODeatil.m_MyOrder = true;
				initData();
				initButton();
				break;
			case Protocol.CMD_CANCEL_REQUEST:
				onRecvCancelRequest(msg);
				break;
			// Handled here, then also passed on to the base class.
			case Protocol.CMD_RIDER_CUS_CALL:
				onRecvRiderCusCall(msg);
				super.onEventMessage(msg);
				break;
			case Protocol.CMD_ACCEPT_REORDER_R:
				// Re-order accepted: the accept count is cleared and the screen closes.
				mData.DataOCount.m_AccCount = 0;
				onChangeOrderActivity();
				break;
			case Protocol.CMD_ORDERCANCEL:
				// Cancellation notices for other orders are ignored.
				if (msg.arg1 == mData.DataODeatil.m_OrderID) {
					onOrderCancel(msg);
				}
				break;
			case Protocol.CMD_REORDER_R:
				onChangeOrderActivity();
				break;
			case Protocol.CMD_ODETAIL_FAIL:
			case Protocol.CMD_ORDER_WAIT_PC:
			case Protocol.CMD_ORDER_DONE_PC:
				// These three codes close the screen only when the order ID matches.
				if (msg.arg1 == mData.DataODeatil.m_OrderID) {
					onChangeDoneActivity();
				}
				break;
			case Protocol.CMD_ORDER_WAIT_REQ:
				// Wait request confirmed: sound 7 plays and the done tab opens.
				mApp.onSoundPlay(7);
				onChangeDoneActivity();
				break;
			default:
				super.onEventMessage(msg);
				break;
		}
	}

	public void onRecvCancelRequest(Message msg) {
		removeDialog(DLG_PROGRESS);		// 센터가 나중에 답할 때는 진행창이 없다
		onSoundPlay(7);
		// 취소 불가 응답
		if (msg.arg1 == 1) {
			// Marks the order through m_DLocate2, which is later sent in the completion commands
			// from onSuccess and onAcceptClick.
			mData.DataODeatil.m_DLocate2 = 1;
			m_BtnOK.setEnabled(false);
			m_BtnWait.setEnabled(false);
			m_BtnReOrder.setEnabled(false);
			TimerStop();	// its next tick would enable arrival again
		}

		// A reply text is shown in a plain OK alert.
		if (msg.obj != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_check_on);
			builder.setTitle("취소요청 알림");
			builder.setMessage((String) msg.obj);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
	}

	@Override
	protected void onResume() {
		// The theme is applied before the base onResume and the data redrawn after it. This
		// happens on every return to the screen, including after Arrive or CusEval.
		onUpdateTheme();
		super.onResume();
		initData();
		initButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the runnable, which refers to this activity, does not run after
		// destroy.
		TimerStop();
		super.onDestroy();
	}

	@Override
	public void onRecvOrderWaitPC(Message msg) {
		// Matches either model's order ID, so the notice applies in both modes.
		if (msg.arg1 == mData.DataODeatil.m_OrderID || msg.arg1 == mData.DataOrder.m_OrderID) {
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		}
	}

	@Override
	public void onRecvOrderDonePC(Message msg) {
		if (msg.arg1 == mData.DataODeatil.m_OrderID || msg.arg1 == mData.DataOrder.m_OrderID) {
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		}
	}

	@Override
	public void onRecvOrderDetail(Message msg) {
		setMyOrder();
	}

	@Override
	public void onRecvODetailFail(Message msg) {
		// The detail request failed for this order, so the screen closes back toward the order
		// list.
		if (msg.arg1 == mData.DataOrder.m_OrderID || msg.arg1 == mData.DataODeatil.m_OrderID) {
			mApp.m_bScreenChange = true;
			onChangeOrderActivity();
		}
	}

	@Override
	public void onRecvOrderCancel(Message msg) {
		// Accepted mode leaves for the done tab and offered mode closes the screen, each only for
		// its own matching order ID.
		if (mData.DataODeatil.m_MyOrder) {
			if (msg.arg1 == mData.DataODeatil.m_OrderID) {
				mApp.m_bScreenChange = true;
				onChangeDoneActivity();
			}
		} else {
			if (msg.arg1 == mData.DataOrder.m_OrderID) {
				mApp.m_bScreenChange = true;
				onChangeOrderActivity();
			}
		}
	}

	private void onOrdDelete() {
		// Accepted order: a notice dialog, then DialogOrderType, whose confirm runs
		// onCancelRequest. Offered order: the plain DLG_ORDER_CANCEL confirm.
		if (mData.DataODeatil.m_MyOrder) {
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
			m_dlg_def = new DialogDefault(OrderDetail.this, "● 허위 보고 시 즉시 3일간 업무 정지됩니다.", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					m_dlg_def.dismiss();
					m_dlg_def = null;
					if (m_dlg_order_type != null) {
						if (m_dlg_order_type.isShowing()) {
							m_dlg_order_type.dismiss();
						}
						m_dlg_order_type = null;
					}
					m_dlg_order_type = new DialogOrderType(OrderDetail.this, 0, "취소요청", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							m_dlg_order_type.dismiss();
							m_dlg_order_type = null;
							onCancelRequest();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							m_dlg_order_type.dismiss();
						}
					});
					m_dlg_order_type.show();
				}
			});
			m_dlg_def.show();
		} else {
			m_bDlgOrderCancel = true;
			showDialog(DLG_ORDER_CANCEL);
		}
	}

	public void onCancelRequest() {
		// m_SpOrder is used as a 1-based index into ListCancelType. With 3 reasons, values 1 to 3
		// read indices 0 to 2, and 4 or more return without sending.
		if (mData.ListCancelType.size() + 1 <= mApp.m_SpOrder) {
			return;
		}
		ObjCancel data = mData.ListCancelType.get(mApp.m_SpOrder - 1);
		if (data == null)
			return;
		// Reason ID 37 opens the dialer with the group number instead of sending a request. Other
		// reasons show progress until onRecvCancelRequest removes it.
		if (data.Id != 37) {
			showDialog(DLG_PROGRESS);
			mApp.sendCencelRequest(mData.DataODeatil.m_OrderID, data.Id, mApp.m_OrderCancel);
		} else {
			ActionCall(mData.DataODeatil.m_GroupName);
		}
	}

	private void onOrderCancel(Message msg) {
		// Without a text, the screen is left at once: to the done tab in accepted mode, closed in
		// offered mode.
		if (msg.obj == null) {
			// 메시지가 없으면 팝업 없이 화면 종료
			if (mData.DataODeatil.m_MyOrder) {
				onChangeDoneActivity();
			} else {
				onChangeOrderActivity();
			}
			return;
		}

		LayoutInflater factor = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		View view = factor.inflate(R.layout.popup_app_exit, null);
		onSoundPlay(10);
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetail.this);
		builder.setIcon(R.drawable.ic_cup);
		builder.setTitle("배차취소");
		builder.setView(view);
		builder.setMessage((String) msg.obj);
		// Not cancelable, so the rider must press OK, and OK always leaves the screen.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mData.DataODeatil.m_MyOrder) {
					onChangeDoneActivity();
				} else {
					onChangeOrderActivity();
				}
			}
		});
		builder.show();
	}

	/**
	 * Stops the ticker first; finish runs only when onChangeRestartMainActivity returns false.
	 */
	private void onChangeDoneActivity() {
		TimerStop();
		if (!mApp.onChangeRestartMainActivity(MainForm.TAG_TAB_DONE)) {
			finish();
		}
	}

	private void onChangeOrderActivity() {
		// Stops the ticker and closes this activity.
		TimerStop();
		finish();
	}

	/**
	 * Set by whichever reason dialog onCreateDialog built last.
	 */
	Spinner		mSpCancel;

	EditText	mEditCancel;

	private void onOrderRe() {
		// Progress stays up until a reply arrives; CMD_ACCEPT_REORDER_R then closes the screen.
		showDialog(DLG_PROGRESS);
		TimerStop();
		mApp.sendCmd(Protocol.CMD_ACCEPT_REORDER, mData.DataODeatil.m_OrderID, 0);
	}

	private void onUpdateTheme() {
		// Colour codes outside 0 to 6 leave colorID at 0, and setBackgroundResource(0) removes the
		// table background.
		int colorID = 0;
		switch (mApp.m_OrderColor) {
			case 0:
				colorID = R.drawable.shape_detail_blue;
			break;
			case 1:
				colorID = R.drawable.shape_detail_pink;
			break;
			case 2:
				colorID = R.drawable.shape_detail_green;
			break;
			case 3:
				colorID = R.drawable.shape_detail_gray;
			break;
			case 4:
				colorID = R.drawable.shape_detail_yellow;
			break;
			case 5:
				colorID = R.drawable.shape_detail_purple;
			break;
			case 6:
				colorID = R.drawable.shape_detail_emerald;
			break;
		}
		m_TableLayout.setBackgroundResource(colorID);
		// Every button takes the app-wide shape resource held in mApp.
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnOK.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnReOrder.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnWait.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnDel.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnRe.setBackgroundResource(mApp.m_BtnShapeResID);
	}

	// SG모바일 지도 앱으로 출발지 표시
	public void onStartSGMobileMap() {
		int PosX = mData.DataODeatil.m_PosX;
		int PosY = mData.DataODeatil.m_PosY;

		// Nothing is launched without a departure X coordinate.
		if (PosX == 0)
			return;

		String strName = mData.DataODeatil.m_SMemo;
		String latitude = "37.566470";
		String longitude = "126.977963";

		// PosX is non-zero here, so only a zero PosY keeps the fallback coordinate strings.
		if (PosY != 0 && PosX != 0) {
			latitude = String.valueOf(GeoDistance.toLatitude(PosY));
		}

		if (PosY != 0 && PosX != 0) {
			longitude = String.valueOf(GeoDistance.toLongitude(PosX));
		}

		// intent call
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds a custom-scheme search URI carrying the place name, latitude, longitude and fixed
		// caller parameters, then hands it to whatever app handles that scheme.
		Uri.Builder builder = Uri.parse("sgmobile://search").buildUpon();
		builder.appendQueryParameter("PCTN", strName);
		builder.appendQueryParameter("PLAT", latitude);
		builder.appendQueryParameter("PLON", longitude);
		builder.appendQueryParameter("PRMC", "samplecorp");
		builder.appendQueryParameter("PRSC", Protocol.SGMOBILE_PRSC);
		builder.appendQueryParameter("PNME", "samplecorp_welrolin");
		builder.appendQueryParameter("PCDS", "WGS84_D");
		intent.setData(builder.build());
		startActivity(intent);
	}

	public void onSuccess() {

		// Asks to confirm completion at the saved GPS place name. The buttons send completion,
		// open Arrive to check the spot on a map, or close.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("위치 확인");

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(mData.SaveGPS.m_Name + " 위치로 완료 보고 하시겠습니까?");
		builder.setPositiveButton("완료처리", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_BtnOK.setEnabled(false);
				// The driver flag is stored on the app before the completion command is sent.
				mApp.m_bDoneCaba = mData.DataODeatil.m_bCaba;
				int naviPoint_X = 0;
				int naviPoint_Y = 0;
				if (mData.SaveGPS.m_bGPSState) {
					// The position on the grid: longitude 126.977963 becomes 1977963. When
					// m_bGPSState is false both values stay 0.
					naviPoint_X = GeoDistance.longitudeToX(mData.SaveGPS.m_TempLongitude);
					naviPoint_Y = GeoDistance.latitudeToY(mData.SaveGPS.m_TempLatitude);
				}

				// The payload order is order ID, DLocate, DLocate2, then grid X and Y.
				mApp.sendCmd(
						Protocol.CMD_SUCCESS,
						new int[] {
								mData.DataODeatil.m_OrderID,
								mData.DataODeatil.m_DLocate,
								mData.DataODeatil.m_DLocate2, naviPoint_X, naviPoint_Y });
				onChangeDoneActivity();
			}
		});
		builder.setNeutralButton("지도에서\n위치확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reopens Arrive; its result returns through REQUEST_ARRIVE in onActivityResult.
				Intent intent = new Intent(OrderDetail.this, Arrive.class);
				startActivityForResult(intent, REQUEST_ARRIVE);
			}
		});
		builder.setNegativeButton(R.string.close, null);
		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The TMap object exists only for map option 1, and SKTMapInit needs it.
		if (mApp.m_MapOption == 1) {
			m_tmap_api = new TMapApi(this);
			SKTMapInit();
		}

		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 닫힌 화면(Arrive, CusEval)이 아직 현재 화면으로 남아 있으므로, 화면 전환과 응답이 이 화면을 보도록 한다
		setActivity(getClass());

		// The evaluation has finished: completion is reported with the fares, the map choice and
		// ReadDMemo from Arrive, then the done tab opens.
		if (requestCode == REQUEST_EVAL) {
			mApp.sendOrderSuccess(mData.DataODeatil.m_OrderID, mData.DataODeatil.m_DLocate,
					mData.DataODeatil.m_DLocate2, mData.DataODeatil.m_DPosX,
					mData.DataODeatil.m_DPosY, mData.DataODeatil.m_Cost,
					mData.DataODeatil.m_WaitCost, mData.DataODeatil.m_WayPointCost, ChoiceMap,
					mData.DataODeatil.m_DMemo, ReadDMemo);
			onChangeDoneActivity();
			// onChangeDoneActivity cleared the flag through TimerStop. Setting it back stops a
			// later initData or initButton from starting the ticker again.
			m_bTimerSrart = true;
		} else if (requestCode == REQUEST_ARRIVE) {
			if (resultCode == RESULT_OK) {
				// 길찾기 앱 선택 시 위치정보 읽기 여부 플래그
				ChoiceMap = data.getIntExtra("ChoiceMap", 0);
				// 대리운전 출발지 메모(출발지 변경 시)
				ReadDMemo = data.getStringExtra("ReadDMemo");
				int nCouponType = mData.DataODeatil.m_CupontType;
				// Payment type 4 (card in initData's labels) is billed first unless m_nCredit is
				// 2; any other case goes straight to the evaluation.
				if (nCouponType != 4 || mData.DataODeatil.m_nCredit == 2) {
					onSendSuccess();
					return;
				}
				// 카드 결제 요청
				int nSend = mData.DataODeatil.m_Cost + mData.DataODeatil.m_WaitCost
						+ mData.DataODeatil.m_WayPointCost;
				// The billed price is fare plus wait plus waypoint, and taxfree is that price
				// minus 2750. So 20000 + 3000 + 2000 gives price 25000 and taxfree 22250; the
				// reply arrives as INIRiderAppReqrealbill.
				showDialog(DLG_PROGRESS);
				RequestHub.Dispatcher.request(this, AppEvent.INIRiderAppReqrealbill, false, "order_id="
						+ mData.DataODeatil.m_OrderID, "price=" + nSend, "taxfree=" + (nSend - 2750));
			} else if (resultCode == 1) {

				// Result code 1 from Arrive goes straight to the done tab.
				onChangeDoneActivity();
			}
		}
	}

	private void onSendSuccess() {
		Intent intent = new Intent(this, CusEval.class);
		startActivityForResult(intent, REQUEST_EVAL);
	}

	// 내 오더가 아니면 뒤로가기 무시
	@Override
	public void onBackPressed() {
		// Offered orders ignore back, so the rider must confirm, cancel or let the countdown
		// expire.
		if (mData.DataODeatil.m_MyOrder) {
			mApp.m_bScreenChange = true;
			onChangeDoneActivity();
		} else {
			return;
		}
	}

	@Override
	public void onRecvRiderCusCall(Message msg) {
		// arg1 1 opens the dialer with the first customer number.
		if (msg.arg1 == 1) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + mData.DataODeatil.m_CallNumCus1));
			startActivity(intent);
		}
	}

	private void SKTMapInit() {
		// The key check result arrives in the listener. On failure the app falls back to map
		// option 0, which later map actions read.
		m_tmap_api.setApiKey("YOUR_TMAP_API_KEY");
		m_tmap_api.setApiKeyListener(new TMapApi.ApiKeyListener() {

			@Override
			public void SKTMapApikeySucceed() {
			}

			@Override
			public void SKTMapApikeyFailed(String msg) {
				// ## Tmap KEY 인증 실패 시 기본지도로
				mApp.m_MapOption = 0;
			}

		});
	}

	private void onEventCardSend(Message msg) {
		dismissDialog(DLG_PROGRESS);
		// A positive arg1 means the bill went through and the evaluation follows. Otherwise the
		// reply text is shown and the rider stays on this screen.
		if (msg.arg1 > 0) {
			onSendSuccess();
		} else {
			Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	private void onOpenTMap() {

		double PosX = 0;
		double PosY = 0;
		GeoPoint departure_point = null;
		GeoPoint arrival_point = null;

		PosX = GeoDistance.toLongitude(mData.DataODeatil.m_PosX);
		PosY = GeoDistance.toLatitude(mData.DataODeatil.m_PosY);
		departure_point = new GeoPoint(PosY, PosX);

		// The destination point is built only when navigation coordinates exist; otherwise the
		// departure alone is shown below.
		if (mData.DataODeatil.m_DPosX_Navi > 0) {
			PosX = GeoDistance.toLongitude(mData.DataODeatil.m_DPosX_Navi);
			PosY = GeoDistance.toLatitude(mData.DataODeatil.m_DPosY_Navi);
			arrival_point = new GeoPoint(PosY, PosX);
		}

		if (m_tmap_api == null) {
			mApp.onChangeNextActivity(MapDisplay.class);
			return;
		}

		if (m_tmap_api.isInstalled()) {
			// With a destination, the route goes to it, and the departure is passed as the first
			// via point.
			if (mData.DataODeatil.m_DPosX_Navi > 0) {
				HashMap<String, String> extra = new HashMap<String, String>();
				extra.put("rGoName", mData.DataODeatil.m_DMemo); // 목적지 명칭
				extra.put("rGoX", "" + (float) arrival_point.longitude()); // 목적지 X좌표
				extra.put("rGoY", "" + (float) arrival_point.latitude()); // 목적지 Y좌표
				extra.put("rV1Name", mData.DataODeatil.m_SMemo);
				extra.put("rV1X", "" + (float) departure_point.longitude());
				extra.put("rV1Y", "" + (float) departure_point.latitude());
				m_tmap_api.sendParams(extra);
			} else {
				float latitude = (float) departure_point.latitude();
				float longitude = (float) departure_point.longitude();
				String strName = mData.DataODeatil.m_SMemo;
				m_tmap_api.showLocation(strName, longitude, latitude);
			}

			m_tmap_api.invoke();
		} else {
			LayoutInflater factor = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("InflateParams")
			View view = factor.inflate(R.layout.popup_app_exit, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetail.this);
			builder.setTitle("알림");
			builder.setMessage("티맵을 설치하시겠습니까?");
			builder.setView(view);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Tmap 설치 URL 조회
					Thread t = new Thread() {
						public void run() {
							// The install URL lookup runs on a new thread, and the first URL
							// returned is opened.
							TMapApi tmapapi = new TMapApi(OrderDetail.this);
							ArrayList<String> arrURLs = tmapapi.getInstallUrls();
							if (arrURLs == null) {
								mApp.onChangeNextActivity(MapDisplay.class);
							} else {
								Uri t_uri = Uri.parse(arrURLs.get(0).toString());
								Intent t_intent = new Intent(Intent.ACTION_VIEW);
								t_intent.setData(t_uri);
								startActivity(t_intent);
							}

						}
					};
					t.start();
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	}

	// 설정된 지도로 출발지 표시
	public void showMap() {

		// google
		if (mApp.m_MapOption == 0) {
			// Option 0 opens the built-in map and option 1 the TMap route. Option 2 builds a
			// navigation intent to the m_DPosX_Navi/m_DPosY_Navi point named by m_DMemo.
			mApp.onChangeNextActivity(MapDisplay.class);
		} // tmap
		else if (mApp.m_MapOption == 1) {
			onOpenTMap();
		} else if (mApp.m_MapOption == 2) {
			double PosX_D = GeoDistance.toLongitude(mData.DataODeatil.m_DPosX_Navi);
			double PosY_D = GeoDistance.toLatitude(mData.DataODeatil.m_DPosY_Navi);

			KakaoNaviLauncher navi = new KakaoNaviLauncher();
			Location destination = new Location(mData.DataODeatil.m_DMemo, "" + PosX_D, "" + PosY_D);

			NaviOption navioptions = new NaviOption(CoordType.WGS84);
			Intent intent = navi.isNaviInstalled(this) ?
					navi.getNaviIntent(destination, navioptions)
					: new Intent(Intent.ACTION_VIEW, Uri.parse("https://kakaonavi.kakao.com/launch/index.do"));
			startActivity(intent);
		}
	}
}
