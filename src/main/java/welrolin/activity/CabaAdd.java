/*
 * Lets the user pick a departure point under a fixed centre pin on a map, turn it into an address,
 * and send a call of either kind (대리 or 택시) with departure memo, arrival memo, grid position and
 * optional delay in minutes. The camera centre is the departure point. Camera changes with no
 * finger down, and finger releases, both lead to onMapGetLocation, which reverse-geocodes the
 * centre into the departure field and throttles rider-position queries. Replies come back through
 * onReceiveEvent and are drawn as markers whose ids are written into the shared rider list, so a
 * marker tap can find the number to phone. Typing an address and pressing done or search geocodes
 * forward and moves the camera. m_cur_lat/m_cur_lng and the grid positions mXPos/mYPos hold the
 * state that every path updates and the send reads.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.net.AppEvent;
import common.util.GeoDistance;
import welrolin.manager.DataManager;
import welrolin.manager.Protocol;
import welrolin.service.GoogleGeocoder;

public class CabaAdd extends Base implements View.OnClickListener, OnMapReadyCallback
{
	/**
	 * Id of the indeterminate progress dialog built in onCreateDialog; onRecvCabaCancel and the
	 * EXCEPTION event take it down again.
	 */
	final int DLG_PROGRESS = 1;

	private RelativeLayout m_ray_map = null;

	private EditText m_et_dpt_memo = null, m_et_arv_memo = null;		// 출발지, 목적지 메모
	private GoogleMap m_google_map;// 지도
	private SupportMapFragment m_frg_map = null;

	private LinearLayout m_lay_caba_search = null;
	private RadioButton m_rb_caba_req = null, m_rb_taxi_req = null;

	Button m_BtnCabaAdd;														// 콜생성
	Button m_BtnCabaClose;													// 닫기
	
	
	private LinearLayout m_lay_location = null;
	private ImageView m_iv_location = null;
	private ImageView m_iv_shadow = null;

	private LinearLayout m_lay_dpt_my_locate = null;
	private ImageView m_iv_dpt_my_locate = null;											// 클릭하면, 내위치로 이동(현재 gps)

	private Button m_btn_caba_time_set = null,m_btn_caba_cancel = null;


	/**
	 * Departure point in degrees; every camera-centre read, search result or my-location tap
	 * overwrites both values.
	 */
	private double m_cur_lat = 0, m_cur_lng = 0;
	/**
	 * GeoDistance grid forms of m_cur_lng and m_cur_lat; these, not the degrees, are sent with the
	 * call, and without a stored GPS fix they stay 0 until a centre is read.
	 */
	private int mXPos = 0, mYPos = 0;   

	/**
	 * Start target for the camera in onMapReady, so it must be set before onInitMap asks for the
	 * map; the search path moves the camera without updating it.
	 */
	private LatLng m_cur_latlon = null;

	/**
	 * m_is_map_touch is true from a finger down inside the map until its release;
	 * m_is_camera_changed tells whether the last camera change came with no finger down, which
	 * decides if the release must read the centre itself.
	 */
	private boolean m_is_my_loc = false, m_is_map_touch = false, m_is_camera_changed = false;

	/**
	 * Time in milliseconds of the last rider-position request; 0 means none was sent yet, so the
	 * first centre read always asks.
	 */
	private long m_rider_request_time = 0;

	/**
	 * 0 means no delay; any other value is put in front of the memo and also passed to sendCaba.
	 */
	private int m_req_time = 0;	// 라디오버튼 선택한 콜의 예약시간

	// 맵초기화
	@Override
	public void onMapReady(GoogleMap googleMap) {

		// 맵 초기화
		m_google_map = googleMap;

		// 감지 리스너
		m_google_map.setOnCameraChangeListener(mCameraChangeListner);
		// 현재 위치로 이동한다.
		CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
		// Zoom 15 is used here and in both other camera moves, so searched and GPS points open at
		// the same scale; the animation fires onCameraChange, which reads the first departure
		// point.
		positionBuilder.target(m_cur_latlon);
		positionBuilder.zoom(15);

		CameraPosition position = positionBuilder.build();
		m_google_map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

		// 지도 UI 설정
		(m_google_map.getUiSettings()).c(true);
		(m_google_map.getUiSettings()).g(true);

		// Markers carry no rider data, so a tap is matched by the marker id stored in
		// onEventRiderPos; returning true consumes the tap and skips the map's default marker
		// handling, while an id with no match returns false.
		m_google_map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				for(int i=0; i<mData.ListGetRiderPos.getList().size();i++) {
					if(mData.ListGetRiderPos.getList().get(i).marker_id.equals(marker.getId()) == true) {
						// The label is the kind name (car_type 0 or any other value) plus ") " and
						// the rider's r_num; r_pda is passed on as the number to dial.
						String str = 
								(mData.ListGetRiderPos.getList().get(i).car_type == 0? getString(R.string.label_caba) : getString(R.string.label_caba_taxi)) + ") ";	
						onRiderCall(str + mData.ListGetRiderPos.getList().get(i).r_num, mData.ListGetRiderPos.getList().get(i).r_pda);
						return true;
					}
				}
				return false;
			}
		});
	}     


	GoogleMap.OnCameraChangeListener mCameraChangeListner = new GoogleMap.OnCameraChangeListener() {

		@Override
		public void onCameraChange(CameraPosition position) { 
			// Changes with no finger down, such as camera animations and search jumps, read the
			// centre at once; changes during a drag only clear the flag and leave the read to
			// onMotionActionUp.
			if(m_is_map_touch == false)
			{
				onMapGetLocation();	
				m_is_camera_changed = true;
			}
			else
				m_is_camera_changed = false;
		}
	}; 


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_cabaadd);

		onInit();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume on every resume, so button shapes chosen elsewhere in the app
		// apply when the screen returns; it relies on onInit having found the buttons.
		onUpdateTheme();
		super.onResume();
	}

	private void onUpdateTheme()
	{
		m_BtnCabaAdd.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnCabaClose.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_caba_time_set.setBackgroundResource(mApp.m_BtnShapeResID);
		m_btn_caba_cancel.setBackgroundResource(mApp.m_BtnBgResID);
	}

	private void onInit()
	{
		m_ray_map = (RelativeLayout)findViewById(R.id.ray_map);

		m_et_dpt_memo = (EditText)findViewById(R.id.et_caba_dpt_memo);			// 출발지 위치
		m_et_arv_memo = (EditText)findViewById(R.id.et_caba_arv_memo);			// 목적지 위치


		m_lay_caba_search = (LinearLayout)findViewById(R.id.lay_caba_search);
		m_rb_caba_req = (RadioButton)findViewById(R.id.rb_caba_req);
		m_rb_taxi_req = (RadioButton)findViewById(R.id.rb_taxi_req);

		m_BtnCabaAdd = (Button)findViewById(R.id.btn_caba_add);
		m_BtnCabaClose = (Button)findViewById(R.id.btn_caba_close); 

    	m_btn_caba_time_set = (Button)findViewById(R.id.btn_caba_time_set);

		m_iv_location = (ImageView)findViewById(R.id.iv_location); 
		m_lay_location = (LinearLayout)findViewById(R.id.lay_location); 
		m_iv_shadow = (ImageView)findViewById(R.id.iv_shadow);			

		m_lay_dpt_my_locate = (LinearLayout)findViewById(R.id.lay_dpt_my_locate);
		m_iv_dpt_my_locate = (ImageView)findViewById(R.id.iv_dpt_my_locate);

		m_btn_caba_cancel = (Button)findViewById(R.id.btn_caba_cancel);
		
		m_lay_dpt_my_locate.setOnClickListener(this);	

		m_lay_caba_search.setOnClickListener(this);	
		m_BtnCabaAdd.setOnClickListener(this);
		m_BtnCabaClose.setOnClickListener(this);

		m_btn_caba_time_set.setOnClickListener(this);
		m_btn_caba_cancel.setOnClickListener(this);

		// Must exist before the done action or search button can fire, since both call it without
		// a null check.
		m_location_find_goolge = new GoogleGeocoder();

		// 좌표 초기화
		if(mData.SaveGPS.m_TempLatitude > 0 && mData.SaveGPS.m_TempLongitude > 0) 
		{
			// A stored position counts only when both values are above 0; its saved place name
			// then fills the departure field and the my-location icon shows pressed.
			m_cur_lat = mData.SaveGPS.m_TempLatitude;
			m_cur_lng = mData.SaveGPS.m_TempLongitude;

			mXPos = GeoDistance.longitudeToX(m_cur_lng);
			mYPos = GeoDistance.latitudeToY(m_cur_lat);

			m_et_dpt_memo.setText(mData.SaveLocate.m_LocateName);
			m_cur_latlon = new LatLng(m_cur_lat, m_cur_lng);
			m_iv_dpt_my_locate.setBackgroundResource(R.drawable.ic_located_press);
			m_is_my_loc = true;
		}
		else
		{
			// Without a stored fix the map opens on these fixed coordinates and the grid positions
			// stay 0 until a centre is read.
			m_cur_lat = 35.2011833190918;
			m_cur_lng = 128.11920166015625;
			mXPos = 0;
			mYPos = 0;

			m_cur_latlon = new LatLng(m_cur_lat, m_cur_lng);

			m_is_my_loc = false;
			m_iv_dpt_my_locate.setBackgroundResource(R.drawable.ic_located);
			Toast.makeText(this, getString(R.string.label_caba_no_search_location), Toast.LENGTH_SHORT).show();
		}

    	// Each new screen starts with no delay, matching m_req_time 0.
    	m_btn_caba_time_set.setText(getString(R.string.label_caba_on_time_set_ok_1));
    	m_req_time = 0;
		// Comes after m_cur_latlon is set because onMapReady targets it.
		onInitMap();

		//////////////////////////////////////////////////////////////////////////////////////////////
		//ime_done icon  버튼
		m_et_dpt_memo.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Input Done KeyEvent
		m_et_dpt_memo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				// Done runs the same forward lookup as the search button: hide the keyboard, then
				// geocode the typed text, with the result going to mPosFindEventHandler; returning
				// false keeps the default handling of the action.
				if (m_et_dpt_memo != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_et_dpt_memo.getWindowToken(), 0);
					
					m_location_find_goolge.requestCoordinates(mPosFindEventHandler, m_et_dpt_memo.getText().toString());
				}
				return false;
			}
			
		});
	}

	private void onInitMap()
	{
		m_frg_map = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_caba);

		// Without the fragment no map callback comes, so m_google_map stays null and every map
		// step is skipped.
		if(m_frg_map != null )
			m_frg_map.getMapAsync(this);
	}

	/**
	 * 터치 하면 작동 되는 애니메이션
	 */
	private void onMotionActionDown()				 
	{
		// Set first so camera changes during the drag leave the centre read to the release.
		m_is_map_touch = true;
		// 이미지 애니메이션 설정
		TranslateAnimation shake = new TranslateAnimation(		// y축 -0.5만큼 이동하기 때문에, 실제 핀의 아래끝부분이 중심좌표가 된다.
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
		// The pin rises by half its own height over 500 ms while the shadow widens to twice its
		// width around its middle; setFillAfter holds both poses until the release runs the same
		// moves backwards in 300 ms.
		shake.setFillAfter(true);
		shake.setDuration(500); 
		m_iv_location.startAnimation(shake);

		// 그림자 이미지 애니메이션 설정
		Animation animation = new ScaleAnimation(
				1.0f, 2.0f, 		// x축 1.0 -> 2.0 의 스케일로 변환 애니메이션
				1.0f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f,	// x축의 50%만큼 이동하며, 확대 하기 때문에 좌우 확대
				Animation.RELATIVE_TO_SELF, 0.5f);	// y축의 50%만큼 이동하며, 확대 하기 때문에 좌우 확대
		animation.setFillAfter(true);
		animation.setDuration(500); 
		m_iv_shadow.startAnimation(animation);
	}

	/**
	 * 터치를 떼면 작동되는 애니메이션
	 */
	private void onMotionActionUp()					
	{									
		// An up whose down fell outside the map never set the flag, so it stops here without
		// animating or reading the centre.
		if(!m_is_map_touch)
			return;

		m_is_map_touch = false;

		TranslateAnimation shake = new TranslateAnimation(		 
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		shake.setFillAfter(true);
		shake.setDuration(300); 
		m_iv_location.startAnimation(shake);

		// 그림자 이미지 애니메이션 설정
		Animation animation = new ScaleAnimation(
				2.0f, 1.0f, 		// x축 2.0 -> 1.0 의 스케일로 변환 애니메이션
				1.0f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f,	  // x축의 50%만큼 이동하며, 확대 하기 때문에 좌우 확대
				Animation.RELATIVE_TO_SELF, 0.5f);	// y축의 50%만큼 이동하며, 확대 하기 때문에 좌우 확대
		animation.setFillAfter(true);
		animation.setDuration(300); 
		m_iv_shadow.startAnimation(animation);

		// Any camera change seen during this touch cleared the flag, so a drag ends with one
		// centre read; if no change came during the touch, the flag keeps its earlier value.
		if(!m_is_camera_changed)
			onMapGetLocation();
	}

	/**
	 * 터치를 하면 작동되는 애니메이션과 함께, 지도 위치를 이동하는 이벤트
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Raw coordinates are screen-absolute, matching the screen-offset rectangle built in
		// inViewInBounds.
		final int rawX = (int) ev.getRawX();
		final int rawY = (int) ev.getRawY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// Only the down is tested against the map area; move and up go through the switch
			// wherever they land, and onMotionActionUp ignores an up with no matching down.
			if(inViewInBounds(m_ray_map, rawX, rawY) == false)		// 레이아웃 안에서만 제어한다.
				return super.dispatchTouchEvent(ev);
		} 

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onMotionActionDown();
			break;

		case MotionEvent.ACTION_UP:
			onMotionActionUp();
			break;

		case MotionEvent.ACTION_MOVE:

			break;
		}
		// Every path ends in the normal dispatch, so the map and other views still get the event
		// while the animations only follow the gesture.
		return super.dispatchTouchEvent(ev);
	}


	private boolean inViewInBounds(View view, int x, int y) {

		// getDrawingRect gives the view's own coordinates, and offsetting by its screen origin
		// puts it in the getRawX/getRawY frame; e.g. an unscrolled 300x200 view at screen (0,400)
		// covers y 400 to 600.
		Rect outRect = new Rect();
		int[] location = new int[2];
		view.getDrawingRect(outRect);
		view.getLocationOnScreen(location); 
		outRect.offset(location[0], location[1]);
		return outRect.contains(x, y);
	}


	private Handler mAddressFindEventHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			// msg.obj is read through toString, so the result must arrive as a non-null object; an
			// empty address leaves the departure field as it was.
			if(msg.obj.toString().equals("") == false)
				m_et_dpt_memo.setText(msg.obj.toString());
		}
	};
	/**
	 * Shared by the address and coordinate lookups, whose results come back through the two
	 * handlers beside it.
	 */
	public GoogleGeocoder m_location_find_goolge = null;
	/**
	 * 주소 검색 결과를 받으면 좌표를 변경하고 그 위치로 지도를 이동한다.
	 */

	private Handler mPosFindEventHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			// arg1 above 0 counts as a found result, with arg1 holding the latitude and arg2 the
			// longitude in the integer form GeoDistance converts; no match and a map not yet ready
			// both end in the same toast.
			if(m_google_map != null && msg.arg1 > 0 )
			{
				// 검색된 위치를 구한다.
				m_iv_dpt_my_locate.setBackgroundResource(R.drawable.ic_located);
				m_cur_lat = GeoDistance.toLatitude(msg.arg1);
				m_cur_lng = GeoDistance.toLongitude(msg.arg2);

				mXPos = GeoDistance.longitudeToX(m_cur_lng);
				mYPos = GeoDistance.latitudeToY(m_cur_lat);


				CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
				positionBuilder.target(new LatLng(m_cur_lat, m_cur_lng));
				positionBuilder.zoom(15);

				CameraPosition position = positionBuilder.build();
				// moveCamera jumps without animating; the resulting onCameraChange reads this
				// centre back, so the departure field is rewritten from it and rider markers
				// follow the searched point.
				m_google_map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
			}
			else
			{
				Toast.makeText(CabaAdd.this, getString(R.string.label_caba_pos_find_toast), Toast.LENGTH_SHORT).show();
			}		
		}
	};

	// 라이더 위치는 3초 간격으로만 요청하도록 예외처리한다.
	/**
	 * 중심좌표를 가져 온다
	 */
	private void onMapGetLocation()
	{
		if(m_google_map != null)
		{
			// The camera target is the point under the centre pin, so it becomes the departure
			// point, and its address is looked up before the grid values are refreshed.
			m_cur_lat = m_google_map.getCameraPosition().target.latitude; 
			m_cur_lng = m_google_map.getCameraPosition().target.longitude; 

			// 주소를 얻어 온다.
			getAddressGeoCoding(m_cur_lat, m_cur_lng);

			mXPos = GeoDistance.longitudeToX(m_cur_lng);
			mYPos = GeoDistance.latitudeToY(m_cur_lat);

			long requestTime = System.currentTimeMillis();	// 밀리세컨드 값

			// Throttling uses whole elapsed seconds: 3999 ms gives 3 and is skipped, 4000 ms gives
			// 4 and sends, so rider queries are at least four seconds apart while the address
			// lookup above runs every time.
			if(0 == m_rider_request_time || (int)( (requestTime - m_rider_request_time) / 1000.0 ) > 3)		// 초단위만 계산한다.
			{
				m_rider_request_time = requestTime; 

				// The query sends the main company id from the login data with the centre's grid X
				// and Y; the reply arrives as ie_App_Rider_GetRiderPos in onReceiveEvent.
				int iPosY = GeoDistance.latitudeToY(m_cur_lat);
				int iPosX = GeoDistance.longitudeToX(m_cur_lng);
				mApp.m_http_mgr.request(AppEvent.ie_App_Rider_GetRiderPos,"MainID="+ mData.DataLogin.m_nRMainCoID, "Xpos="+iPosX, "Ypos="+iPosY);
			}
		}
	}


	/**
	 * 내 위치 버튼을 누르면 현재 GPS 위치로 이동한다.
	 */
	private void onMoveMapMyPoint()
	{
		// Same both-above-zero test as at start-up; without a stored fix only a toast appears and
		// the map stays put.
		if( mData.SaveGPS.m_TempLatitude > 0 && mData.SaveGPS.m_TempLongitude > 0) 
		{
			m_cur_lat = mData.SaveGPS.m_TempLatitude;
			m_cur_lng = mData.SaveGPS.m_TempLongitude;
			m_cur_latlon = new LatLng(m_cur_lat, m_cur_lng);

			mXPos = GeoDistance.longitudeToX(m_cur_lng);
			mYPos = GeoDistance.latitudeToY(m_cur_lat);

			if(m_google_map != null)
			{
				// 현재 위치로 이동한다.
				CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
				positionBuilder.target(m_cur_latlon);			// 좌표 변경
				positionBuilder.zoom(15);

				CameraPosition position = positionBuilder.build();
				// animateCamera fires onCameraChange, so the address and riders refresh for the
				// GPS point too.
				m_google_map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
			}
			m_is_my_loc = true;
			m_iv_dpt_my_locate.setBackgroundResource(R.drawable.ic_located_press);
		}
		else
		{
			Toast.makeText(this, getString(R.string.label_caba_onmovemapmypoint), Toast.LENGTH_SHORT).show();					
		}				
	}



	@Override
	public void onClick(View v)
	{
		LayoutInflater inflater;
		View InputView;

		// Dispatches on view id; an id with no case here does nothing.
		switch(v.getId())
		{
			case R.id.lay_dpt_my_locate:
					onMoveMapMyPoint();
					break;

			case R.id.lay_caba_search:
					// Same lookup as the keyboard's done action.
					if (m_et_dpt_memo != null)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(m_et_dpt_memo.getWindowToken(), 0);
						
						m_location_find_goolge.requestCoordinates(mPosFindEventHandler, m_et_dpt_memo.getText().toString());
					}
					break;

			case R.id.btn_caba_add:
					// An empty departure text stops here with a toast; otherwise this dialog
					// confirms the address, and onCabaAdd then asks a second time for the call
					// kind.
					if(m_et_dpt_memo.getText().toString().equals(""))
					{
						Toast.makeText(this, "출발 주소를 입력해주세요.", Toast.LENGTH_SHORT).show();		// 스트링.XML 이동필요
						break;
					}

					inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					// The exit popup layout is reused as the dialog's custom view.
					InputView = inflater.inflate(R.layout.popup_app_exit, null);
					AlertDialog.Builder dlgAlter  = new AlertDialog.Builder(this);
					dlgAlter.setTitle(getString(R.string.label_caba_pos_find_title));
					dlgAlter.setView(InputView);
					dlgAlter.setIcon(android.R.drawable.ic_dialog_info);
					dlgAlter.setMessage(m_et_dpt_memo.getText() + getString(R.string.label_caba_pos_find_message)); 
					dlgAlter.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) {
							onCabaAdd();
						}
					});		 
					dlgAlter.setNegativeButton(R.string.close, null);
					dlgAlter.show();
					break;

			case R.id.btn_caba_close:
					onBackPressed();
					break;

			case R.id.btn_caba_time_set:
			        onTimeSet();
					break;
					
			case R.id.btn_caba_cancel:
					// The progress dialog stays until onRecvCabaCancel or an EXCEPTION event
					// removes it.
					showDialog(DLG_PROGRESS);
					mApp.sendCmd(Protocol.CMD_CABA_CANCEL);
					break;
					
		}
	}

	/**
	 * 예약 시간 받는 다이알로그창 보여줌
	 */
	private void onTimeSet() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.label_caba_on_time_set_title));
		final EditText input = new EditText(this);
		// The number class without the signed flag lets the keyboard offer digits only, so no
		// minus sign can be typed.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint(getString(R.string.label_caba_on_time_set_hint));
		alert.setView(input);

		alert.setNegativeButton(getString(R.string.label_alert_cancel), null);
		alert.setPositiveButton(getString(R.string.label_alert_ok) , new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// 빈 문자열이면 0으로 처리한다.
				String strTime = "0";
				// e.g. "" becomes 0 and resets the label to the no-delay text; "15" stores 15 and
				// shows 15 followed by the minutes label.
				if(!input.getText().toString().equals("") )
					strTime = input.getText().toString();
			
				int iTime;
				try
				{
					iTime = Integer.parseInt(strTime);
				}
				catch(NumberFormatException e)
				{
					return;		// more minutes than an int holds: the earlier setting stays
				}
				if(iTime == 0)
				{
					m_req_time = 0;
					m_btn_caba_time_set.setText(getString(R.string.label_caba_on_time_set_ok_1));
				}
				else
				{
					m_req_time = iTime;
					m_btn_caba_time_set.setText(m_req_time + getString(R.string.label_caba_on_time_set_ok_2));
				}
			}
        });
        alert.show();
    }
	
	/**
	 * 카바 추가
	 */
	private void onCabaAdd()
	{
		LayoutInflater inflater;
		View InputView;

		String strCaba = "";
		// The radio choice only picks the dialog wording here; it is read again when the call is
		// actually sent.
		if(m_rb_caba_req.isChecked())
			strCaba = getString(R.string.label_caba_add_title); 		// 대리
		else
			strCaba =  getString(R.string.label_caba_taxi_add_title);		// 택시
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		InputView = inflater.inflate(R.layout.popup_app_exit, null);
		AlertDialog.Builder dlgAlter  = new AlertDialog.Builder(this);
		dlgAlter.setTitle(strCaba);
		dlgAlter.setIcon(android.R.drawable.ic_dialog_info);
		dlgAlter.setMessage(strCaba + getString(R.string.label_caba_add_message));
		dlgAlter.setView(InputView);
		dlgAlter.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				// The call has no field for the car type, so a taxi call says so before the memo.
				final String car = m_rb_caba_req.isChecked() ? "" : getString(R.string.label_caba_taxi) + ")";
				// Shown before sending; after the send the app is asked to restart the main screen
				// on its menu tab.
				showDialog(DLG_PROGRESS); 
				String memo = m_et_dpt_memo.getText().toString();
				if( m_req_time > 0 )
				{
					// e.g. taxi kind, 15 minutes, memo "X" gives the taxi label, ")", 15, the
					// minutes-later label, ")" and "X": kind first, delay second.
					memo = m_req_time + getString(R.string.label_caba_minutes_later) + ")" + memo;
				}
				// The arrival memo goes unchanged; grid Y comes before grid X in the arguments,
				// and the delay travels both in the memo text and as its own value.
				mApp.sendCaba(car + memo, m_et_arv_memo.getText().toString(), mYPos, mXPos, m_req_time);
				mApp.ViewToast(getString(R.string.label_caba_send_msg));
				mApp.onChangeRestartMainActivity(MainForm.TAG_TAB_MENU);
			}
		});
		dlgAlter.setNegativeButton(R.string.close, null);
		dlgAlter.show();
	}

	/**
	 * 진행 다이알로그 생성
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id) 
		{
			case DLG_PROGRESS:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.label_caba_data));
				progressDialog.setIndeterminate(true);
				// Cancelable, so the user can dismiss it with back before any reply arrives.
				progressDialog.setCancelable(true);
				return progressDialog;

			default:
				return super.onCreateDialog(id);
		}
	}

	public void getAddressGeoCoding(double lat, double lng)
	{
		if(m_location_find_goolge != null)
			m_location_find_goolge.requestAddress(mAddressFindEventHandler, lat, lng);
	}

	/**
	 * 라이더위치 갱신시
	 */
	private void onEventRiderPos()
	{
		// Without a map there is nothing to draw, and the marker ids in the list stay as they
		// were.
		if(m_google_map == null)
			return;

		// Clearing drops every marker, so ids from the previous round become stale and each rider
		// gets a fresh marker and id below.
		m_google_map.clear();			// 지도 위에 모든 표시(마크등)을 지운다.

		for(int i = 0; i < mData.ListGetRiderPos.getList().size();i++)
		{
			// Location only carries the converted y_pos/x_pos degrees into the LatLng.
			Location locB = new Location("");

			locB.setLatitude(GeoDistance.toLatitude(mData.ListGetRiderPos.getList().get(i).y_pos));
			locB.setLongitude(GeoDistance.toLongitude(mData.ListGetRiderPos.getList().get(i).x_pos));

			// 다른사람의 위치를 그림으로 표시를 한다.
			LatLng riderLatLng = new LatLng(locB.getLatitude(), locB.getLongitude());
			MarkerOptions riderMarkerOptions = new MarkerOptions();
			riderMarkerOptions.position(riderLatLng);
			riderMarkerOptions.alpha(0.7f);
			// car_type 0 gets the rider icon and any other value the taxi icon, the same split
			// used for the tap label.
			riderMarkerOptions.icon(BitmapDescriptorFactory.fromResource(mData.ListGetRiderPos.getList().get(i).car_type == 0? R.drawable.ic_caba_rider : R.drawable.ic_taxi));

			Marker riderMarker = m_google_map.addMarker(riderMarkerOptions);
			// Writing the id back into the shared list is what lets the marker click listener find
			// this rider's number.
			mData.ListGetRiderPos.getList().get(i).marker_id = riderMarker.getId();
		}
	}



	/**
	 * 리스너 콜 받아 들일때
	 */
	@Override
	public void onReceiveEvent(Message msg, AppEvent ie)
	{
		switch(ie)
		{
			case ie_App_Rider_GetRiderPos:
					// Each position reply redraws all markers from the updated list.
					onEventRiderPos();
					break;				// 각기 다시 루프를 돌려서 데이터를 표시해준다.

			case EXCEPTION:
					removeDialog(DLG_PROGRESS);	// 진행창이 없을 때(지도 이동 중의 기사 위치 요청)도 있다
					Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
					
			default:
					// Other events are passed to the base class.
					super.onReceiveEvent(msg, ie);
					break;
		}
	}
	
	/**
	 * 라이더 호출
	 * @param strCaba
	 * @param strPhoneNum
	 */
	private void onRiderCall(String strCaba, final String strPhoneNum)
	{
		AlertDialog.Builder dlgAlter  = new AlertDialog.Builder(this);
		dlgAlter.setTitle(getString(R.string.label_caba_rider_call_title));
		dlgAlter.setIcon(android.R.drawable.ic_dialog_info);
		dlgAlter.setMessage(strCaba + getString(R.string.label_caba_rider_call_message));
		dlgAlter.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL starts the call straight away rather than opening the dialer with
				// the number filled in.
				Intent contactIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhoneNum));
				contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(contactIntent);
			}
		});
		dlgAlter.setNegativeButton(R.string.close, null);
		dlgAlter.show();
	}
	
	@Override
	public void onRecvCabaCancel(Message msg)
	{
		// Closes the progress dialog opened by the cancel button; arg1 above 0 picks the first
		// result message, zero or below the second.
		dismissDialog(DLG_PROGRESS); 
		if(msg.arg1 > 0) 
			mApp.ViewAlert(getString(R.string.label_caba_cancel_title), getString(R.string.label_caba_cancel_message1), Protocol.ALERT_OPTION.NONE);
		else
			mApp.ViewAlert(getString(R.string.label_caba_cancel_title), getString(R.string.label_caba_cancel_message2), Protocol.ALERT_OPTION.NONE);
	}
	
}
