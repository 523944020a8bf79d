/*
 * Displays rider information as up to fifteen label/value rows, plus three checkboxes that toggle
 * rider options through commands sent via mApp. onResume themes the table, shows a progress dialog
 * and sends CMD_ORDER_COUNT and CMD_RIDER_INFO. When the rider info arrives, onRecvRiderInfo fills
 * the rows from mData.ListRiderInfo and dismisses the dialog. Each checkbox click sends its
 * command with 1 or 0 and then shows an EXIT alert.
 */
package welrolin.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import welrolin.manager.Protocol;

public class RiderInfo extends Base implements View.OnClickListener {
    final int DLG_PROGRESS = 1;

    /**
     * Pairs of view ids: each even index is a row's TextView label and the following odd index is
     * its EditText value, so the 30 ids make 15 rows filled in list order.
     */
    int InfoRes[] = new int[]{
            R.id.tv_info_1, R.id.et_info_1,
            R.id.tv_info_2, R.id.et_info_2,
            R.id.tv_info_3, R.id.et_info_3,
            R.id.tv_info_4, R.id.et_info_4,
            R.id.tv_info_5, R.id.et_info_5,
            R.id.tv_info_6, R.id.et_info_6,
            R.id.tv_info_7, R.id.et_info_7,
            R.id.tv_info_8, R.id.et_info_8,
            R.id.tv_info_9, R.id.et_info_9,
            R.id.tv_info_10, R.id.et_info_10,
            R.id.tv_info_11, R.id.et_info_11,
            R.id.tv_info_12, R.id.et_info_12,
            R.id.tv_info_13, R.id.et_info_13,
            R.id.tv_info_14, R.id.et_info_14,
            R.id.tv_info_15, R.id.et_info_15};

    Button m_BtnClose;
    TableLayout m_TableLayout;

    CheckBox m_ChkAutoCheck;

    CheckBox m_ChkCardCheck;
    CheckBox m_ChkCostCheck;

    private void UpdateData() {
        // The list and the id array are walked together, stopping at whichever ends first. A list
        // longer than 30 fills only the 15 rows, and a shorter one leaves the remaining rows
        // untouched; for example, 7 entries fill labels 1–4 and values 1–3.
        int nSize = mData.ListRiderInfo.size();

        for (int i = 0; i < nSize && i < InfoRes.length; ++i) {
            String str = mData.ListRiderInfo.get(i);
            if (i % 2 == 0)
                ((TextView) findViewById(InfoRes[i])).setText(str);
            else {
                ((EditText) findViewById(InfoRes[i])).setText(str);

                // The last three value rows (indices 25, 27 and 29, the et_info_13 to et_info_15
                // fields) also drive the checkboxes. A box is checked only when that row's text
                // equals its fixed phrase, and nothing here unchecks a box when the text differs.
                if (i == 25) {
                    if (((EditText) findViewById(InfoRes[i])).getText().toString().equals("오토차량만 운행"))
                        m_ChkAutoCheck.setChecked(true);

                } else if (i == 27) {
                    if (((EditText) findViewById(InfoRes[i])).getText().toString().equals("카드콜 안보기"))
                        m_ChkCardCheck.setChecked(true);


                } else if (i == 29) {
                    if (((EditText) findViewById(InfoRes[i])).getText().toString().equals("25,000원 이하 콜만 보기"))
                        m_ChkCostCheck.setChecked(true);

                }

            }
        }
    }


    /**
     * Maps mApp.m_OrderColor 0–6 to a detail-shape drawable for the table background; for example,
     * 2 selects shape_detail_green. The close button takes the shared button shape from mApp.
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

    /**
     * Each listener reads its box's state after the click and sends the matching command with 1
     * for checked or 0 for unchecked. It then shows the EXIT-option alert, so every toggle in
     * either direction is followed by that alert.
     */
    public void autoCheck() {
        m_ChkAutoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_ChkAutoCheck.isChecked() == true) {
                    mApp.sendCmd(Protocol.CMD_RIDER_ONLYAUTO, 1);
                } else {
                    mApp.sendCmd(Protocol.CMD_RIDER_ONLYAUTO, 0);
                }

                mApp.ViewAlert("상태변경", "상태변경으로 인해 앱이 종료됩니다.", Protocol.ALERT_OPTION.EXIT);

            }
        });
        m_ChkCardCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_ChkCardCheck.isChecked() == true) {
                    mApp.sendCmd(Protocol.CMD_RIDER_ONLYNOCARD, 1);
                } else {
                    mApp.sendCmd(Protocol.CMD_RIDER_ONLYNOCARD, 0);
                }
                mApp.ViewAlert("상태변경", "상태변경으로 인해 앱이 종료됩니다.", Protocol.ALERT_OPTION.EXIT);

            }
        });
        m_ChkCostCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_ChkCostCheck.isChecked() == true) {
                    mApp.sendCmd(Protocol.CMD_RIDER_COSTVIEW, 1);
                } else {
                    mApp.sendCmd(Protocol.CMD_RIDER_COSTVIEW, 0);
                }
                mApp.ViewAlert("상태변경", "상태변경으로 인해 앱이 종료됩니다.", Protocol.ALERT_OPTION.EXIT);

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_riderinfo);

        m_TableLayout = (TableLayout) findViewById(R.id.table_layout_info);
        m_BtnClose = (Button) findViewById(R.id.btn_riderInfo_close);
        m_BtnClose.setOnClickListener(this);
        m_ChkAutoCheck = (CheckBox) findViewById(R.id.ch_info);
        m_ChkCardCheck = (CheckBox) findViewById(R.id.ch_info_card);
        m_ChkCostCheck = (CheckBox) findViewById(R.id.ch_info_cost);

        // The listeners refer to the three checkbox fields, so they are registered only after
        // those fields are looked up above.
        autoCheck();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_riderInfo_close:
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
            // DLG_PROGRESS is a cancelable, indeterminate spinner shown from onResume until the
            // rider info arrives; any other id is passed on to Base.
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

    @Override
    public void onRecvRiderInfo(Message msg) {
        // The rows are filled before the progress dialog opened in onResume is dismissed, and Base
        // then handles the same message.
        UpdateData();
        dismissDialog(DLG_PROGRESS);
        super.onRecvRiderInfo(msg);
    }

    @Override
    protected void onResume() {
        // The theme is applied on every resume, so a colour changed elsewhere in mApp shows up
        // when the user returns. The dialog is raised before both commands are sent.
        onUpdateTheme();
        super.onResume();
        showDialog(DLG_PROGRESS);
        mApp.sendCmd(Protocol.CMD_ORDER_COUNT);
        mApp.sendCmd(Protocol.CMD_RIDER_INFO);
    }
}
