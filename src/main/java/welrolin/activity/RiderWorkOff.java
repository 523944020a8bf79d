/*
 * Confirms the end of a rider's work shift, with one button that only closes this screen and one
 * that also exits the app. While isAccOrderCheck is true, both buttons show a toast and do nothing
 * else. Otherwise each records its choice in m_is_exit and sends Protocol.CMD_WORKOFF. The reply
 * reaches onEventMessage, which reads that flag to decide whether to go back to Loading with
 * m_bAppExit set before closing.
 */
package welrolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import common.ui.MessageHelper;

import welrolin.manager.Protocol;

public class RiderWorkOff extends Base {
    /**
     * Set by the button that sent the last CMD_WORKOFF and read only when its reply arrives.
     */
    private boolean m_is_exit = false;

    private void init() {
        ((Button) findViewById(R.id.btn_attend_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAccOrderCheck()) {
                    MessageHelper.showToast(RiderWorkOff.this, RiderWorkOff.this.getString(R.string.msg_done_check));
                    return;
                }

                RiderWorkOff.this.m_is_exit = false;
                mApp.sendCmd(Protocol.CMD_WORKOFF);
            }
        });
        findViewById(R.id.btn_attend_ok_exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAccOrderCheck()) {
                    MessageHelper.showToast(RiderWorkOff.this, RiderWorkOff.this.getString(R.string.msg_done_check));
                    return;
                }

                RiderWorkOff.this.m_is_exit = true;
                mApp.sendCmd(Protocol.CMD_WORKOFF);
            }
        });
        findViewById(R.id.btn_attend_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RiderWorkOff.this.finish();
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and the left icon can only be set
        // after the feature is requested.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.screen_workoff);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
        init();
    }

    protected void onEventMessage(Message m) {
        switch (m.what) {
            case Protocol.CMD_WORKOFF:
                if (this.m_is_exit) {
                    this.mApp.m_bAppExit = true;
                    Intent intent = new Intent(this, Loading.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing Loading instance and removes
                    // the activities above it in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                // This screen closes on every CMD_WORKOFF reply, whichever button was used.
                finish();
                return;
            default:
                super.onEventMessage(m);
                return;
        }
    }

    protected void onResume() {
        super.onResume();
    }
}
