/*
 * Runs the start-up checks as a chain that stops at the first unmet step and is re-entered from
 * onResume, the permission callback and the overlay settings result until m_bStarted is set.
 * Settings saved by the options screen are copied into AppManager first, in onCreate. The chain
 * ends either at the phone number screen or at connecting. An exit flag set elsewhere is handled
 * on the next resume, which tears the app down and saves the known phone number for the next
 * start.
 */
package welrolin.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager;

/**
 * 시작 화면. 권한과 전화번호를 확인하고 약관 동의를 받은 뒤 BackgroundService 를 시작하고
 * AppManager 로 접속, 로그인한다. 로그인 후 화면 전환은 AppManager(1013 수신)가 한다.
 * 종료 경로(m_bAppExit)는 모두 이 화면으로 돌아와 앱을 내린다.
 */
public class Loading extends Base {

	/**
	 * 0, the default, means the terms were never accepted; the terms dialog stores 1.
	 */
	private static final String KEY_AGREE = "key_agree_check";
	private static final String KEY_SAVE_PHONE = "key_save_phone_num";

	private TextView m_tv_msg = null;
	private DialogAgreeCheck m_dlg_agree = null;
	private DialogUpdateNotice m_dlg_update = null;
	/**
	 * Set when the chain hands off (phone screen or connect) so later resumes and callbacks do not
	 * start it again.
	 */
	private boolean m_bStarted = false;
	/**
	 * The overlay settings page opens at most once per instance; coming back without the grant
	 * still lets the chain go on.
	 */
	private boolean m_bOverlayAsked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_loading);
		m_tv_msg = (TextView) findViewById(R.id.tv_loading_msg);
		m_tv_msg.setText(getString(R.string.app_name) + " [ver." + AppManager.VERSION + "]");
		onLoadOption();
	}

	/** Option 이 WelroLinPrefs 에 저장한 설정을 되읽는다. 저장된 값이 없으면 설정 화면의 기본값. */
	private void onLoadOption() {
		SharedPreferences p = getSharedPreferences(Option.PREFS_NAME, 0);
		mApp.m_SoundAutoOrder = p.getInt(getString(R.string.key_sound_auto), 0);
		mApp.m_SoundSuDongOrder = p.getInt(getString(R.string.key_sound_sudong), 0);
		// Defaults when nothing is saved: text size 18, colour index 0, login sound off.
		mApp.m_OrderTextSize = p.getInt(getString(R.string.key_order_text_size), 18);
		mApp.m_OrderColor = p.getInt(getString(R.string.key_order_color), 0);
		mApp.m_MapOption = p.getInt(getString(R.string.key_map_option), 0);
		mApp.m_bOrderDistanceView = p.getBoolean(getString(R.string.key_order_distance_view), true);
		mApp.m_bOrderDMemoView = p.getBoolean(getString(R.string.key_order_dmemo_view), true);
		mApp.m_bOrderOnlyMyCenter = p.getBoolean(getString(R.string.key_order_only_my_center), true);
		mApp.m_bSoundLogin = p.getBoolean(getString(R.string.key_sound_login), false);
		mApp.m_bSoundAutoFail = p.getBoolean(getString(R.string.key_sound_autofail), true);
		mApp.m_bSoundGPS = p.getBoolean(getString(R.string.key_sound_gps), true);
		// CabaLocate 이 저장한 카바 도착지
		for (int i = 0; i < DataManager.CABA_LOCATE_COUNT; i++) {
			mData.DataCaba.mArId[i] = p.getInt("qtec_caba_area_" + i + "_id", 0);
			mData.DataCaba.mArName[i] = p.getString("qtec_caba_area_" + i + "_nm", "");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the latest intent when this existing screen is brought back.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Exit is checked first, so a resume with the exit flag set never starts the chain.
		if (mApp.m_bAppExit) {
			onAppExit();
		} else if (!m_bStarted) {
			onStartApp();
		}
	}

	/**
	 * 권한 요청 결과마다 다시 불려 다음 단계로 넘어간다.
	 */
	private void onStartApp() {
		// A false check stops here; onRequestPermissionsResult runs the chain again from the top,
		// so it moves on one permission at a time.
		if (!mApp.onPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSIONS_REQUEST_ACCESS_LOCATION))
			return;
		if (!mApp.onPermissionCheck(Manifest.permission.READ_PHONE_STATE, PERMISSIONS_REQUEST_READ_PHONE_STATE))
			return;
		if (!mApp.onPermissionCheck(Manifest.permission.READ_PHONE_NUMBERS, PERMISSION_REQUEST_READ_PHONE))
			return;
		if (!mApp.onPermissionCheck(Manifest.permission.CALL_PHONE, PERMISSIONS_REQUEST_ACTION_CALL))
			return;

		// 배차 알림창(BaechaService)은 다른 앱 위에 그리기 권한이 있어야 뜬다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this) && !m_bOverlayAsked) {
			m_bOverlayAsked = true;
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
			return;
		}

		mApp.doStartService(this);

		mApp.m_PhoneModel = Build.MODEL;
		// Fills the saved number from config when AppManager has none; it is used only if the line
		// number comes back empty.
		if (mApp.m_str_save_phone_num.equals(""))
			mApp.m_str_save_phone_num = mConfig.get(KEY_SAVE_PHONE, "");

		String number = getLineNumber();
		if (number.equals(""))
			number = mApp.m_str_save_phone_num;

		// 번호를 알 수 없으면 인증 화면에서 번호를 받는다.
		if (number.equals("")) {
			m_bStarted = true;
			startActivity(new Intent(this, RiderPhoneUpdate.class));
			finish();
			return;
		}
		mApp.m_PhoneNumber = number;

		if (mConfig.get(KEY_AGREE, 0) == 0) {
			onOpenAgree();
			return;
		}

		onConnect();
	}

	private String getLineNumber() {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			number = tm.getLine1Number();
		} catch (SecurityException e) {
		}
		// Local form of a Korean number: "+821012345678" gives "01012345678"; a refused permission
		// or no number gives "".
		return (number == null) ? "" : number.replace("+82", "0");
	}

	private void onOpenAgree() {
		// A second call while the dialog is open does nothing.
		if (m_dlg_agree != null)
			return;

		m_dlg_agree = new DialogAgreeCheck(this, "이용약관 동의", "http://" + AppManager.ServerIP + ":8001/rider",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saved before connecting so the dialog is skipped on later starts.
						mConfig.set(KEY_AGREE, Integer.valueOf(1));
						m_dlg_agree.dismiss();
						m_dlg_agree = null;
						onConnect();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dlg_agree.dismiss();
						m_dlg_agree = null;
						mApp.m_bAppExit = true;
						onAppExit();
					}
				}, 0);
		// Not cancellable, so the rider must accept or refuse.
		m_dlg_agree.setCancelable(false);
		m_dlg_agree.show();
	}

	private void onConnect() {
		// Set before connecting so a resume during the connect does not run the chain again.
		m_bStarted = true;
		m_tv_msg.setText("서버에 접속중입니다...");
		mApp.doConnect();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (!m_bStarted)
			onStartApp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE && !m_bStarted)
			onStartApp();
	}

	/**
	 * 서버 버전이 다르면(7777) 업데이트 안내를 띄운다. 확인은 스토어로 넘기고, 둘 다 앱을 내린다.
	 */
	@Override
	public void onRecvAutoUpdate(Message msg) {
		if (mApp.m_bUpDlgCheck != 0)
			return;

		m_dlg_update = new DialogUpdateNotice(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dlg_update.dismiss();
				try {
					// Failure to open the store, such as having no store app, is swallowed and the
					// app still exits.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}
				onAppExit();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dlg_update.dismiss();
				onAppExit();
			}
		});
		m_dlg_update.setCancelable(false);
		m_dlg_update.show();
	}

	/**
	 * 앱 종료: 타이머와 소켓을 닫고 서비스를 멈춘 뒤 프로세스를 내린다.
	 */
	private void onAppExit() {
		// Keeps a known number for the next start, where onStartApp reads it back if the line
		// number is unavailable.
		if (!mApp.m_str_save_phone_num.equals(""))
			mConfig.set(KEY_SAVE_PHONE, mApp.m_str_save_phone_num);
		mApp.stopTimer();
		mApp.destroyApp();
		onBaseKillProcess();
	}
}
