/*
 * Shows an attendance screen whose single button sends CMD_ATTEND through mApp. The reply arrives
 * in onEventMessage, which either closes the screen or shows an alert carrying the reply text.
 */
package welrolin.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import welrolin.manager.Protocol;

public class RiderAttend extends Base {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.screen_attend);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

        init();
    }

    private void init() {
        final Button btn_attent_ok = (Button) findViewById(R.id.btn_attend_ok);
        btn_attent_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled right after sending, so a second tap cannot send another
                // CMD_ATTEND while this screen stays open.
                mApp.sendCmd(Protocol.CMD_ATTEND);
                btn_attent_ok.setEnabled(false);
            }
        });
    }

    @Override
    protected void onEventMessage(Message msg) {
        switch (msg.what) {
            case Protocol.CMD_ATTEND:
                // An arg1 of 0 keeps the screen open and shows msg.obj's text in an alert with the
                // ATTEND option; any other value closes the screen.
                if (msg.arg1 == 0) {
                    mApp.ViewAlert("알림", msg.obj.toString(), Protocol.ALERT_OPTION.ATTEND);
                } else {
                    finish();
                }
                break;
            default:
                super.onEventMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
