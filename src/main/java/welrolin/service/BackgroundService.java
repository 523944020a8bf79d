/*
 * Runs as a foreground Android service that holds a wake lock, listens to both the network and GPS
 * location providers, and writes accepted fixes into the shared DataManager.SaveGPS state, sending
 * them through AppManager while logged in. onCreate registers the service with AppManager,
 * acquires the lock, builds the sound players, starts location updates and then posts the
 * foreground notification; onDestroy removes the listeners and releases the players and the lock.
 * Each fix goes from a listener to onLocationUpdate, which chooses between providers using the
 * SaveGPS flags and isBetterLocation. lookupAddress turns the saved coordinates into a place name
 * on a worker thread, falling back to the web lookup whose reply arrives on addressHandler; both
 * paths report through SendRecvEvent.
 */
package welrolin.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.sound.SoundManager;
import app.sound.VoicePlayer;

import java.util.List;
import java.util.Locale;

import welrolin.activity.Loading;
import welrolin.activity.MainForm;
import welrolin.activity.R;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.manager.Protocol;

public class BackgroundService extends Service {

    private final String tag = BackgroundService.class.getSimpleName();

    AppManager appManager = AppManager.getInstance();
    DataManager dataManager = DataManager.getInstance();
    LocationManager locationManager;

    KakaoAddressLookup addressLookup;
    /**
     * Last fix accepted by saveGpsLocation and the reference isBetterLocation compares against;
     * while it is null, isBetterLocation returns true, so the first fix of each kind is taken.
     */
    Location lastLocation = null;


    NotificationManager notificationManager;

    Geocoder geocoder;

    PowerManager.WakeLock wakeLock;
    SoundManager poolPlayer;
    VoicePlayer voicePlayer;

    /**
     * Checks only the GPS provider, so a device with just network location on counts as disabled
     * here and in ensureLocationEnabled.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager)context.getSystemService (Context.LOCATION_SERVICE);
        return manager.isProviderEnabled (LocationManager.GPS_PROVIDER);
    }

    /**
     * Copies an accepted fix into the Temp fields of SaveGPS and marks GPS state as valid; a null
     * fix is ignored. It does not write m_Latitude or m_Longitude, which onLocationUpdate and
     * lookupAddress read.
     */
    private void saveGpsLocation (Location location) {
        if ( location == null )
            return;
        dataManager.SaveGPS.m_bGPSState = true;
        dataManager.SaveGPS.m_TempLatitude = location.getLatitude();
        dataManager.SaveGPS.m_TempLongitude = location.getLongitude();
        dataManager.SaveGPS.m_TempAltitude = location.getAltitude();
        dataManager.SaveGPS.m_ProviderName = location.getProvider();
        lastLocation = location;
        // The position is sent to the server only after login; before that it is only stored.
        if ( dataManager.DataLogin.m_bLogin )
            appManager.sendGPSPos ();
    }

    private void initVoicePlayer () {
        if ( voicePlayer == null ) {
            voicePlayer = new VoicePlayer ();
            voicePlayer.setContext (getApplication ());
        }
    }

    /**
     * Below API 23 no foreground notification is posted. On API 23 to 25 the notification built
     * here is used with id 1; on API 26 and later startOreoForeground builds its own channel-bound
     * notification with id 2 instead.
     */
    private void startForegroundNotification () {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            Intent intent;
            // A tap on the notification opens MainForm when AppManager reports a connection,
            // otherwise Loading.
            if ( appManager.IsConnected() )
                intent = new Intent (this, MainForm.class);
            else
                intent = new Intent (this, Loading.class);

            // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the same pending
            // intent rather than adding a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity (this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder (this );
            builder.setContentIntent (pendingIntent);
            builder.setSmallIcon (R.drawable.icon);
            builder.setContentTitle (getString (R.string.app_forgeround));
            builder.setContentText ("Foreground Service Running");
            builder.setTicker ("Service Running");
            Notification notification = builder.build ();

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                startOreoForeground ();
            else
                this.startForeground (1, notification);
        }
    }

    @SuppressLint ("InvalidWakeLockTag")
    private void acquireWakeLock () {

        // Acquired once with no timeout, so the lock is held until onDestroy releases it.
        if ( wakeLock == null ) {
            PowerManager powerManager = (PowerManager)getSystemService (POWER_SERVICE);
            wakeLock = powerManager.newWakeLock (PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "wakelock");
            wakeLock.acquire ();
        }
    }

    private void initPoolPlayer () {
        if ( poolPlayer == null ) {
            poolPlayer = new SoundManager();
            poolPlayer.init (getApplication ());
        }
    }

    @Override
    public IBinder onBind (Intent intent) {
        // The service is only started, never bound; binding clients receive no interface.
        return null;
    }

    @Override
    public void onCreate () {
        // Registers this instance with AppManager before the players and location updates are set
        // up.
        appManager.setService (this);
        acquireWakeLock ();
        initPoolPlayer ();
        startLocationUpdates ();
        initVoicePlayer ();
        geocoder = new Geocoder (this, Locale.KOREA);
        addressLookup = new KakaoAddressLookup ();

        super.onCreate();
        startForegroundNotification ();
    }

    @Override
    public void onDestroy () {

        log ("onDestroy()", "Service!!");
        // Relies on locationManager having been assigned by startLocationUpdates during onCreate.
        locationManager.removeUpdates (networkListener);
        locationManager.removeUpdates (gpsListener);
        if ( notificationManager != null )
            notificationManager.cancel (2758);

        if ( poolPlayer != null ) {
            poolPlayer.release ();
            poolPlayer = null;
        }

        if ( voicePlayer != null ) {
            voicePlayer.stop ();
            voicePlayer = null;
        }

        if ( wakeLock != null ) {
            wakeLock.release ();
            wakeLock = null;
        }

        // Clears the mock-location flag so a value set by onLocationUpdate does not outlive the
        // service.
        appManager.m_b_GpsCheck = false;
        super.onDestroy();
    }

    /**
     * Both listeners forward every callback to the same service methods; they are separate objects
     * so each provider's request can be removed on its own, as startLocationUpdates does with this
     * one.
     */
    LocationListener gpsListener = new LocationListener () {

        @Override
        public void onLocationChanged (Location location) {
            BackgroundService.this.onLocationUpdate (location);
        }

        @Override
        public void onProviderDisabled (String provider) {
            BackgroundService.this.handleProviderDisabled (provider);
        }

        @Override
        public void onProviderEnabled (String provider) {
            BackgroundService.this.handleProviderEnabled (provider);
        }

        @Override
        public void onStatusChanged (String provider, int status, Bundle extras) {
            BackgroundService.this.handleStatusChanged (provider, status, extras);
        }
    };

    LocationListener networkListener = new LocationListener () {

        @Override
        public void onLocationChanged (Location location) {
            BackgroundService.this.onLocationUpdate (location);
        }

        @Override
        public void onProviderDisabled (String provider) {
            BackgroundService.this.handleProviderDisabled (provider);
        }

        @Override
        public void onProviderEnabled (String provider) {
            BackgroundService.this.handleProviderEnabled (provider);
        }

        @Override
        public void onStatusChanged (String provider, int status, Bundle extras) {
            BackgroundService.this.handleStatusChanged (provider, status, extras);
        }
    };

    /**
     * Network fixes: if a saved position exists (both saved coordinates above zero), one is
     * accepted only while the GPS flag is off and it beats lastLocation; with no saved position it
     * is saved unconditionally and network becomes the source. The early return means the mock
     * check below runs only for GPS fixes.
     */
    public void onLocationUpdate (Location location) {

        log ("onLocationChanged()", "Location!!!");
        log ("onLocationChanged()", location.getLatitude () + "," + location.getLongitude () + "," + location.getProvider ());

        Location curLocation = lastLocation;

        if ( location.getProvider ().equals (LocationManager.NETWORK_PROVIDER ) ) {

            // Zero or negative saved coordinates are treated as "no saved position", which sends
            // the fix to the unconditional branch.
            if ( dataManager.SaveGPS.m_Latitude > 0.0 &&
                 dataManager.SaveGPS.m_Longitude > 0.0 ) {
                if ( !dataManager.SaveGPS.m_bGPSProvider ) {
                    if ( isBetterLocation (location, curLocation) ) {
                        saveGpsLocation (location);
                    }
                }
            } else {
                dataManager.SaveGPS.m_bNetworkProvider = true;
                dataManager.SaveGPS.m_bGPSProvider = false;
                saveGpsLocation (location);
            }
            return;
        } else if ( location.getProvider ().equals (LocationManager.GPS_PROVIDER) &&
                dataManager.SaveGPS.m_bNetworkProvider == true &&
                dataManager.SaveGPS.m_bGPSProvider == false ) {

            // The first GPS fix after network was the source switches the flags to GPS and is
            // saved without comparing it to lastLocation.
            dataManager.SaveGPS.m_bNetworkProvider = false;
            dataManager.SaveGPS.m_bGPSProvider = true;
            saveGpsLocation (location);
        } else if ( isBetterLocation (location, curLocation) ) {

            // Any other GPS fix is saved only when isBetterLocation accepts it, and it also sets
            // m_bGPSView.
            dataManager.SaveGPS.m_bNetworkProvider = false;
            dataManager.SaveGPS.m_bGPSProvider = true;
            dataManager.SaveGPS.m_bGPSView = true;
            saveGpsLocation (location);
        }

        // On API 18 and later the fix itself reports whether it is mocked; older systems read the
        // ALLOW_MOCK_LOCATION setting, where any value other than "0" counts as mocked.
        boolean is_from_mock = false;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
            is_from_mock = location.isFromMockProvider ();
        else {
            String mockLocation = Settings.Secure.getString (getContentResolver (), Settings.Secure.ALLOW_MOCK_LOCATION);
            if ( !mockLocation.equals ("0") )
                is_from_mock = true;
        }

        // The flag is updated only when m_nRiderFakeGps is positive; otherwise it keeps its
        // previous value.
        if ( dataManager.DataLogin.m_nRiderFakeGps > 0 )
            appManager.m_b_GpsCheck = is_from_mock;
    }

    public void log (String func, String log) {
        Log.i (tag, func + " :: " + log);
    }

    /**
     * Example: GPS turned off while network is on sends NETWORK_MODE_UPDATE; both off clears GPS
     * state and sends GPS_LOCATE_FAIL. Turning network off while GPS stays on sends no event.
     */
    public void handleProviderDisabled (String provider) {

        log ("onProviderDisabled()", "provider : " + provider);

        if ( provider.equals (LocationManager.GPS_PROVIDER) )
            dataManager.SaveGPS.m_bGPSProvider = false;
        if ( provider.equals (LocationManager.NETWORK_PROVIDER) )
            dataManager.SaveGPS.m_bNetworkProvider = false;
        if ( !dataManager.SaveGPS.m_bGPSProvider &&
              dataManager.SaveGPS.m_bNetworkProvider )
            appManager.SendRecvEvent (Protocol.CMD_RIDER_POS_NEW, Protocol.NETWORK_MODE_UPDATE);
        if ( !dataManager.SaveGPS.m_bGPSProvider &&
             !dataManager.SaveGPS.m_bNetworkProvider ) {
            dataManager.SaveGPS.m_bGPSState = false;
            appManager.SendRecvEvent (Protocol.CMD_RIDER_POS_NEW, Protocol.GPS_LOCATE_FAIL);
        }
    }

    /**
     * startLocationUpdates resets both provider flags, so the GPS flag set just before it is false
     * again when this returns; the next GPS fix then goes through the isBetterLocation branch.
     */
    public void handleProviderEnabled (String provider) {

        log ("onProviderEnabled()", "provider : " + provider);
        if ( provider.equals (LocationManager.GPS_PROVIDER) ) {
            dataManager.SaveGPS.m_bGPSProvider = true;
            startLocationUpdates ();
        }
        if ( provider.equals (LocationManager.NETWORK_PROVIDER) )
            dataManager.SaveGPS.m_bNetworkProvider = true;
    }

    /**
     * m_bSoundNotModel selects the voice player, otherwise the sound pool plays; after onDestroy
     * both are null and nothing plays.
     */
    public void playSound (int resId) {
        if ( appManager.m_bSoundNotModel ) {
            if ( voicePlayer != null )
                voicePlayer.play (resId);
        } else {
            if ( poolPlayer != null )
                poolPlayer.play (resId);
        }
    }

    public void handleStatusChanged (String provider, int status, Bundle extras) {

        log ("onStatusChanged()", "provider : " + provider + ", status : " + status);
    }

    /**
     * The coordinates are read on the new thread when it runs, and nothing happens unless
     * m_bBackgroundCheck is set.
     */
    public void lookupAddress () {

        new Thread (new Runnable() {

            @Override
            public void run() {

                final double latitude = dataManager.SaveGPS.m_Latitude;
                final double longitude = dataManager.SaveGPS.m_Longitude;
                if ( !appManager.m_bBackgroundCheck )
                    return;

                StringBuffer sb = new StringBuffer ();

                try {
                    // The device geocoder returns at most one result; all of its address lines are
                    // joined with no separator.
                    List<Address> list = geocoder.getFromLocation (latitude, longitude, 1);
                    for ( Address addr : list ) {
                        int index = addr.getMaxAddressLineIndex();
                        for ( int i = 0; i <= index; i++ ) {
                            sb.append (addr.getAddressLine (i));
                        }
                    }

                    // Text of five characters or fewer is treated as no result and nothing is
                    // reported.
                    if ( sb.length () > 5 ) {

                        String temp = sb.toString ();
                        // Drops the first two space-separated words and appends the fixed suffix,
                        // e.g. "A B C D" becomes "C D " plus the suffix; text of one or two words
                        // is kept whole without the suffix.
                        String adrs[] = temp.split (" ");

                        if ( adrs.length > 2 ) {
                            temp = "";
                            for ( int i = 2; i < adrs.length; i++ )
                                temp += adrs[i] + " ";
                            temp += "부근";
                        }

                        // Reports GPS_LOCATE_UPDATE when the name changed and GPS_LOCATE_STAY when
                        // it is the same as the stored name.
                        boolean is_different = false;
                        if ( !dataManager.SaveLocate.m_LocateName.equals (temp) )
                            is_different = true;
                        dataManager.SaveLocate.m_LocateName = temp;
                        int diff = Protocol.GPS_LOCATE_STAY;
                        if ( is_different )
                            diff = Protocol.GPS_LOCATE_UPDATE;
                        appManager.SendRecvEvent (Protocol.CMD_RIDER_POS_NEW, diff);
                    }

                } catch ( Exception e ) {
                    // Device geocoder failed; fall back to the web lookup
                    if ( addressLookup != null || addressHandler != null )
                        addressLookup.lookupAddress (addressHandler, latitude, longitude);
                }
            }
        }).start ();
    }

    // Receives the address parts produced by the web lookup
    private Handler addressHandler = new Handler () {
        // Created with the no-argument Handler constructor, so messages run on the looper of the
        // thread that constructed the service. msg.obj must be a String array; entries 0 and 1 are
        // required, while 2 to 4 fall back to empty strings. A bad cast or missing entry ends the
        // method without reporting.
        public void handleMessage (Message msg) {

            if ( msg != null ) {

                try {

                    String address_array[] = (String[])msg.obj;

                    String loc_name = address_array[0];
                    String loc_1depth = address_array[1];
                    String loc_2depth = "";
                    String loc_3depth = "";
                    String loc_4depth = "";

                    // KakaoAddressLookup sends five entries, so these reads normally succeed.
                    try { loc_2depth = address_array[2];
                        loc_3depth = address_array[3];
                        loc_4depth = address_array[4];
                    } catch ( Exception e ) { }

                    // An empty address name leaves the stored location unchanged and sends no
                    // event.
                    if ( loc_name.length () == 0 )
                        return;

                    boolean is_different = false;
                    // The name is stored with the fixed suffix while m_LocateAdress keeps the bare
                    // name, so the comparison uses the suffixed form.
                    if ( !dataManager.SaveLocate.m_LocateName.equals (loc_name + "부근") )
                        is_different = true;
                    dataManager.SaveLocate.m_LocateName = loc_name + "부근";
                    dataManager.SaveLocate.m_LocateAdress = loc_name;
                    dataManager.SaveLocate.m_LocateDepth1 = loc_2depth;
                    dataManager.SaveLocate.m_LocateDepth2 = loc_3depth;
                    dataManager.SaveLocate.m_LocateDepth3 = loc_4depth;
                    int diff = Protocol.GPS_LOCATE_STAY;
                    if ( is_different )
                        diff = Protocol.GPS_LOCATE_UPDATE;

                    appManager.SendRecvEvent( Protocol.CMD_RIDER_POS_NEW, diff );
                } catch ( Exception e ) {
                }
            }
        }
    };

    /**
     * 120000 ms; fixes further apart in time than this are judged by time alone.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Either argument null gives true. Example: a fix 3 minutes newer wins regardless of accuracy;
     * 3 minutes older loses. Within the window the accuracy radii are compared in metres,
     * truncated to int: new 50 m against old 20 m gives delta 30, so a newer fix still wins only
     * from the same provider, and it loses once the delta exceeds 200.
     */
    public boolean isBetterLocation (Location location, Location currentBestLocation) {

        if ( location == null || currentBestLocation == null )
            return true;

        long timeDelta = location.getTime () - currentBestLocation.getTime ();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if ( isSignificantlyNewer )
            return true;
        else if ( isSignificantlyOlder )
            return false;

        int accuracyDelta = (int)(location.getAccuracy () - currentBestLocation.getAccuracy ());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider (location.getProvider (),
                currentBestLocation.getProvider ());

        if ( isMoreAccurate )
            return true;
        else if ( isNewer && !isLessAccurate )
            return true;
        else if ( isNewer && !isSignificantlyLessAccurate && isFromSameProvider )
            return true;

        return false;
    }

    /**
     * Null-tolerant comparison: two null providers count as the same.
     */
    private boolean isSameProvider (String provider1, String provider2) {

        if ( provider1 == null )
            return provider2 == null;
        return provider1.equals (provider2);
    }

    /**
     * Removes the foreground notification as well, and only on API 23 and later, matching where
     * startForegroundNotification posts one.
     */
    public void stopForegroundService () {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            stopForeground (true);
    }

    /**
     * Creates the channel on every call; re-creating an existing channel id does not reset
     * settings the user changed. IMPORTANCE_NONE on the channel takes precedence over the high
     * priority set on the builder on these API levels.
     */
    @TargetApi (Build.VERSION_CODES.O)
    private void startOreoForeground () {
        NotificationChannel channel = new NotificationChannel("welrolin.activity",
                "Background Service",
                NotificationManager.IMPORTANCE_NONE);

        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager service = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);

        Intent intent;
        if ( appManager.IsConnected() )
            intent = new Intent (this, MainForm.class);
        else
            intent = new Intent (this, Loading.class);

        PendingIntent pendingIntent = PendingIntent.getActivity (this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder (
                this, "welrolin.activity");
        builder.setContentIntent (pendingIntent);
        builder.setOngoing (true);
        builder.setSmallIcon (R.drawable.icon);
        builder.setContentTitle ("Foreground Service Running");
        builder.setTicker ("Service Running");
        builder.setPriority (NotificationCompat.PRIORITY_HIGH);
        startForeground (2, builder.build());
    }

    /**
     * Used only on the pre-API-9 path of ensureLocationEnabled, broadcasting directly to the
     * system settings widget provider.
     */
    private static void sendSettingsWidgetIntent(Context context) {
        Intent widgetIntent = new Intent();
        widgetIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        widgetIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        widgetIntent.setData(Uri.fromParts("3", "3", "3"));
        context.sendBroadcast(widgetIntent);
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is required because the context may be a service or application rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true when GPS is already on. Otherwise newer systems open the location settings
     * screen and return false, so the caller must check again later; API 8 and earlier send the
     * widget broadcast and return true without re-checking.
     */
    public static boolean ensureLocationEnabled(Context context) {
        boolean isEnabled = isGpsEnabled(context);
        if (isEnabled) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            openLocationSettings (context);
            return false;
        } else {
            sendSettingsWidgetIntent(context);
            return true;
        }
    }

    public void startLocationUpdates () {

        // Fetched again on each call, so calls from handleProviderEnabled also refresh the field
        // onDestroy uses.
        locationManager = (LocationManager)getSystemService (Context.LOCATION_SERVICE);

        // Only the GPS listener is removed here; the network listener's request is replaced when
        // it is registered again below.
        locationManager.removeUpdates (gpsListener);
        dataManager.SaveGPS.m_bNetworkProvider = false;
        dataManager.SaveGPS.m_bGPSProvider = false;

        Criteria crit = new Criteria ();
        crit.setAccuracy (Criteria.ACCURACY_FINE);
        crit.setPowerRequirement (Criteria.POWER_LOW);
        crit.setAltitudeRequired (false);
        crit.setBearingRequired (false);
        crit.setSpeedRequired (false);
        crit.setCostAllowed (true);

        // Without either location permission it returns after clearing the flags, leaving no
        // updates registered.
        if ( ContextCompat.checkSelfPermission (this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission (this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED )
            return;

        // Both providers report at most every 7 seconds and only after a 10 metre move.
        locationManager.requestLocationUpdates (LocationManager.NETWORK_PROVIDER,
                7000, 10, networkListener);
        locationManager.requestLocationUpdates (LocationManager.GPS_PROVIDER,
                7000, 10, gpsListener);
    }
}
