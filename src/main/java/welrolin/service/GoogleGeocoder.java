/*
 * Wraps the Google geocoding web API in two asynchronous requests whose replies come back on
 * internal handlers and are relayed to one caller Handler. requestAddress stores the coordinates
 * as GeoDistance integers and fetches a reverse lookup through UrlFetchTask; reverseHandler
 * replies with what 0 and the formatted address plus those integers, or arg1 -1 and empty text on
 * a failed fetch. requestCoordinates does a forward lookup; forwardHandler replies with what 1 and
 * converted coordinates, or an empty message -1. The callback and coordinate fields hold only the
 * latest request, so overlapping requests on one instance all report to the last caller.
 */
package welrolin.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import common.util.GeoDistance;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import welrolin.manager.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGeocoder {

    String address;
    /**
     * Integer forms from GeoDistance, echoed back in arg1 and arg2 of the reverse reply.
     */
    int latitude, longitude;
    Handler callback;

    Handler reverseHandler = new Handler () {
        public void handleMessage (Message msg) {
            try {

                // UrlFetchTask sets arg1 to -1 when its fetch failed.
                if ( msg.arg1 == -1 ) {

                    Message returnMessage = callback.obtainMessage ();
                    returnMessage.what = 0;
                    returnMessage.arg1 = -1;
                    returnMessage.obj = "";
                    callback.sendMessage (returnMessage);
                } else {
                    JSONObject obj = new JSONObject ((String)msg.obj);
                    JSONArray items = obj.getJSONArray ("results");
                    // With zero results, or when the reply does not parse, the caller receives no
                    // message at all.
                    if ( items.length () > 0 ) {
                        obj = items.getJSONObject (0);
                        address = obj.getString ("formatted_address");
                        // Strips the fixed leading text from the formatted address.
                        address = address.replace ("대한민국 ", "");
                        Message returnMessage = callback.obtainMessage ();
                        returnMessage.what = 0;
                        returnMessage.arg1 = latitude;
                        returnMessage.arg2 = longitude;
                        returnMessage.obj = address;
                        callback.sendMessage (returnMessage);
                        logInfo ("Address : " + address + "  lat :" + latitude +
                                "  lon :" + longitude);
                    }
                }
            } catch ( JSONException e ) {
                e.printStackTrace ();
            }
        }
    };

    Handler forwardHandler = new Handler () {
        public void handleMessage (Message msg) {
            try {
                // A failed fetch delivers "fail", which does not parse as JSON, so the caller gets
                // what -1, as when no place is found.
                JSONObject obj = new JSONObject ((String)msg.obj);
                JSONArray items = obj.getJSONArray ("results");
                if ( items.length () > 0 ) {
                    obj = items.getJSONObject (0);
                    String strAddress = obj.getString ("formatted_address");
                    strAddress = strAddress.replace ("대한민국 ", "");
                    JSONObject geo_obj = obj.getJSONObject ("geometry");
                    JSONObject points = geo_obj.getJSONObject ("location");

                    Message returnMessage = callback.obtainMessage ();
                    returnMessage.what = 1;
                    // Coordinates go through the same GeoDistance conversion requestAddress uses,
                    // so both replies share one integer scale.
                    returnMessage.arg1 = GeoDistance.latitudeToY (points.getDouble ("lat"));
                    returnMessage.arg2 = GeoDistance.longitudeToX (points.getDouble ("lng"));
                    returnMessage.obj = strAddress;
                    callback.sendMessage (returnMessage);
                }
                else    // 찾은 곳이 없다: 요청 실패와 같이 what -1 로 알린다
                    callback.sendEmptyMessage (-1);
            } catch ( JSONException e ) {
                e.printStackTrace ();
                callback.sendEmptyMessage (-1);
            }
        }
    };

    private void reverseGeocode (String latitude, String longitude) {

        try {
            String Url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," +
                    longitude + "&sensor=false&language=ko";
            // The URL holds four "=" signs, so the split gives more than two parts and encodeQuery
            // returns it unchanged, e.g. "...?latlng=37.5,127.0&sensor=false&language=ko".
            Url = encodeQuery (Url);
            URL url = new URL (Url);
            new UrlFetchTask (Protocol.LocationEvent.PROC_LOCATION_ADDRESS, reverseHandler).execute (url);
        } catch ( MalformedURLException e ) {
            callback.sendEmptyMessage (-1);
            e.printStackTrace ();
        }
    }

    // Encodes the value only when the text holds exactly one "key=value" pair
    private String encodeQuery (String data) {

        String split_data[] = data.split ("=");
        String return_data = data;
        if ( split_data.length == 2 ) {
            try {
                // For a single pair such as "q=a b" the result is "q=a+b"; the one-argument
                // URLEncoder.encode uses the platform default charset.
                return_data = split_data[0] + "=" + URLEncoder.encode (new String (split_data[1].getBytes ("UTF-8")));
            } catch ( UnsupportedEncodingException e ) {
                logError ("UrlEncode => " + data, e.getCause ());
            }
        }
        return return_data;
    }

    private void geocodeAddress (String address) {

        try {
            String Url = "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&";
            // Only the address is encoded, so the fixed prefix keeps its "?" and "&".
            Url += "address=" + URLEncoder.encode (address);
            URL url = new URL (Url);
            new UrlFetchTask (Protocol.LocationEvent.PROC_GEOCODE_ADDRESS, forwardHandler).execute (url);
        } catch ( MalformedURLException e ) {
            callback.sendEmptyMessage (-1);
            e.printStackTrace ();
        }
    }

    /**
     * The fields are set before the fetch starts because reverseHandler reads them when the reply
     * arrives.
     */
    public void requestAddress (Handler callback, double latitude, double longitude) {

        this.latitude = GeoDistance.latitudeToY (latitude);
        this.longitude = GeoDistance.longitudeToX (longitude);
        this.callback = callback;
        reverseGeocode (String.valueOf (latitude), String.valueOf (longitude));
    }

    public void requestCoordinates (Handler callback, String address) {

        this.callback = callback;
        geocodeAddress (address);
    }

    private static final String logTag = "c";

    public void logInfo (String info) {
        Log.i (logTag, info);
    }

    public void logError (String error, Throwable throwable) {
        Log.e (logTag, error, throwable);
    }
}
