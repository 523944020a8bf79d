/*
 * Checks whether a separate navigation app is installed, and either launches it with a search at
 * the current position or opens its store listing. onResume repeats the check each time the screen
 * returns and stores the result in m_IsInstalledPackage, which decides which button is visible and
 * whether launching is allowed. Launching builds a custom-scheme URI from the shared GPS
 * coordinates, with a fixed position as fallback.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import welrolin.manager.Protocol;

public class MapInfoSGMobile extends Base implements View.OnClickListener {

	TextView m_tv_map_msg_00;
	Button m_BtnShowMap00;
	Button m_BtnInstallPackage;
	Button m_BtnClose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		String strMessage = "";
		// Checked on every resume, so returning after an install switches the visible buttons.
		if(!checkSGMobilePackage()){
			showInstallMessage();
		}
		
		
		if(m_IsInstalledPackage){
			m_BtnShowMap00.setVisibility(View.VISIBLE);
			m_BtnInstallPackage.setVisibility(View.GONE);
		}else{
			m_BtnShowMap00.setVisibility(View.GONE);
			m_BtnInstallPackage.setVisibility(View.VISIBLE);
			strMessage = "먼저 아래 설치 버튼을 눌러 네비게이션을 설치 해 주시기 바랍니다.";
		}

		m_tv_map_msg_00.setText(strMessage);
	}
	
	private void init() {
		setContentView(R.layout.screen_map_info_sgmobile);
		m_tv_map_msg_00 = (TextView)findViewById(R.id.tv_map_msg_00);
		m_BtnShowMap00= (Button)findViewById(R.id.btn_show_map_00);
		m_BtnShowMap00.setOnClickListener(this);
		m_BtnShowMap00.setText("SGMobile 실행");
		m_BtnInstallPackage= (Button)findViewById(R.id.btn_install_package);
		m_BtnInstallPackage.setOnClickListener(this);
		m_BtnInstallPackage.setText("SGMobile 설치하기");
		m_BtnClose= (Button)findViewById(R.id.btn_map_info_close);
		m_BtnClose.setOnClickListener(this);
		m_BtnClose.setText("닫 기");
	}
	
	/**
	 * Result of the last checkSGMobilePackage call; onShowMapFindPosition reads it instead of
	 * checking again.
	 */
	boolean m_IsInstalledPackage = false;
	boolean checkSGMobilePackage(){
		boolean retval = false;
		PackageManager pm = getPackageManager();
		try {
			// A successful lookup means the app is installed; NameNotFoundException means it is
			// not.
			pm.getApplicationInfo("com.eksys.gis.sgmobile", PackageManager.GET_META_DATA);
			retval = true;
		} catch (PackageManager.NameNotFoundException e) {
			retval = false;
		}
		m_IsInstalledPackage = retval;
		return retval;
	}
	
	void installMapPackage(){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eksys.gis.sgmobile"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		startActivity(intent);
		// The screen closes after opening the store, so the install check runs again when it is
		// next opened.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_install_package:
			installMapPackage();
			break;
		case R.id.btn_show_map_00:
			onShowMapFindPosition();
			break;
		case R.id.btn_map_info_close:
			onBackPressed();
			break;
		}
	}
	
	void onShowMapFindPosition(){		
		
		if(!m_IsInstalledPackage){
			showInstallMessage();
			return;
		}
		
		// Fall back to a fixed position unless both GPS coordinates are known.
		String strY = "37.566470";
		String strX = "126.977963";
		// Both values must be nonzero; e.g. a known latitude with a longitude of 0.0 still uses
		// the fallback pair.
		if(mData.SaveGPS.m_TempLatitude != 0.0 && mData.SaveGPS.m_TempLongitude != 0.0){
			strY = String.valueOf(mData.SaveGPS.m_TempLatitude);
			strX = String.valueOf(mData.SaveGPS.m_TempLongitude);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Coordinates are passed as decimal strings next to the caller identification values that
		// are built into the app.
		intent.setData(Uri.parse("sgmobile://search").buildUpon()
				.appendQueryParameter("PCTN", "현재위치")
				.appendQueryParameter("PLAT", strY)
				.appendQueryParameter("PLON", strX)
				.appendQueryParameter("PRMC", "examplevendor")
				.appendQueryParameter("PRSC", Protocol.SGMOBILE_PRSC)
				.appendQueryParameter("PNME", "examplevendor_app")
				.appendQueryParameter("PCDS", "WGS84_D")
				.build());
		startActivity(intent);
	}
	
	void showInstallMessage(){
		AlertDialog.Builder msgbox = new AlertDialog.Builder(this);
		msgbox.setTitle("설치 확인");
		msgbox.setIcon(android.R.drawable.ic_dialog_info);
		msgbox.setMessage("SGMobile 네비게이션이 설치되어 있지 않습니다.");
		msgbox.setNegativeButton(R.string.close, null);
		msgbox.show();
	}
}
