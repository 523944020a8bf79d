/*
 * Builds a settings screen from the preferences XML and keeps it in step with the AppManager
 * singleton. onCreate loads the XML and then initData, which finds each preference and writes its
 * summary from the current AppManager fields. Between onResume and onPause the activity listens
 * for changes to the screen's preferences. Each change is parsed, copied into the matching
 * AppManager field, written to the file named by PREFS_NAME through setSharedData, and shown again
 * as a summary with a toast. Choosing map option 1 also checks whether T map is installed and
 * offers to install it.
 */
package welrolin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;

import common.ui.MessageHelper;

import ext.tmap.api.TMapApi;
import ext.tmap.api.TMapView;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.preference.QVolumePreference;

@SuppressLint("DefaultLocale")
public class Option extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Name of the preferences file that setSharedData writes to through pref and edit.
	 */
	public final static String PREFS_NAME = "WelroLinPrefs";
	private AppManager mApp 		  = AppManager.getInstance();
	private DataManager mData         = DataManager.getInstance();
	/**
	 * Both pref and edit are null until initData runs, so setSharedData can only work after
	 * onCreate has finished.
	 */
	private   SharedPreferences pref  = null;
	private   SharedPreferences.Editor edit = null;
	
	private   CheckBoxPreference m_CkbOrderDistanceView = null;
	private   CheckBoxPreference m_CkbOrderDMemoView = null;
	private   CheckBoxPreference m_CkbOrderOnlyMyCenter = null;
	private   CheckBoxPreference m_CkbReOrderView = null;
	private   CheckBoxPreference m_CkbSoundLogin = null;
	private   CheckBoxPreference m_CkbSoundAutoFail = null;
	private   CheckBoxPreference m_CkbSoundGPS = null;
	private   ListPreference m_ListOrderTextSize = null;
	private   ListPreference m_ListOrderColor    = null;
	private   ListPreference m_ListMap = null;
	private   ListPreference m_ListSoundOrderAuto = null;
	private   ListPreference m_ListSoundOrderSudong = null;
	private   TMapView mMapView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		mMapView = new TMapView(this);
		mMapView.setSKTMapApiKey("YOUR_TMAP_API_KEY");
		mMapView.setTMapLogoPosition(TMapView.LogoPosition.POSITION_BOTTOMRIGHT);
		// The XML must be loaded before initData, because initData looks up each preference by key
		// on this screen.
		addPreferencesFromResource(R.xml.preferences);
		
		initData();
	}
	
	@Override
    protected void onPause() {
		// The listener is removed when the screen is paused, so changes made while the screen is
		// hidden do not reach AppManager or trigger toasts.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
	}
	
	@Override
    protected void onResume() {
		// The listener is registered here and not in onCreate, so the summaries set up by initData
		// produce no toasts or sounds.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
        super.onResume();
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		if(key.equals(getString(R.string.key_sound_auto))){
			String SndOrderAuto = pref.getString(key, "0");
			mApp.m_SoundAutoOrder = Integer.valueOf(SndOrderAuto);
			// The newly chosen order sound is played through mApp.mActivity right away, so that
			// field must be set whenever this screen is open.
			mApp.mActivity.onSoundPlayOrder(mApp.m_SoundAutoOrder);
			setSharedData(getString(R.string.key_sound_auto), mApp.m_SoundAutoOrder);
			SetSoundAutoOrder(true);
		}else if(key.equals(getString(R.string.key_sound_sudong))){
			String SndOrderSudong = pref.getString(key, "0");
			mApp.m_SoundSuDongOrder = Integer.valueOf(SndOrderSudong);
			mApp.mActivity.onSoundPlayOrder(mApp.m_SoundSuDongOrder);
			setSharedData(getString(R.string.key_sound_sudong), mApp.m_SoundSuDongOrder);
			SetSoundSudongOrder(true);
		}else if(key.equals(getString(R.string.key_order_text_size))){
			String TxtSize = pref.getString(key, "0");
			mApp.m_OrderTextSize = Integer.valueOf(TxtSize);
			setSharedData(getString(R.string.key_order_text_size), mApp.m_OrderTextSize);
			SetOrderTextSize(true);
		}else if(key.equals(getString(R.string.key_order_color))){
			String OrdColor = pref.getString(key, "0");
			mApp.m_OrderColor = Integer.valueOf(OrdColor);
			setSharedData(getString(R.string.key_order_color), mApp.m_OrderColor);
			SetOrderColor(true);
			mApp.m_bThemeUpdate = true; // tells the main screen to apply the new colour
		}else if(key.equals(getString(R.string.key_order_distance_view))){
			// If the key has no stored value, every checkbox defaults to true except the login
			// sound, which defaults to false.
			mApp.m_bOrderDistanceView = pref.getBoolean(key, true);
			setSharedData(getString(R.string.key_order_distance_view), mApp.m_bOrderDistanceView);
			SetOrderDistanceView(true);
		}else if(key.equals(getString(R.string.key_order_dmemo_view))){
			mApp.m_bOrderDMemoView = pref.getBoolean(key, true);
			setSharedData(getString(R.string.key_order_dmemo_view), mApp.m_bOrderDMemoView);
			SetOrderDMemoView(true);
		}else if(key.equals(getString(R.string.key_order_only_my_center))){
			mApp.m_bOrderOnlyMyCenter = pref.getBoolean(key, true);
			setSharedData(getString(R.string.key_order_only_my_center), mApp.m_bOrderOnlyMyCenter);
			SetOrderOnlyMyCenter(true);
		}else if(key.equals(getString(R.string.key_sound_login))){
			mApp.m_bSoundLogin = pref.getBoolean(key, false);
			setSharedData(getString(R.string.key_sound_login), mApp.m_bSoundLogin);
			SetSoundLogin(true);
		}else if(key.equals(getString(R.string.key_sound_autofail))){
			mApp.m_bSoundAutoFail = pref.getBoolean(key, true);
			setSharedData(getString(R.string.key_sound_autofail), mApp.m_bSoundAutoFail);
			SetSoundAutoFail(true);
		}else if(key.equals(getString(R.string.key_sound_gps))){
			mApp.m_bSoundGPS = pref.getBoolean(key, true);
			setSharedData(getString(R.string.key_sound_gps), mApp.m_bSoundGPS);
			SetSoundGPS(true);
		}else if(key.equals(getString(R.string.key_map_option))){
			String SelMap = pref.getString(key, "0");
			mApp.m_MapOption = Integer.valueOf(SelMap);
			// The install dialog does not block this method, so the map option is saved and its
			// summary updated whatever the user chooses in the dialog.
			if(mApp.m_MapOption==1)onOpenTMap();
			setSharedData(getString(R.string.key_map_option), mApp.m_MapOption);
			SetMapOption(true);
		}
	}

	/**
	 * With bShowToast true the summary text is also toasted; initData passes false so opening the
	 * screen shows no toasts.
	 */
	private void SetSoundAutoOrder(boolean bShowToast){
		CharSequence[] m_entries = m_ListSoundOrderAuto.getEntries();
		// Only the upper bound is checked. For example, with three entries a value of 3 leaves the
		// summary unchanged and shows no toast, while a negative value would throw.
		if (mApp.m_SoundAutoOrder < m_entries.length) {
		    String m_szText = String.format("\uc120\ud0dd\ub41c \uc18c\ub9ac : %s",m_entries[mApp.m_SoundAutoOrder]);
		    m_ListSoundOrderAuto.setSummary(m_szText);
		    if(bShowToast) ViewToast(m_szText);
		}
	}
	
	private void SetSoundSudongOrder(boolean bShowToast){
		// The bound and the label both come from the auto-order list's entries, while the summary
		// is written to the manual-order preference.
		CharSequence[] m_entries = m_ListSoundOrderAuto.getEntries();
		if (mApp.m_SoundSuDongOrder < m_entries.length) {
		    String m_szText = String.format("\uc120\ud0dd\ub41c \uc18c\ub9ac : %s",m_entries[mApp.m_SoundSuDongOrder]);
		    m_ListSoundOrderSudong.setSummary(m_szText);
		    if(bShowToast) ViewToast(m_szText);
		}
	}
	
	private void SetOrderTextSize(boolean bShowToast){
		// The number itself is formatted into the summary rather than an entry label, so this
		// summary needs no bounds check.
		String m_szText = String.format("\ud604\uc7ac \uae00\uc790 \ud06c\uae30\ub294 '%d \uc0ac\uc774\uc988' \uc785\ub2c8\ub2e4.", mApp.m_OrderTextSize);
		m_ListOrderTextSize.setSummary(m_szText);
		if(bShowToast) ViewToast(m_szText);
	}
	
	private void SetOrderColor(boolean bShowToast){
		CharSequence[] m_entries = m_ListOrderColor.getEntries();
		// The stored colour index selects the label shown from the list entries. An index past the
		// end of the list leaves the old summary in place.
		if (mApp.m_OrderColor < m_entries.length) {
		    String m_szText = String.format("\uc120\ud0dd\ub41c \uc0c9\uc0c1 : %s",m_entries[mApp.m_OrderColor]);
		    m_ListOrderColor.setSummary(m_szText);
		    if(bShowToast) ViewToast(m_szText);
		}
	}

	private void SetOrderDistanceView(boolean bShowToast){
		String m_szText;
		// The two summary texts correspond to the checked and unchecked states. The same pattern
		// is used by the other checkbox setters below.
		if(mApp.m_bOrderDistanceView)  m_szText = "\uac70\ub9ac \ud45c\uc2dc\ud568";
		else 						   m_szText = "\uac70\ub9ac \ud45c\uc2dc\uc548\ud568";

		m_CkbOrderDistanceView.setSummary(m_szText);
		if(bShowToast) ViewToast(m_szText);
	}
	
	private void SetOrderDMemoView(boolean bShowToast){
		String m_szText;
		if(mApp.m_bOrderDMemoView)  m_szText = "\ub3c4\ucc29\uc9c0 \ud45c\uc2dc\ud568";
		else 						 m_szText = "\ub3c4\ucc29\uc9c0 \ud45c\uc2dc\uc548\ud568";
		
		m_CkbOrderDMemoView.setSummary(m_szText);
		if(bShowToast) ViewToast(m_szText);
	}
	
	private void SetOrderOnlyMyCenter(boolean bShowToast){
		String m_szText;
		if(mApp.m_bOrderOnlyMyCenter)  m_szText = "\uc18c\uc18d\uc624\ub354 \ubcf4\uae30";
		else 						  	m_szText = "\uc804\uccb4\uc624\ub354 \ubcf4\uae30";
		
		m_CkbOrderOnlyMyCenter.setSummary(m_szText);
		if(bShowToast) ViewToast(m_szText);
	}
	
	private void SetSoundLogin(boolean bShowToast){
		String m_szText;
		if(mApp.m_bSoundLogin)  m_szText = "\ub85c\uadf8\uc778\uc2dc \uc18c\ub9ac\ub0a8";
		else 						   m_szText = "\ub85c\uadf8\uc778\uc2dc \uc18c\ub9ac\uc548\ub0a8";
		
		m_CkbSoundLogin.setSummary(m_szText);
		if(bShowToast) ViewToast(m_szText);
	}
	
	private void SetSoundAutoFail(boolean bShowToast){
		String m_szText;
		if(mApp.m_bSoundAutoFail)  m_szText = "\uc790\ub3d9\ubc30\ucc28\uc2e4\ud328\uc2dc \uc18c\ub9ac\ub0a8";
		else 						   m_szText = "\uc790\ub3d9\ubc30\ucc28\uc2e4\ud328\uc2dc \uc18c\ub9ac\uc548\ub0a8";
		
		m_CkbSoundAutoFail.setSummary(m_szText);
		if(bShowToast) ViewToast(m_szText);
	}
	
	private void SetSoundGPS(boolean bShowToast){
		String m_szText;
		if(mApp.m_bSoundGPS)  m_szText = "GPS\ubcc0\uacbd\uc2dc \uc18c\ub9ac\ub0a8";
		else 				 m_szText = "GPS\ubcc0\uacbd\uc2dc \uc18c\ub9ac\uc548\ub0a8";

		m_CkbSoundGPS.setSummary(m_szText);
		if(bShowToast) ViewToast(m_szText);
	}
	
	private void SetReOrderView(boolean bShowToast){
    }
	
	private void SetMapOption(boolean bShowToast){
		// Like the other list setters, this method updates the summary only when the stored index
		// is below the entry count.
		CharSequence[] m_entries = m_ListMap.getEntries();
		if (mApp.m_MapOption < m_entries.length) {
		    String m_szText = String.format("\uc120\ud0dd\ub41c \uc9c0\ub3c4 : %s",m_entries[mApp.m_MapOption]);
		    m_ListMap.setSummary(m_szText);
		    if(bShowToast) ViewToast(m_szText);
		}
	}
	
	private void ViewToast(String text) {
		// The toast uses the base context rather than the activity itself.
		MessageHelper.showToast(getBaseContext(), text);
	}
	
	private void initData() {
		// When mApp is null, none of the preference fields are assigned and pref and edit stay
		// null.
		if(mApp != null) {
			pref = getSharedPreferences(PREFS_NAME, 0);
			edit = pref.edit();
			
			// Order sound settings
			m_ListSoundOrderAuto = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_auto));
			m_ListSoundOrderAuto.setWidgetLayoutResource(R.layout.preference_item_icon);
			// The summary is taken from the value already held in AppManager, not read from pref,
			// so the screen shows the app's in-memory state.
			SetSoundAutoOrder(false);

			m_ListSoundOrderSudong = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_sudong));
			m_ListSoundOrderSudong.setWidgetLayoutResource(R.layout.preference_item_icon);
			SetSoundSudongOrder(false);
			
			// Order display settings
			m_ListOrderTextSize = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_text_size));
			m_ListOrderTextSize.setWidgetLayoutResource(R.layout.preference_item_icon);
			SetOrderTextSize(false);
			
			m_ListOrderColor= (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_color));
			m_ListOrderColor.setWidgetLayoutResource(R.layout.preference_item_icon);
			SetOrderColor(false);
			
			m_ListMap = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_map_option));
			m_ListMap.setWidgetLayoutResource(R.layout.preference_item_icon);
			SetMapOption(false);
			
			m_CkbOrderDistanceView = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_distance_view));
			SetOrderDistanceView(false);
			
			m_CkbOrderDMemoView = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_dmemo_view));
			SetOrderDMemoView(false);
			
			m_CkbOrderOnlyMyCenter = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_only_my_center));
			SetOrderOnlyMyCenter(false);
			
			// Notification sound settings
			m_CkbSoundLogin = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_login));
			SetSoundLogin(false);
			
			m_CkbSoundAutoFail = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_autofail));
			SetSoundAutoFail(false);
			
			m_CkbSoundGPS = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_gps));
			SetSoundGPS(false);
			
			//volume
			QVolumePreference CustVolume = (QVolumePreference)getPreferenceScreen().findPreference(getString(R.string.key_sound_volume));
			CustVolume.setWidgetLayoutResource(R.layout.preference_item_icon);
			CustVolume.setStreamType(AudioManager.STREAM_MUSIC);
		}
	}
	
	/*
	*  Offers to install T map when it is not installed.
	*/
	private void onOpenTMap(){
		// isInstalled is checked on a TMapApi instance bound to this activity. The positive button
		// later creates a separate instance to fetch the install links.
		TMapApi tmaptapi = new TMapApi(Option.this);
		// The dialog appears only when T map is not installed; otherwise the method does nothing more.
		if(!tmaptapi.isInstalled()){
			View layout = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_app_exit, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("\uc54c\ub9bc");
			builder.setMessage("\ud2f0\ub9f5\uc744 \uc124\uce58\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
			builder.setView(layout);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					// This runs off the UI thread. Any exception, such as a short list of install links or
					// no activity to handle the URI, is told to the user by a toast.
					Thread mThread = new Thread() {			
						@Override
						public void run() {
							try{
								// The second install link is parsed as the URI.
								Uri uri = Uri.parse(new TMapApi(Option.this).getInstallUrls().get(1));
		            	  		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		            	  		// startActivity is called on the worker thread. If it fails, the
		            	  		// catch block reports the failure to the user through the
		            	  		// application's toast helper.
		            	  		startActivity(intent);
							}catch(Exception e){
								mApp.ViewToast("티맵 설치 화면을 열 수 없습니다.");
							}
						}
					};
					mThread.start();
				}
			});
			// Passing null as the listener means that cancelling only closes the dialog.
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	}

	private void setSharedData(String key, Object val){
		// Only Boolean and Integer values are supported. Any other type fails the Integer cast
		// with ClassCastException.
		if(val instanceof Boolean) edit.putBoolean(key, (Boolean)val);
		else 					   edit.putInt(key, (Integer)val);
        // commit writes synchronously, so each change reaches the file before
        // onSharedPreferenceChanged goes on to refresh the summary.
        edit.commit();
	}
}
