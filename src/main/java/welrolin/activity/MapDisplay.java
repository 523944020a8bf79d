/*
 * Shows a map with a start position taken from the order details and a rider position that begins
 * at the saved location and is then replaced by live GPS and network fixes. onCreate decodes the
 * stored coordinates, requests the map asynchronously, wires the buttons and then starts location
 * updates. onMapReady draws both markers and a connecting line and frames the camera. Each
 * location fix rebuilds the rider LatLng and refreshes its marker, the line and the distance
 * title, and it moves the camera only while follow mode is on. A latitude of 0.0 means an unknown
 * position, and the drawing methods return early until m_google_map has been set.
 */
package welrolin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Vector;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.manager.Protocol;

public class MapDisplay extends Base implements View.OnClickListener,
		GoogleMap.OnInfoWindowClickListener,
		OnMapReadyCallback {
	
	/**
	 * Zoom level used when only the start position is known, so there is nothing to fit bounds
	 * around.
	 */
	private static final int DEFAULT_ZOOM_LEVEL = 18;
	private static final int LINE_WIDTH = 4;
	/**
	 * An alpha of 100 out of 255 draws the red line partly transparent over the map.
	 */
	private static final int LINE_COLOR = Color.argb(100, 255, 0, 0);
	/**
	 * Padding in pixels kept around the bounds box when both positions are fitted on screen.
	 */
	private static final int BOUNDS_PADDING = 100;
    
    AppManager mApp = AppManager.getInstance();
    DataManager mData = DataManager.getInstance();
	
    Button m_BtnRider;
    Button m_BtnStart;
    Button m_BtnClose;
    
    /**
     * Start position from the order; a latitude of 0.0 means the order had no usable coordinates.
     */
    LatLng mLatLngS;
    /**
     * Rider position; it starts from the saved location and is overwritten by every location fix.
     */
    LatLng mLatLngR;
    
    /**
     * Created on the first draw and afterwards only given new points, so repeated fixes never add
     * extra lines.
     */
    Polyline mLine;
    
    /**
     * Each marker is added once and then reused, so repeated calls to the show methods don't stack
     * duplicates.
     */
    Marker mMarkerS, mMarkerR;
    
    private GoogleMap m_google_map = null;
    private SupportMapFragment m_frg_map = null;
    
    String mSMemo = "";
    String mTel = "";
    String mLocate = "";
    
    /**
     * Starts from the saved GPS state and becomes true on the first fix; it sets the rider button
     * label and decides whether that button toggles follow mode.
     */
    boolean bGpsOn = false;
    /**
     * While true, every fix recenters the camera on the rider; the rider button toggles it and the
     * start button clears it.
     */
    boolean bMoveOn = false;
    
    /**
     * Set when the map fragment could not be found or asked for its map, so onResume shows a
     * notice instead of styling the buttons.
     */
    boolean bNeedGooglePlayServiceUpdate = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_mapview);
			
		// Must run before initMap and initView, because button enabling and the map callbacks read
		// mLatLngR and mLatLngS.
		initData();
		
		boolean bUpdateMap = initMap();
		if(!bUpdateMap)
			bNeedGooglePlayServiceUpdate = true;
		
		initView();
		
		// Runs last because the listeners write to m_BtnRider, which initView has to assign first.
		setLocationManager();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both listeners registered in setLocationManager are removed so that no fixes reach a
		// destroyed activity.
		m_location.removeUpdates(GPS_LocationListener);
		m_location.removeUpdates(NETWORK_LocationListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(!bNeedGooglePlayServiceUpdate)
			onUpdateTheme();
		
		// The notice is shown again on every resume while the flag stays set.
		if(bNeedGooglePlayServiceUpdate){
			AlertDialog.Builder al = new AlertDialog.Builder(MapDisplay.this);
			al.setIcon(android.R.drawable.ic_dialog_dialer);
			al.setTitle("알림");
			al.setMessage("Google Play Service 업데이트가 필요합니다.");
			al.setNegativeButton("확인", null);
			al.show();
		}
	}

	/**
	 * Handles the reply to the command sent by setCall; only an arg1 of 1 dials the customer's
	 * first number directly with ACTION_CALL.
	 */
	protected void onEventMessage(Message msg) {
		if (msg.what == Protocol.CMD_RIDER_CUS_CALL) {
			if(msg.arg1 == 1){
				Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mData.DataODeatil.m_CallNumCus1));
				i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
		
	}
	
	private void initView() {
		m_BtnRider= (Button)findViewById(R.id.btn_map_rider_pos);
		m_BtnStart= (Button)findViewById(R.id.btn_map_start_pos);
		m_BtnClose= (Button)findViewById(R.id.btn_map_close);
		
		// Each position button stays disabled while its latitude is 0.0, i.e. unknown; a later fix
		// re-enables the rider button.
		m_BtnRider.setEnabled(mLatLngR.latitude != 0.0);
		m_BtnStart.setEnabled(mLatLngS.latitude != 0.0);
		
		m_BtnRider.setOnClickListener(this);
		m_BtnStart.setOnClickListener(this);
		m_BtnClose.setOnClickListener(this);

		m_BtnRider.setText(bGpsOn ? "위치추적" : "나의위치");
	}
	
	private void onUpdateTheme() {
		m_BtnRider.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnStart.setBackgroundResource(mApp.m_BtnShapeResID);
		m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
	}
	
	// Stored coordinates are micro-degree offsets from 33°N / 125°E; 0 means unknown.
    public double getLatitude (int data_y){
    	// Non-positive raw values return 0.0, which the rest of the class reads as unknown; e.g.
    	// 500000 gives 33.0 + 0.5 = 33.5.
    	if(data_y > 0){
    		double value_y = data_y / 1000000.0;
    		return (33.0 + value_y);
    	}
    	return 0.0;
    }
    public double getLongitude (int data_x){
    	// Same scheme for longitude; e.g. 1250000 gives 125.0 + 1.25 = 126.25.
    	if(data_x > 0){
    		double value_x = data_x / 1000000.0;
    		return (125.0 + value_x);
    	}
    	return 0.0;
    }
	
	private void initData() {
		// The rider position comes from the saved location and the start position from the order
		// details.
		double y1 = getLatitude(mData.SaveLocate.m_Y);
		double x1 = getLongitude(mData.SaveLocate.m_X);
		
		double y2 = getLatitude(mData.DataODeatil.m_PosY);
		double x2 = getLongitude(mData.DataODeatil.m_PosX);
		
		mLatLngR = new LatLng(y1, x1);
		mLatLngS = new LatLng(y2, x2);
		
		mSMemo = mData.DataODeatil.m_SMemo;
		mTel = mData.DataODeatil.m_CallNumCus1;
		mLocate = mData.SaveLocate.m_LocateName;
		// An empty saved name is replaced by a generic current-position label, which becomes the
		// rider marker's title.
		if(mLocate.equals(""))
			mLocate = "현재위치";
		bGpsOn = mData.SaveGPS.m_bGPSState;
	}
	
	/**
	 * Returns false only when looking up the fragment or requesting the map throws, e.g. when the
	 * fragment is missing; true means only that onMapReady is expected later.
	 */
	private boolean initMap(){
		try{
			m_frg_map = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_def);
			m_frg_map.getMapAsync(this);
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * Draws both markers and the line, then frames the camera: with no rider position it zooms
	 * onto the start, otherwise it fits both known points once the map view has been laid out.
	 */
	private void defaultMapView() {
		showMarkerR();
		showMarkerS();
		showLine();
		
		if(m_google_map != null && mLatLngR.latitude == 0.0){
			m_google_map.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLngS, DEFAULT_ZOOM_LEVEL));
			return;
		}
		
		final View view = getSupportFragmentManager().findFragmentById(R.id.map_def).getView();
		if(view == null)
			return;
		
		if(view!= null && view.getViewTreeObserver().isAlive()){
			// Fit both positions once the map view has been laid out.
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi") @SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							LatLngBounds.Builder b = new LatLngBounds.Builder();
							// The rider is always known here because of the early return above, so
							// the builder never reaches build() without a point.
							if(mLatLngR.latitude != 0.0)
								b.include(mLatLngR);
							if(mLatLngS.latitude != 0.0)
								b.include(mLatLngS);
							LatLngBounds bounds = b.build();
							// The listener removes itself, so the camera is framed on the first
							// layout pass only and not on every later layout.
							view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							if(m_google_map != null)
							m_google_map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
									BOUNDS_PADDING));
						}
					});
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		m_google_map = googleMap;
		m_google_map.setMyLocationEnabled(true);
		m_google_map.setOnInfoWindowClickListener(this);
		
		UiSettings settings = m_google_map.getUiSettings();
		settings.g(true);
		settings.a(true);
		settings.c(true);
		settings.e(true);
		settings.h(true);
		settings.f(true);
		settings.d(true);
		
		// The markers and the framing wait for this callback because every show method returns
		// early while m_google_map is null.
		setDistanceTitle();
		defaultMapView();
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		
		// The start marker's snippet is the phone label plus the number; the rider marker's
		// snippet is empty, so it fails the length check and opens no dialog.
		final String tel = marker.getSnippet();
		
		final String telNum = tel.replace("전화 : ", "");

		// The length counts the five-character label as well, so a 10-character snippet holds a
		// number of only five characters.
		if(tel.length() >= 10 ){
			AlertDialog.Builder al = new AlertDialog.Builder(this);
			al.setIcon(android.R.drawable.ic_dialog_dialer);
			al.setTitle("전화연결");
			al.setMessage("[" + tel + "] 으로 전화연결 하시겠습니까?");
			al.setPositiveButton("연결하기", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					setCall(telNum);
				}
			});
			al.setNegativeButton("닫 기", null);
			al.show();
		}
	}
	
	/**
	 * Sends the call command with the order ID; the dialing happens when the reply reaches
	 * onEventMessage.
	 */
	private void setCall(String tel){
		mApp.sendCmd(Protocol.CMD_RIDER_CUS_CALL, mData.DataODeatil.m_OrderID);
	}
	
	private void setDistanceTitle(){
		// Runs only when both latitudes are positive; distanceBetween writes the distance in
		// meters into results[0], and %.1f shows it with one decimal, e.g. 1234.56 becomes 1234.6.
		if(mLatLngS.latitude > 0 && mLatLngR.latitude > 0){
			String title = getString(R.string.title_map_view);
			float[] results = new float[1];
			double startLatitude = mLatLngS.latitude;
			double startLongitude = mLatLngS.longitude;
			double endLatitude = mLatLngR.latitude;
			double endLongitude = mLatLngR.longitude;
			Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
			title = String.format(title + "[총 거리 : %.1f 미터]", results[0]);
			setTitle(title);
		}
	}
	
	private final static LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	LocationManager m_location;
	
	private void setLocationManager() {
		m_location = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		m_location.removeUpdates(GPS_LocationListener);
		// The provider flags in the shared SaveGPS data are reset to false whenever this screen
		// starts its updates.
		mData.SaveGPS.m_bNetworkProvider = false;
		mData.SaveGPS.m_bGPSProvider = false;
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_LOW);
        c.setPowerRequirement(Criteria.POWER_LOW);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setSpeedRequired(false);
        c.setCostAllowed(true);
        
		// Updates at most every 5000 ms and only after a move of at least 10 meters; the GPS
		// registration below uses the same limits.
		m_location.requestLocationUpdates(
		        LocationManager.NETWORK_PROVIDER, 
		        5 * 1000,
		        10,
		        NETWORK_LocationListener
		        ); 
        
        m_location.requestLocationUpdates(
        		LocationManager.GPS_PROVIDER, // Provider
        		5 * 1000,
        		10,
        		GPS_LocationListener
        		); 
    }
	
	/**
	 * The first fix turns bGpsOn on and enables the rider button, even if the saved location was
	 * unknown when initView disabled it.
	 */
	LocationListener GPS_LocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        	if(!bGpsOn){
        		bGpsOn = true;
        		m_BtnRider.setText("위치추적");
        		m_BtnRider.setEnabled(true);
        	}

        	double y = location.getLatitude();
			double x = location.getLongitude();

			// Each fix replaces the rider LatLng; the marker, the line and the distance title are
			// refreshed from it below.
			mLatLngR = new LatLng(y, x);
			
			if(m_google_map != null && bMoveOn && location != null)
				m_google_map.animateCamera(CameraUpdateFactory.newLatLng(mLatLngR));
			
			showMarkerR();
			showLine();
			
			setDistanceTitle();
        }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        public void onProviderEnabled(String provider) { }
        public void onProviderDisabled(String provider) { }
    };
    
	/**
	 * Handles network fixes the same way as GPS fixes, so whichever provider reports last sets the
	 * rider position.
	 */
	LocationListener NETWORK_LocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        	if(!bGpsOn){
        		bGpsOn = true;
        		m_BtnRider.setText("위치추적");
        		m_BtnRider.setEnabled(true);
        	}

        	double y = location.getLatitude();
			double x = location.getLongitude();

			mLatLngR = new LatLng(y, x);
			
			if(m_google_map != null && bMoveOn && location != null)
				m_google_map.animateCamera(CameraUpdateFactory.newLatLng(mLatLngR));
			
			showMarkerR();
			showLine();
			
			setDistanceTitle();
        }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        public void onProviderEnabled(String provider) { }
        public void onProviderDisabled(String provider) { }
    };
    
	/**
	 * Needs both positions and the map; the line is created once, and its two points are reset on
	 * every call so it follows the rider.
	 */
	private void showLine(){
		if(mLatLngS.latitude == 0.0) return;
		if(mLatLngR.latitude == 0.0) return;
		if(m_google_map == null) return;
		
		if(mLine == null){
			PolylineOptions polyOpt = new PolylineOptions();
			polyOpt.add(mLatLngS, mLatLngR);
			polyOpt.width(LINE_WIDTH);
			polyOpt.color(LINE_COLOR);
			polyOpt.geodesic(true);
			mLine = m_google_map.addPolyline(polyOpt);
		}
		
		Vector<LatLng> vector = new Vector<LatLng>();
		vector.add(mLatLngS);
		vector.add(mLatLngR);
		mLine.setPoints(vector);
	}
	
	/**
	 * Creates the start marker once; each call, from map setup or the start button, reopens its
	 * info window and restarts the bounce.
	 */
	private void showMarkerS(){
		if(mLatLngS.latitude == 0.0) return;
		if(m_google_map == null) return;
		
		
		if(mMarkerS == null){
			MarkerOptions markerOptions = new MarkerOptions().position(mLatLngS);
			markerOptions.title("출발 : " + mSMemo);
			markerOptions.snippet("전화 : " + mTel);
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			mMarkerS = m_google_map.addMarker(markerOptions);
		}
		if(m_google_map != null){
		    mMarkerS.showInfoWindow();
		}    
		
		// Bounce the start marker for 1.5 seconds.
		final Marker marker = mMarkerS;
	    final Handler handler = new Handler();
	    final long start = SystemClock.uptimeMillis();

	    final Interpolator interpolator = new BounceInterpolator();
	    handler.post(new Runnable() {
	        @SuppressLint("NewApi") @Override
	        public void run() {
	            long elapsed = SystemClock.uptimeMillis() - start;
	            // Elapsed time is scaled to 1500 ms; at 0 ms the offset is 1 and the anchor y is
	            // 3.0, which draws the marker raised, and it settles at 1.0 as the offset falls to
	            // 0.
	            float t = interpolator.getInterpolation(elapsed / (float)1500);
	            float offset = Math.max(1 - t, 0);
	            
	            if (m_google_map != null) {
	                marker.setAnchor(0.5f, 1.0f + 2 * offset);
	            }
	            
	            if (offset > 0) {
	                // Reposts about every 16 ms until the offset reaches 0, which ends the
	                // animation.
	                handler.postDelayed(this, 16);
	            }
	        }
	    });
	}
	
	private void showMarkerR(){
		if(mLatLngR.latitude == 0.0) return;
		if(m_google_map == null) return;
		
		if(mMarkerR == null){
			MarkerOptions markerOptions = new MarkerOptions().position(mLatLngR);
			
			// The title is chosen only when the marker is created; later calls only move the
			// marker.
			markerOptions.title(bGpsOn ? "현재위치" : mLocate);
			markerOptions.snippet("");
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
			mMarkerR = m_google_map.addMarker(markerOptions);
			mMarkerR.showInfoWindow();
		}
		
		if(m_google_map != null){	
			mMarkerR.setPosition(mLatLngR);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The rider button toggles follow mode only when GPS is on and always pans to the rider;
		// the start button ends follow mode so fixes don't pull the camera away, then pans to the
		// start and bounces its marker.
		switch(v.getId()){
			case R.id.btn_map_rider_pos:
				if(bGpsOn){
					bMoveOn = !bMoveOn;
					m_BtnRider.setText(bMoveOn ? "위치고정" : "위치추적");
				}
				if(m_google_map != null)
					m_google_map.animateCamera(CameraUpdateFactory.newLatLng(mLatLngR));
				break;
			case R.id.btn_map_start_pos:
				if(bGpsOn){
					bMoveOn = false;
					m_BtnRider.setText("위치추적");
				}
				if(m_google_map != null)
					m_google_map.animateCamera(CameraUpdateFactory.newLatLng(mLatLngS));
				showMarkerS();
				break;
			case R.id.btn_map_close:
				finish();
				break;
		}
	}
	
	/**
	 * Pans the camera to the given point, and does nothing until the map exists.
	 */
	public void onMapClick(LatLng latLng) {
		if(m_google_map != null)
			m_google_map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
	}

}
