/*
 * Lets a rider register a call taken on site, entering the customer phone, start address and fare
 * and choosing a dispatch type by radio button. sendData checks these fields and packs them into a
 * fixed 116-byte packet sent as Protocol.CMD_RIDER_FIELD_CALL. The reply is shown by
 * onRecvRiderFieldCall in a dialog. setGeoLocation fills an empty address with the saved location
 * from mData.SaveLocate and keeps its name and coordinates. sendData sends those coordinates only
 * while the address text still matches the name. Position events in onRecvRiderPos call
 * setGeoLocation again, so the address is filled as soon as a saved location exists.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import common.ui.MessageHelper;
import common.util.GeoDistance;

import java.io.UnsupportedEncodingException;

import welrolin.manager.DataManager;
import welrolin.manager.Protocol;

public class SiteCall extends Base implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public void init() {
        this.mSiteNumber = (EditText) findViewById(R.id.et_site_call_number);
        this.mSiteAddress = (EditText) findViewById(R.id.et_site_call_start);
        this.mSiteMoney = (EditText) findViewById(R.id.et_site_call_money);
        this.mSiteRadioGroup = (RadioGroup) findViewById(R.id.rb_site_call_rbgroup);
        this.mSiteRadioJa = (RadioButton) findViewById(R.id.rb_site_call_ja);
        this.mSiteRadioTa = (RadioButton) findViewById(R.id.rb_site_call_ta);
        this.mSiteBtnOk = (Button) findViewById(R.id.btn_site_call_ok);
        this.mSiteBtnClose = (Button) findViewById(R.id.btn_site_call_close);

        // The default fare is 8000, the lowest value sendData accepts.
        this.mSiteMoney.setText("8000");
        this.mSiteRefresh = true;

        this.mSiteNumber.setOnClickListener(this);
        this.mSiteMoney.setOnClickListener(this);
        this.mSiteBtnOk.setOnClickListener(this);
        this.mSiteBtnClose.setOnClickListener(this);
        this.mSiteRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button ja gives type 0 and ta gives type 1; the value is written last in the packet and
        // decides in onRecvRiderFieldCall whether the accepted count is set.
        if (this.mSiteRadioGroup.getCheckedRadioButtonId() == R.id.rb_site_call_ja) {
            this.mSiteBaechaType = 0;
        } else if (this.mSiteRadioGroup.getCheckedRadioButtonId() == R.id.rb_site_call_ta) {
            this.mSiteBaechaType = 1;
        }
    }

    public void onClick(View v) {
        EditText editText;
        switch (v.getId()) {
            case R.id.btn_site_call_close:
                onBackPressed();
                return;
            case R.id.btn_site_call_ok:
                sendData();
                return;
            case R.id.et_site_call_money:
                editText = this.mSiteMoney;
                break;
            case R.id.et_site_call_number:
                editText = this.mSiteNumber;
                break;
            default:
                return;
        }
        // Tapping the fare or phone field clears it, so a new value can be typed from scratch.
        editText.setText(null);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_site_call);
        init();
        setGeoLocation();
    }

    public void onRecvRiderFieldCall(Message m) {
        final int result_cd = m.arg1;
        String data = m.obj != null ? (String) m.obj : "";
        // A successful reply (arg1 == 1) for type 0 sets the accepted-order count to 1.
        if (this.mSiteBaechaType == 0 && 1 == result_cd) {
            this.mData.DataOCount.m_AccCount = 1;
        }
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_app_exit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("현장 콜 접수");
        builder.setIcon(R.drawable.ic_s_info);
        builder.setMessage(data);
        builder.setView(view);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only a successful reply closes the form, and for type 0 it first restarts the
                // main screen on the done tab; on any other code the dialog just closes and the
                // fields stay for another try.
                if (1 == result_cd) {
                    if (SiteCall.this.mSiteBaechaType == 0) {
                        SiteCall.this.mApp.onChangeRestartMainActivity(MainForm.TAG_TAB_DONE);
                    }
                    SiteCall.this.finish();
                }
            }
        });
        builder.show();
    }

    public void onRecvRiderPos(Message m) {
        switch (m.arg1) {
            // These events only refresh the address, and setGeoLocation leaves it alone once it
            // holds text.
            case Protocol.GPS_LOCATE_STAY:
            case Protocol.GPS_LOCATE_UPDATE:
                setGeoLocation();
                return;
            case Protocol.GPS_LOCATE_FAIL:
                this.mApp.ViewAlert("GPS 사용확인", "해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다.", Protocol.ALERT_OPTION.EXIT);
                return;
            case Protocol.GPS_MODE_UPDATE:
                MessageHelper.showToast(getBaseContext(), R.string.msg_alert_gps_msg);
                if (this.mApp.m_bSoundGPS) {
                    onSoundPlay(5);
                }
                setGeoLocation();
                return;
            case Protocol.NETWORK_MODE_UPDATE:
                setGeoLocation();
                return;
            default:
                return;
        }
    }

    protected void onResume() {
        super.onResume();
    }

    EditText mSiteNumber = null;
    EditText mSiteAddress = null;
    EditText mSiteMoney = null;
    RadioGroup mSiteRadioGroup = null;
    RadioButton mSiteRadioJa = null;
    RadioButton mSiteRadioTa = null;
    Button mSiteBtnOk = null;
    Button mSiteBtnClose = null;
    /**
     * Set to 0 or 1 by onCheckedChanged; starts at 0.
     */
    int mSiteBaechaType = 0;
    Boolean mSiteRefresh = true;

    /**
     * Name and coordinates of the saved location last loaded by setGeoLocation.
     */
    String m_smemo = "";
    int m_x_pos = 0;
    int m_y_pos = 0;

    public void sendData() {
        // Fares under 8000, and an empty or over-long fare, are refused before any packet is built.
        String fare = this.mSiteMoney.getText().toString().trim().replace(",", "");
        // The pattern allows at most nine digits, so parseInt cannot overflow: "8,000" becomes
        // 8000 and passes, while "7500" and "1234567890" are refused.
        if (!fare.matches("[0-9]{1,9}") || Integer.parseInt(fare) < 8000) {
            Toast.makeText(this, getText(R.string.label_site_call_not), Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved coordinates only apply while the address is still the saved location
        int x = 0;
        int y = 0;
        // If the rider edits the prefilled address, x and y stay 0.
        if (this.m_smemo.equals(this.mSiteAddress.getText().toString())) {
            x = this.m_x_pos;
            y = this.m_y_pos;
        }
        // Parsing again cannot fail, because the check above already accepted the same text.
        int money = Integer.parseInt(this.mSiteMoney.getText().toString().trim().replace(",", ""));
        try {
            // Packet: phone (20 bytes), start address (80 bytes), then x, y, money, dispatch type
            byte[] outBuff = new byte[116];
            int[] ip = new int[]{0};
            byte[] cust_phone = this.mSiteNumber.getText().toString().trim().replace("-", "").getBytes("euc-kr");
            // After dashes are removed, fewer than 9 bytes is refused and more than 20 are cut to
            // 20; unused bytes stay zero from the new array.
            if (9 > cust_phone.length) {
                MessageHelper.showToast(this, "고객의 전화번호를 입력하여 주십시오.");
                return;
            }
            System.arraycopy(cust_phone, 0, outBuff, ip[0], Math.min(cust_phone.length, 20));
            ip[0] += 20;
            byte[] start_adr = this.mSiteAddress.getText().toString().trim().getBytes("euc-kr");
            // In EUC-KR a single Hangul character takes two bytes and passes this check; text
            // longer than 80 bytes is cut.
            if (2 > start_adr.length) {
                MessageHelper.showToast(this, "출발지를  입력하여 주십시오.");
                return;
            }
            System.arraycopy(start_adr, 0, outBuff, ip[0], Math.min(start_adr.length, 80));
            ip[0] += 80;
            // The 100 text bytes leave 16 of the 116, and ip carries the write position from one
            // call to the next.
            GeoDistance.writeInt(outBuff, ip, x);
            GeoDistance.writeInt(outBuff, ip, y);
            GeoDistance.writeInt(outBuff, ip, money);
            GeoDistance.writeInt(outBuff, ip, this.mSiteBaechaType);
            this.mApp.sendData(Protocol.CMD_RIDER_FIELD_CALL, outBuff);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setGeoLocation() {
        // An address that the rider typed or that was filled earlier is never overwritten.
        if (this.mSiteAddress.getText().toString().length() > 0) {
            return;
        }
        DataManager.ObjSaveLocate locate = this.mData.SaveLocate;
        this.m_smemo = locate.m_LocateName;
        this.m_x_pos = locate.m_X;
        this.m_y_pos = locate.m_Y;
        // A zero x counts as no saved location, so the field stays empty, although the name and
        // coordinates are still stored.
        if (this.m_x_pos != 0) {
            this.mSiteAddress.setText(this.m_smemo);
        }
    }
}
