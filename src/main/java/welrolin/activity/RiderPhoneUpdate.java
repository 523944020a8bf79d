/*
 * Runs an SMS verification flow for changing the rider's phone number, using HTTP requests made
 * through mApp.m_http_mgr. The phone field is prefilled from the device's line number, and the
 * phone button sends an auth request. A successful reply starts a one-second Timer whose ticks are
 * posted to onTimerHandler, which shows a countdown on that button and reopens the phone field at
 * zero. The certification button sends the typed code for checking; on success the number is
 * stored in mApp and a dialog restarts the app through Loading. m_phone_state decides what the
 * phone button does.
 */
package welrolin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.net.AppEvent;

import java.util.Timer;
import java.util.TimerTask;

public class RiderPhoneUpdate extends Base implements View.OnClickListener {
    private EditText m_et_phone = null;
    private LinearLayout m_lay_phone = null;
    private Button m_btn_phone = null;
    private EditText m_et_certification = null;
    private LinearLayout m_lay_certification = null;
    private Button m_btn_certification = null;
    private LinearLayout m_lay_close = null;
    private Button m_btn_close = null;
    /**
     * Seconds the current code stays usable. It is set from the auth reply and lowered by one on
     * each timer tick.
     */
    private int m_set_timer = 0;
    private Timer m_timer = null;
    /**
     * State 0 makes the next phone-button click clear and reopen the number field. States 1 and 2
     * both send an auth request; 2 is set after a failed request or an expired countdown.
     */
    private int m_phone_state = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_rider_pda_update);
        onInit();
    }

    @Override
    protected void onResume() {
        onUpdateTheme();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the timer task from posting countdown messages after the activity
        // is destroyed.
        if (m_timer != null)
            m_timer.cancel();
        super.onDestroy();
    }

    private void onInit() {
        m_et_phone = (EditText) findViewById(R.id.et_update_phone);
        m_et_certification = (EditText) findViewById(R.id.et_update_certification);

        m_lay_phone = (LinearLayout) findViewById(R.id.lay_update_phone);
        m_lay_certification = (LinearLayout) findViewById(R.id.lay_update_certification);
        m_lay_close = (LinearLayout) findViewById(R.id.lay_update_close);

        m_btn_phone = (Button) findViewById(R.id.btn_update_phone);
        m_btn_certification = (Button) findViewById(R.id.btn_update_certification);
        m_btn_close = (Button) findViewById(R.id.btn_update_close);

        // Code entry stays disabled until onEventAuth receives a successful auth reply.
        m_et_certification.setEnabled(false);
        m_btn_certification.setEnabled(false);
        m_et_phone.setText(getPhoneNumber());

        // The screen starts in state 1, so the first click on the phone button sends the auth
        // request at once.
        m_phone_state = 1;
        m_et_phone.setEnabled(true);
        m_btn_phone.setText(getText(R.string.label_rider_update_certification_request));

        m_btn_phone.setOnClickListener(this);
        m_btn_certification.setOnClickListener(this);
        m_btn_close.setOnClickListener(this);
    }

    private void onUpdateTheme() {
        if (mApp.m_BtnShapeResID != 0) {
            m_btn_phone.setBackgroundResource(mApp.m_BtnShapeResID);
            m_btn_certification.setBackgroundResource(mApp.m_BtnShapeResID);
            m_btn_close.setBackgroundResource(mApp.m_BtnShapeResID);
        }
    }

    /**
     * Returns "" when none of READ_SMS, READ_PHONE_NUMBERS or READ_PHONE_STATE is granted, since
     * any one of them is enough to query, and also when the line number is null.
     */
    public String getPhoneNumber() {
        String number = "";
        TelephonyManager TM = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        number = TM.getLine1Number();
        if(number == null){
            return "";
        }

        // Converts the international prefix to local form: a number beginning "+8210" comes back
        // beginning "010".
        number = number.replace("+82", "0");

        return number;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_phone:
                onEventUpdatePhone();
                break;
            case R.id.btn_update_certification:
                onSendSMSAuthCheck();
                break;
            case R.id.btn_update_close:
                // Close, back and a successful code check all end the same way: they set
                // m_bAppExit, start Loading and finish this screen.
                mApp.m_bAppExit = true;
                startActivity(new Intent(this, Loading.class));
                finish();
                break;
        }
    }

    private void onEventUpdatePhone() {
        switch (m_phone_state) {
            case 0:
                //phone 확인
                m_et_phone.setEnabled(true);
                m_phone_state = 1;
                m_btn_phone.setText(getText(R.string.label_rider_update_certification_request));
                m_et_phone.setText("");
                m_et_phone.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is forced open so the cleared number can be typed straight
                // away.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case 1:
            case 2:
                onSendSMSAuth();
                break;
        }
    }

    private void onEventAuth(Message msg) {
        // An arg1 of 0 means no code was issued: the server text is toasted, the button is
        // relabelled for a re-request and the state becomes 2.
        if (msg.arg1 == 0) {
            Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();

            m_btn_phone.setText(getText(R.string.label_rider_update_certification_re_request));
            m_phone_state = 2;
        } else {

            Toast.makeText(this, R.string.label_rider_update_certification_input, Toast.LENGTH_SHORT).show();

            // Otherwise arg1 is taken as minutes. For example, 3 gives 180 seconds, and the first
            // tick after one second shows "02 : 59".
            m_set_timer = (msg.arg1 * 60);
            // While the countdown runs, the number and phone button are locked and the code field
            // and button are opened.
            m_btn_phone.setEnabled(false);
            m_et_phone.setEnabled(false);
            m_et_certification.setEnabled(true);
            m_btn_certification.setEnabled(true);
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's background thread, so the view update is handed to
                    // onTimerHandler rather than done here.
                    m_set_timer--;
                    Message msg = onTimerHandler.obtainMessage();
                    onTimerHandler.sendMessage(msg);
                }
            };
            m_timer = new Timer();
            // The first tick fires after one second, then one fires every second until cancelled.
            m_timer.schedule(tt, 1000, 1000);
        }
    }

    private void onEventAuthCheck(Message msg) {
        int nResult = msg.arg1;
        Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();

        // Any non-zero arg1 counts as success. On 0 only the toast appears and the countdown keeps
        // running, so another code can be tried.
        if (nResult != 0) {
            m_btn_certification.setEnabled(false);
            m_btn_certification.setText(getText(R.string.label_rider_update_certification_save_success));

            m_timer.cancel();

            // Keeps the number that passed the check in mApp.m_str_save_phone_num.
            mApp.m_str_save_phone_num = m_et_phone.getText().toString();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("알림");

            alertDialogBuilder
                    .setMessage("앱을 다시 실행해주세요.")

                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mApp.m_bAppExit = true;
                            startActivity(new Intent(RiderPhoneUpdate.this, Loading.class));
                            finish();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onReceiveEvent(Message msg, AppEvent protocol) {
        // Replies from m_http_mgr arrive here keyed by AppEvent; EXCEPTION shows a network toast,
        // and any other event is ignored.
        switch (protocol) {
            case ie_App_WelroLinRider_MobileAuthSMS:
                onEventAuth(msg);
                break;
            case ie_App_WelroLinRider_MobileAuthSMSCheck:
                onEventAuthCheck(msg);
                break;
            case EXCEPTION:
                Toast.makeText(this, R.string.alert_network_msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void onSendSMSAuth() {
        // Sends the number exactly as typed, in the _user_phone_no parameter.
        mApp.m_http_mgr.request(AppEvent.ie_App_WelroLinRider_MobileAuthSMS,
                "_user_phone_no=" + m_et_phone.getText().toString());
    }

    private void onSendSMSAuthCheck() {
        // The phone field is locked during the countdown, so the number sent with the typed code
        // (_rand_no) is the one the code was requested for.
        mApp.m_http_mgr.request(AppEvent.ie_App_WelroLinRider_MobileAuthSMSCheck,
                "_user_phone_no=" + m_et_phone.getText().toString(),
                "_rand_no=" + m_et_certification.getText().toString());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mApp.m_bAppExit = true;
        startActivity(new Intent(this, Loading.class));
        finish();
    }

    Handler onTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            // While seconds remain, shows them as minutes and seconds; for example, 75 becomes "01
            // : 15".
            if (m_set_timer > 0) {
                int minute = m_set_timer / 60;
                int second = m_set_timer % 60;
                m_btn_phone.setText(String.format("%02d : %02d", minute, second));
            } else {
                // At zero the phone input is restored, state 2 makes the next click re-request,
                // code entry is disabled and the timer is stopped.
                m_et_phone.setEnabled(true);
                m_btn_phone.setEnabled(true);
                m_btn_phone.setText(getText(R.string.label_rider_update_certification_re_request));
                m_phone_state = 2;
                m_btn_certification.setEnabled(false);
                m_timer.cancel();
            }
        }
    };
}
