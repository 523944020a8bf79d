/*
 * Lets the user pick a point on a map and returns it to the calling activity with its looked-up
 * address. A drag on the map lifts a pin image. On release, if the camera centre has moved more
 * than 30 m from the last settled point, a reverse-lookup request is sent. Its answer, in
 * onReceiveEvent, sets the memo and moves the camera, which also resets that settled point. Typed
 * searches run an address request, then a keyword request, then open DialogAddressSearch, whose
 * chosen coordinates come back through onActivityResult.
 */
package welrolin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.net.URL;
import java.net.URLEncoder;

import app.net.AppEvent;
import core.net.RequestHub;
import common.util.GeoDistance;

import welrolin.manager.DataManager;
import welrolin.manager.Protocol;

public class ActivityMap extends Base implements OnMapReadyCallback
{
	/**
	 * Zoom used for search results, and by the reverse-lookup answer when the current zoom is 7 or
	 * below.
	 */
	public static final float DEFAULT_ZOOM = 17f;

	/**
	 * Request code for DialogAddressSearch; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_DIALOG_SEARCH = 111;

	private EditText m_et_search = null;

	private LinearLayout m_lay_list = null;

	private LinearLayout m_lay_map = null;

	private ImageView m_iv_location = null;

	private ImageView m_iv_shadow = null;

	private TextView m_tv_memo = null;

	private GoogleMap m_google_map = null;

	private MapFragment m_serch_map = null;

	/**
	 * Set by an ACTION_DOWN inside m_lay_map and cleared by the following ACTION_UP; a release
	 * triggers the distance check only while it is set.
	 */
	private boolean m_is_map_touch = false;

	/**
	 * Search text passed in by the caller; it seeds the search field and is returned unchanged as
	 * the KEYWORD extra, even if the field is edited.
	 */
	private String m_str_key = "";

	/**
	 * Current chosen point, set from the camera target after a drag, from a search result or from
	 * the saved location; it is what the confirm button returns.
	 */
	private double m_map_lng = 0.0000;

	private double m_map_lat = 0.0000;

	/**
	 * Settled point that drags are measured against; only onMoveCamera updates it, copying the
	 * current point just before the camera moves.
	 */
	private double m_pre_lng = 0.0000;

	private double m_pre_lat = 0.0000;

	/**
	 * Confirmation dialog for the chosen point, kept so a second tap on the confirm button can
	 * dismiss the earlier one first.
	 */
	private DialogDefault m_dlg_def = null;

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev)
	{
		// Raw coordinates are screen-absolute, which matches the screen-offset rectangle built by
		// inViewInBounds.
		final int x = (int) ev.getRawX();
		final int y = (int) ev.getRawY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A press outside the map layout goes straight to normal dispatch without lifting the
			// pin or setting m_is_map_touch, so its release is ignored below.
			if (!inViewInBounds(m_lay_map, x, y))
			{
				return super.dispatchTouchEvent(ev);
			}
		}
		// Every branch still ends in super.dispatchTouchEvent, so the map receives the gesture as
		// usual; this switch only adds the pin animation and the release check, and move events
		// pass through untouched.
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			{
				onMotionActionDown();
				break;
			}
		case MotionEvent.ACTION_UP:
			{
				// The bounds check applies only to the press, so a release outside the map still
				// counts once the press started inside it.
				if (m_is_map_touch)
				{
					onMotionActionUp();
					if (m_google_map == null)
					{
						break; // the map is not loaded yet, so there is no point to read
					}
					final Location pre_loc = new Location("PrePoint");
					final Location cur_loc = new Location("CurPoint");
					m_map_lat = m_google_map.getCameraPosition().target.latitude;
					m_map_lng = m_google_map.getCameraPosition().target.longitude;
					cur_loc.setLatitude(m_map_lat);
					cur_loc.setLongitude(m_map_lng);
					pre_loc.setLatitude(m_pre_lat);
					pre_loc.setLongitude(m_pre_lng);
					// Distance in metres between the new camera centre and the settled point.
					final float distance = cur_loc.distanceTo(pre_loc);
					// Only drags over 30 m trigger a lookup: a 45 m drag sends one, while a 20 m
					// drag restores the settled point, so the returned coordinates stay put even
					// though the camera moved.
					if (distance > 30.0f)
					{
						onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
					}
					else
					{
						m_map_lat = m_pre_lat;
						m_map_lng = m_pre_lng;
					}
				}
				else
				{
					return super.dispatchTouchEvent(ev);
				}
				break;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	private boolean inViewInBounds(final View view, final int x, final int y)
	{
		// getDrawingRect is in the view's own coordinates, so it is offset by the view's screen
		// position. For an unscrolled view at screen (0, 200) with height 800, raw y = 150 is
		// outside and y = 600 is inside.
		final Rect outRect = new Rect();
		final int[] location = new int[2];
		view.getDrawingRect(outRect);
		view.getLocationOnScreen(location);
		outRect.offset(location[0], location[1]);
		return outRect.contains(x, y);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Only RESULT_OK for REQUEST_DIALOG_SEARCH is handled and passed on to the superclass; any
		// other result or request returns early without calling super.
		switch (resultCode)
		{
		case RESULT_OK:
			{
				switch (requestCode)
				{

				case REQUEST_DIALOG_SEARCH:
					{
						if (resultCode == RESULT_OK)
						{
							// Missing extras default to 0.0, which passes onMoveCamera's
							// non-negative check. The point is stored before onMoveCamera so that
							// its baseline copy matches the new position; the reverse lookup then
							// fills the memo.
							m_map_lat = data.getDoubleExtra("ReqLat", 0.0);
							m_map_lng = data.getDoubleExtra("ReqLon", 0.0);
							onMoveCamera(new LatLng(m_map_lat, m_map_lng), DEFAULT_ZOOM);
							onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
						}
						break;
					}
				default:
					return;
				}
				break;
			}
		default:
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	private void onChangeDoneActivity()
	{
		// Result code 1 equals RESULT_FIRST_USER, so the caller can tell an order-state close
		// apart from a confirmed point (RESULT_OK) or a back press.
		this.setResult(1);
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		onInit();
	}

	private void onCurLocation() // 현재 위치로 카메라 취기
	{
		if (m_google_map != null)
		{
			// The saved location is used only when both stored coordinates are positive, with m_X
			// converted to longitude and m_Y to latitude. The camera itself moves only when the
			// reverse-lookup answer arrives.
			if (mData.SaveLocate.m_X > 0 && mData.SaveLocate.m_Y > 0)
			{
				double lng = 0.0000;
				double lat = 0.0000;
				lng = GeoDistance.toLongitude(mData.SaveLocate.m_X);
				lat = GeoDistance.toLatitude(mData.SaveLocate.m_Y);

				m_map_lat = lat;
				m_map_lng = lng;
				onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
			}
		}
	}

	private void onEventSearch()
	{
		if (m_et_search != null)
		{
			// The keyboard is hidden before the dialog opens; the dialog's choice returns through
			// onActivityResult under REQUEST_DIALOG_SEARCH.
			final InputMethodManager ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			ime.hideSoftInputFromWindow(m_et_search.getWindowToken(), 0);
		}

		final Intent intent = new Intent(this, DialogAddressSearch.class);
		startActivityForResult(intent, REQUEST_DIALOG_SEARCH);

	}

	/**
	 * At its one call site mapY receives the latitude and mapX the longitude, returned as YPOS and
	 * XPOS.
	 */
	private void onFinish(final double mapY, final double mapX, final String memo, final String sSpeedKey)
	{
		final Intent intent = new Intent();
		intent.putExtra("SMEMO", memo);
		intent.putExtra("KEYWORD", sSpeedKey);
		intent.putExtra("YPOS", mapY);
		intent.putExtra("XPOS", mapX);

		// Region names from the last parsed address are copied into the shared DataManager fields,
		// where they outlive this activity.
		mData.m_region_1depth_name = mData.m_obj_map_address.GetDepth1();
		mData.m_region_2depth_name = mData.m_obj_map_address.GetDepth2();
		mData.m_region_3depth_name = mData.m_obj_map_address.GetDepth3();
		this.setResult(RESULT_OK, intent);
		finish();
	}

	private void onInit()
	{
		// 구글 지도 설정
		final Intent intent = getIntent();
		// The extra's key comes from a string resource; if the extra is absent, sSpeedKey and
		// m_str_key are null.
		final String sKey = getString(R.string.key_map_search);
		final String sSpeedKey = m_str_key = intent.getStringExtra(sKey);
		m_et_search = (EditText) findViewById(R.id.et_map_serach);
		m_lay_list = (LinearLayout) findViewById(R.id.lay_map_list);
		m_lay_map = (LinearLayout) findViewById(R.id.lay_map_view);
		m_et_search.setText(sSpeedKey);
		// Only the keyboard's done action starts a search; other editor actions return false so
		// default handling applies.
		m_et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
			{
				switch (actionId)
				{
				case EditorInfo.IME_ACTION_DONE:
					{
						final InputMethodManager ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						ime.hideSoftInputFromWindow(m_et_search.getWindowToken(), 0);
						final String search = m_et_search.getText().toString();
						onMapSearchDaum(search);
						return true;
					}
				}
				return false;

			}
		});

		final View btn_map_search = findViewById(R.id.btn_map_search);
		btn_map_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{

				final String search = m_et_search.getText().toString();
				onMapSearchDaum(search);
			}
		});

		m_tv_memo = (TextView) findViewById(R.id.tv_map_memo);

		m_iv_location = (ImageView) findViewById(R.id.iv_location);
		m_iv_shadow = (ImageView) findViewById(R.id.iv_shadow);

		// getMapAsync calls onMapReady later, and until then m_google_map stays null.
		m_serch_map = (MapFragment) getFragmentManager().findFragmentById(R.id.map_choice);
		m_serch_map.getMapAsync(this);

		final View lay = findViewById(R.id.lay_map_init);
		lay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				onCurLocation();
			}
		});

		// Confirm button: any dialog still open from an earlier tap is dismissed first, and an
		// exception while doing so just drops the reference.
		final View btn_serch_done = findViewById(R.id.btn_set_smemo);
		btn_serch_done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				try
				{
					if (m_dlg_def != null)
					{
						if (m_dlg_def.isShowing())
						{
							m_dlg_def.dismiss();
						}

						m_dlg_def = null;
					}
				}
				catch (final Exception e)
				{
					m_dlg_def = null;
				}
				m_dlg_def = new DialogDefault(ActivityMap.this, "● 수동 도착 위치 변경은 센터에 보고되며 허위 보고 시 7일 업무 정지 됩니다.", "변경", "변경취소",
						new View.OnClickListener()
						{
							@Override
							public void onClick(final View v)
							{
								m_dlg_def.dismiss();
								m_dlg_def = null;
								// Returns the current point together with the memo text, which
								// holds the last reverse-lookup full name.
								onFinish(m_map_lat, m_map_lng, m_tv_memo.getText().toString(), m_str_key);
							}
						}, new View.OnClickListener()
						{
							@Override
							public void onClick(final View v)
							{
								m_dlg_def.dismiss();
								m_dlg_def = null;
								// Cancelling closes the activity without setting a result, the
								// same as a back press.
								finish();
							}
						});
				m_dlg_def.show();

			}
		});

		final View lay_set_smemo = findViewById(R.id.lay_map_memo);
		lay_set_smemo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Tapping the memo copies the looked-up address into the search field.
				m_et_search.setText(m_tv_memo.getText().toString());
			}
		});

	}

	private void onInitControl()
	{
		m_google_map.getUiSettings().h(true);
		m_google_map.getUiSettings().e(true);
		m_google_map.getUiSettings().b(false);
		// The built-in my-location layer is off; the saved location is used instead.
		m_google_map.setMyLocationEnabled(false);
		try
		{
			// A NullPointerException anywhere in this block is caught and ignored, leaving the
			// camera where the map opened.
			if (mData.SaveLocate.m_X > 0 && mData.SaveLocate.m_Y > 0)
			{
				onCurLocation();
			}
			else
			{
				final Toast toast = Toast.makeText(this, "현재 위치를 찾을 수 없습니다.", Toast.LENGTH_SHORT);
				toast.show();

				// Fallback point when no saved location exists; it goes through the same reverse
				// lookup as any other point.
				m_map_lat = 35.184249;
				m_map_lng = 128.120837;
				onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
			}
		}
		catch (final NullPointerException e)
		{

		}
	}

	private void onMapCameraMoveSearchDaum(final double map_lat, final double map_lng)
	{

		try
		{
			// For the reverse lookup, x takes the longitude and y the latitude, so (35.184249,
			// 128.120837) is sent as x=128.120837&y=35.184249. The answer arrives in
			// onReceiveEvent as PROC_LOCATION_SEARCH_DAUM_CAMERA.
			final String urlFormat = "https://dapi.kakao.com/v2/local/geo/coord2address.json?x=%s&y=%s&input_coord=WGS84&appKey=YOUR_KAKAO_APP_KEY";
			final String sReq = String.format(urlFormat, String.valueOf(map_lng), String.valueOf(map_lat));
			final URL url = new URL(sReq);
			RequestHub.Dispatcher.request(AppEvent.PROC_LOCATION_SEARCH_DAUM_CAMERA, url);

		}
		catch (final Exception e)
		{
			// Failures are only printed; the memo and camera then stay as they were.
			System.out.println(e);
		}
	}

	private void onMapSearchDaum(final String search)
	{
		// Text shorter than two characters, including an empty field, gets a toast and no request.
		if (search.length() < 2)
		{

			final Toast toast = Toast.makeText(this, "두 글자 이상 검색해주세요.", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		try
		{
			final String urlFormat = "https://dapi.kakao.com/v2/local/search/address.json?query=%s&appKey=YOUR_KAKAO_APP_KEY";

			// The region prefix from onSearchAdd is added before encoding, so spaces and Korean
			// text are percent-encoded as UTF-8.
			final String sAdress = onSearchAdd(search);
			final String sReq = String.format(urlFormat, URLEncoder.encode(sAdress, "UTF-8"));
			final URL url = new URL(sReq);
			// Its answer makes onReceiveEvent start the keyword search, which in turn opens the
			// search dialog.
			RequestHub.Dispatcher.request(AppEvent.PROC_LOCATION_SEARCH_ADDRESS, url);

		}
		catch (final Exception e)
		{
			System.out.println(e);
		}
	}

	private void onMapSearchKeyWordDaum(final String search)
	{

		try
		{
			final String urlFormat = "https://dapi.kakao.com/v2/local/search/keyword.json?query=%s&appKey=YOUR_KAKAO_APP_KEY";

			// Uses the same region prefixing as the address search, but with no length check.
			final String sAdress = onSearchAdd(search);
			final String sReq = String.format(urlFormat, URLEncoder.encode(sAdress, "UTF-8"));
			final URL url = new URL(sReq);
			RequestHub.Dispatcher.request(AppEvent.PROC_LOCATION_SEARCH_KEYWORD, url);

		}
		catch (final Exception e)
		{
			System.out.println(e);
		}

	}

	private void onMotionActionDown()
	{
		m_is_map_touch = true;
		// Lifts the pin by half its own height over 500 ms while the shadow stretches to twice its
		// width about its centre. fillAfter keeps both in place until the release animation
		// reverses them.
		final TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f);
		translateAnim.setFillAfter(true);// 애니메이션 후 마지막 포지션 멈춤
		translateAnim.setDuration(500);
		m_iv_location.startAnimation(translateAnim);

		final Animation anim = new ScaleAnimation(1, 2, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		anim.setFillAfter(true);
		anim.setDuration(500);
		m_iv_shadow.startAnimation(anim);
	}

	private void onMotionActionUp()
	{
		m_is_map_touch = false;
		// Drops the pin from half its height back to rest and shrinks the shadow from 2x to normal
		// width, both over 300 ms.
		final TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnim.setFillAfter(true);// 애니메이션 후 마지막 포지션 멈춤
		translateAnim.setDuration(300);
		m_iv_location.startAnimation(translateAnim);

		final Animation anim = new ScaleAnimation(2, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		anim.setFillAfter(true);
		anim.setDuration(300);
		m_iv_shadow.startAnimation(anim);
	}

	/**
	 * Copies the current m_map_lat/m_map_lng into the drag baseline before moving, so callers must
	 * store the new point in m_map_* first. Nothing moves until the map is ready, or when the
	 * latitude or longitude of the LatLng is negative.
	 */
	private void onMoveCamera(final LatLng latlng, final float default_zoom)
	{
		if (m_google_map != null)
		{
			if (latlng.latitude >= 0.0000 && latlng.longitude >= 0.0000)
			{
				m_pre_lat = m_map_lat;
				m_pre_lng = m_map_lng;
				final CameraPosition.Builder position = new CameraPosition.Builder();
				position.target(latlng);
				position.zoom(default_zoom); // zoom 레벨
				final CameraPosition m_cameraPosition = position.build();
				m_google_map.moveCamera(CameraUpdateFactory.newCameraPosition(m_cameraPosition)); // 카메라 위치 (위도.경도)
			}
		}
	}

	private String onSearchAdd(final String search)
	{

		// Text is left unchanged when no saved first-level region exists or when it already
		// contains one of the listed region names. Otherwise the saved region and a space are put
		// in front, so with region R and text "market" the query becomes "R market".
		if (mData.SaveLocate.m_LocateDepth1.equals(""))
		{
			return search;
		}
		else if (search.contains("서울") || search.contains("부산") || search.contains("인천") || search.contains("대구") || search.contains("광주")
				|| search.contains("대전") || search.contains("울산") || search.contains("경기") || search.contains("강원") || search.contains("충북")
				|| search.contains("충남") || search.contains("전북") || search.contains("전남") || search.contains("경북") || search.contains("경남")
				|| search.contains("제주") || search.contains("진주") || search.contains("거제"))
		{
			return search;
		}
		else
		{
			return mData.SaveLocate.m_LocateDepth1 + " " + search;
		}
	}

	@Override
	protected void onEventMessage(final Message msg)
	{
		switch (msg.what)
		{
		case Protocol.CMD_ODETAIL_FAIL:
			{
				// Each of the three order-state commands closes with result 1 only when arg1
				// matches mData.DataODeatil.m_OrderID; messages for other orders are ignored.
				if (msg.arg1 == mData.DataODeatil.m_OrderID)
				{
					onChangeDoneActivity();
				}
				break;
			}
		case Protocol.CMD_ORDER_WAIT_PC:
			{
				if (msg.arg1 == mData.DataODeatil.m_OrderID)
				{
					onChangeDoneActivity();
				}
				break;
			}
		case Protocol.CMD_ORDER_DONE_PC:
			{
				if (msg.arg1 == mData.DataODeatil.m_OrderID)
				{
					onChangeDoneActivity();
				}
				break;
			}

		case Protocol.CMD_O_DETAIL:
			{
				// An order-detail command closes the screen with no result, whatever its order ID.
				finish();
				break;
			}
		default:
			{
				super.onEventMessage(msg);
			}
		}
	}

	@Override
	public void onMapReady(final GoogleMap googleMap)
	{
		// The map is stored before onInitControl, which uses it straight away.
		m_google_map = googleMap;
		onInitControl();

	}

	@Override
	public void onReceiveEvent(final Message msg, final AppEvent ev)
	{
		switch (ev)
		{
		case PROC_LOCATION_SEARCH_ADDRESS:
			{
				// The address answer triggers a keyword search using the field's text at that
				// moment, not necessarily the text first searched.
				onMapSearchKeyWordDaum(m_et_search.getText().toString());
				break;
			}

		case PROC_LOCATION_SEARCH_KEYWORD:
			{
				// After the keyword answer the result dialog opens, and its coordinates return
				// through onActivityResult.
				onEventSearch();
				break;
			}

		// This is the reverse lookup answer. An empty full name leaves the memo and camera as they
		// are. Otherwise the zoom comes from getCameraPosition().zoom: at most 7 becomes
		// DEFAULT_ZOOM (17), below 12 becomes 12, and anything else is kept, so 5 gives 17, 9 gives
		// 12 and 15 stays 15.
		case PROC_LOCATION_SEARCH_DAUM_CAMERA:
			{

				if (mData.m_obj_map_address.GetFullname().equals(""))
				{

				}
				else
				{
					m_tv_memo.setText(mData.m_obj_map_address.GetFullname());
					float zoom = 12.00f;
					if (m_google_map.getCameraPosition().zoom <= 7.00f)
					{
						zoom = DEFAULT_ZOOM;
					}
					else if (m_google_map.getCameraPosition().zoom < 12.00f)
					{
						zoom = 12.0f;
					}
					else
					{
						zoom = m_google_map.getCameraPosition().zoom;
					}

					// Moving here also copies m_map_* into the baseline, so after a 45 m drag the
					// next drag is measured from this new centre.
					onMoveCamera(new LatLng(m_map_lat, m_map_lng), zoom);
				}

			}
		default:
			{
				super.onReceiveEvent(msg, ev);
				break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
