/*
 * Displays a rider report of nine figures. onResume applies the theme, shows a progress dialog and
 * sends CMD_ORDER_COUNT and CMD_REPORT. When the report arrives, onRecvReport writes
 * mData.ListRiderReport into the nine EditTexts and dismisses the dialog.
 */
package welrolin.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import common.util.GeoDistance;

import welrolin.manager.Protocol;

public class RiderReport extends Base implements View.OnClickListener {
    final int DLG_PROGRESS = 1;
    /**
     * One EditText per report entry, matched to mData.ListRiderReport by index.
     */
    int nResID[] = new int[]{
            R.id.et_report_1,
            R.id.et_report_2,
            R.id.et_report_3,
            R.id.et_report_4,
            R.id.et_report_5,
            R.id.et_report_6,
            R.id.et_report_7,
            R.id.et_report_8,
            R.id.et_report_9
    };

    Button m_BtnClose;

    TableLayout m_TableLayout;

    /**
     * Maps mApp.m_OrderColor 0–6 to a detail-shape drawable for the table background; for example,
     * 5 selects shape_detail_purple. The close button takes mApp's shared button shape.
     */
    private void onUpdateTheme() {
        int nShape = 0;

        switch (mApp.m_OrderColor) {
            case 0:
                nShape = R.drawable.shape_detail_blue;
                break;
            case 1:
                nShape = R.drawable.shape_detail_pink;
                break;
            case 2:
                nShape = R.drawable.shape_detail_green;
                break;
            case 3:
                nShape = R.drawable.shape_detail_gray;
                break;
            case 4:
                nShape = R.drawable.shape_detail_yellow;
                break;
            case 5:
                nShape = R.drawable.shape_detail_purple;
                break;
            case 6:
                nShape = R.drawable.shape_detail_emerald;
                break;
        }
        m_TableLayout.setBackgroundResource(nShape);
        m_BtnClose.setBackgroundResource(mApp.m_BtnShapeResID);
    }


    public void UpdateData() {
        String str;
        int nSize = mData.ListRiderReport.size();
        int nValue;
        // Stops at whichever is shorter, the list or the nine ids, so extra entries are ignored
        // and missing ones leave their fields unchanged. For example, index 4 holding 12 is shown
        // as "12" plus the count suffix, while every other index passes through
        // GeoDistance.formatNumber and gets the amount suffix.
        for (int i = 0; i < nSize && i < nResID.length; ++i) {
            nValue = mData.ListRiderReport.get(i);

            // entries 4 and 8 are counts, the rest are amounts
            str = String.format("%s %s", (i != 4 && i != 8) ? GeoDistance.formatNumber(nValue) : nValue, (i != 4 && i != 8) ? "원" : "건");

            ((EditText) findViewById(nResID[i])).setText(str);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_report);

        m_TableLayout = (TableLayout) findViewById(R.id.table_layout_report);
        m_BtnClose = (Button) findViewById(R.id.btn_report_close);
        m_BtnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_report_close:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DLG_PROGRESS:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage("데이타 요청중...");
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills the fields before dismissing the progress dialog that onResume opened.
     */
    public void onRecvReport(Message msg) {
        UpdateData();
        dismissDialog(DLG_PROGRESS);
    }

    @Override
    protected void onResume() {
        onUpdateTheme();
        super.onResume();
        // The dialog is raised before both commands are sent, and it stays up until onRecvReport
        // dismisses it or the user cancels it.
        showDialog(DLG_PROGRESS);
        mApp.sendCmd(Protocol.CMD_ORDER_COUNT);
        mApp.sendCmd(Protocol.CMD_REPORT);
    }
}
