/*
 * Reads an activity class from the broadcast extras under the next-receiver tag and starts it
 * through a pending intent; a broadcast without that class starts nothing.
 */
package welrolin.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import welrolin.activity.Loading;
import welrolin.manager.Protocol;

public class ActivityReceiver extends BroadcastReceiver {
    private void launchActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Only the Loading screen gets clear-top, so any activities above an existing Loading
        // instance are finished.
        if (cls == Loading.class) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // FLAG_CANCEL_CURRENT cancels any matching earlier pending intent before this one is
        // created.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Class<?> cls;

        cls = (Class<?>) bundle.getSerializable(Protocol.TAG_RECEIVER_NEXT);
        if (cls != null) {
            launchActivity(context, cls);
        }
    }

}
