/*
 * Accepts broadcasts but ignores them, since onReceive has an empty body.
 */
package welrolin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
