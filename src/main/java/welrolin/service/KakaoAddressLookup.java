/*
 * Asks the Kakao local coord2address endpoint for the address at a coordinate and delivers it to
 * the caller's Handler as a five-entry String array. lookupAddress stores the converted
 * coordinates, the callback and DataManager, then starts a UrlRequestTask; responseHandler reads
 * those fields when the reply arrives. The reply lists the full address name, the region 3 name
 * and then regions 1 to 3, which are also written into DataManager; a JSON failure is only printed
 * and sends no message.
 */
package welrolin.service;

import android.os.Handler;
import android.os.Message;

import common.util.GeoDistance;
import app.net.AppEvent;
import app.net.UrlRequestTask;

import java.net.URL;

import welrolin.manager.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoAddressLookup {

    /**
     * Integer forms from GeoDistance, echoed back in arg1 and arg2.
     */
    int latitude;
    int longitude;
    Handler callback;
    /**
     * Null until lookupAddress runs, so replies depend on a prior lookupAddress call.
     */
    DataManager dataManager = null;

    Handler responseHandler = new Handler () {
        public void handleMessage (Message msg) {
            try {
                JSONObject obj = new JSONObject ((String)msg.obj);
                // An empty documents array makes getJSONObject(0) throw, so no reply is sent.
                JSONArray items = new JSONArray (obj.getString ("documents"));

                obj = items.getJSONObject (0);
                JSONObject address = new JSONObject (obj.getString ("address"));

                dataManager.m_region_1depth_name = address.getString ("region_1depth_name");
                dataManager.m_region_2depth_name = address.getString ("region_2depth_name");
                dataManager.m_region_3depth_name = address.getString ("region_3depth_name");

                // The order matches what BackgroundService's addressHandler reads: index 0 is the
                // name, indexes 2 to 4 the region depths.
                String address_array[] = { address.getString ("address_name"),
                                           address.getString ("region_3depth_name"),
                                           dataManager.m_region_1depth_name,
                                           dataManager.m_region_2depth_name,
                                           dataManager.m_region_3depth_name };

                Message returnMessage = KakaoAddressLookup.this.callback.obtainMessage ();
                returnMessage.what = 0;
                returnMessage.arg1 = latitude;
                returnMessage.arg2 = longitude;
                returnMessage.obj = address_array;
                KakaoAddressLookup.this.callback.sendMessage (returnMessage);
            } catch ( JSONException e ) {
                e.printStackTrace ();
            }
        }
    };

    private void requestAddress (String latitude, String longitude) {

        try {
            // x takes the longitude and y the latitude, hence the swapped argument order.
            String Url = String.format ("https://dapi.kakao.com/v2/local/geo/coord2address.json?x=%s&y=%s&input_coord=WGS84&appKey=YOUR_KAKAO_APP_KEY",
                                         longitude, latitude);
            URL url = new URL (Url);
            new UrlRequestTask (AppEvent.PROC_LOCATION_SEARCH_DAUM_CAMERA, false, responseHandler).execute (url);
        } catch ( Exception e ) {
            System.out.println (e);
        }
    }

    public void lookupAddress (Handler callback, double latitude, double longitude) {
        this.latitude = GeoDistance.latitudeToY (latitude);
        this.longitude = GeoDistance.longitudeToX (longitude);
        this.callback = callback;
        dataManager = DataManager.getInstance ();
        requestAddress (String.valueOf (latitude), String.valueOf (longitude));
    }
}
