/*
 * AsyncTask that downloads the text at each given URL on a worker thread and hands the result to a
 * Handler once finished. Each URL is passed through AppManager.webUrl before it is opened, and the
 * body of the last URL becomes the result. Any exception turns the result into "fail";
 * onPostExecute then posts a message whose what is the event's ordinal, arg1 is -1 for "fail" and
 * 1 otherwise, and obj is the text. GoogleGeocoder's handlers read only arg1 and obj.
 */
package welrolin.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import welrolin.manager.AppManager;
import welrolin.manager.Protocol;

public class UrlFetchTask extends AsyncTask<URL, Integer, String> {

    Protocol.LocationEvent event;
    Handler handler;

    private void logMessage (String message) {
        Log.i (tag, message);
    }

    private static final String tag = UrlFetchTask.class.getSimpleName ();

    public UrlFetchTask (Protocol.LocationEvent event, Handler handler) {
        this.event = event;
        this.handler = handler;
    }

    @Override
    protected String doInBackground (URL... urls) {

        String result = "";
        HttpURLConnection urlConnection = null;

        try {
            // With several URLs only the last body is kept, and a failure on any of them replaces
            // the whole result with "fail".
            int count = urls.length;
            int progress = 0;

            for ( int i = 0; i < count; i++ ) {

                urlConnection = (HttpURLConnection)new URL (AppManager.webUrl (urls[i].toString ())).openConnection ();
                urlConnection.setDoOutput (false);
                // Connecting may take up to 10 seconds and each read up to 5 seconds before the
                // request fails.
                urlConnection.setConnectTimeout (10000);
                urlConnection.setReadTimeout (5000);
                urlConnection.connect ();

                InputStream in = urlConnection.getInputStream ();
                InputStreamReader isw = new InputStreamReader (in, "UTF-8");
                BufferedReader reader = new BufferedReader (isw);

                int ch;
                StringBuilder sb = new StringBuilder ();

                // Reads one character at a time until the stream ends at -1.
                while ( (ch = reader.read ()) > -1 )
                    sb.append ((char)ch);
                result = sb.toString ();
                reader.close ();
                urlConnection.disconnect ();
                onProgressUpdate (++progress, urls.length);
            }
        } catch ( Exception e ) {
            result = "fail";
            // Closes the connection and the reply stream it was reading.
            if ( urlConnection != null )
                urlConnection.disconnect ();
        }
        // An empty URL array returns an empty string, which is reported with arg1 1.
        return result;
    }

    @Override
    protected void onPostExecute (final String result) {
        // doInBackground never returns null, so only a null handler skips the reply.
        if ( result != null && handler != null ) {
            logMessage ("Post Execute Message.");
            Message msg = handler.obtainMessage (event.ordinal ());
            msg.arg1 = (result.equals ("fail")) ? -1 : 1;
            msg.obj = result;
            handler.sendMessage (msg);
        }
    }
}
