/*
 * Shows a rider's statistics for each month of one year in a list. Tapping the year button
 * disables it and opens DialogReportMonth for a result. A confirmed result shows a progress
 * dialog, starts a ten-second countdown on the button and sends an apw_RiderMonthStats HTTP
 * request for the chosen year. The reply arrives through onReceiveEvent, which closes the progress
 * dialog and refills the adapter from mData.m_obj_month_report. An EXCEPTION event closes the
 * dialog and shows the error text as a toast.
 */
package welrolin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.net.AppEvent;
import common.util.GeoDistance;

import java.util.Calendar;

import welrolin.manager.DataManager;

public class RiderReportMonth extends Base implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the year chosen in
	 * DialogReportMonth.
	 */
	public static final int REQUEST_REPORT_MONTH = 402;

	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog that
	 * matches it.
	 */
	static final int DLG_PROGRESS = 2;

	private Button m_btn_month_report_year;
	/**
	 * Current calendar year, set once in Init and used when the result carries no year extra.
	 */
	private int mYear;

	ListView m_lv_report_month;
	AdapterReportMonth m_ReportMonthAdapter;

	/**
	 * Kept so that onDestroy can cancel a countdown that is still running.
	 */
	CountDownTimer countDownTimer = null;

	private void Init() {
		m_btn_month_report_year = (Button) findViewById(R.id.btn_month_report_year);
		m_lv_report_month = (ListView) findViewById(R.id.lv_report_month);

		m_btn_month_report_year.setOnClickListener(this);
		findViewById(R.id.btn_month_report_close).setOnClickListener(this);

		m_lv_report_month = (ListView) findViewById(R.id.lv_report_month);
		m_ReportMonthAdapter = new AdapterReportMonth(this);
		m_lv_report_month.setAdapter(m_ReportMonthAdapter);
		m_lv_report_month.setTextFilterEnabled(true);
		m_lv_report_month.setEmptyView(findViewById(R.id.tv_empty));

		mYear = Calendar.getInstance().get(Calendar.YEAR);
		m_btn_month_report_year.setText(mYear + "년 조회");
	}

	/**
	 * Clears the adapter before adding every item of the month report, so a repeated query never
	 * appends to the rows of an earlier year.
	 */
	private void onDrawList() {
		m_ReportMonthAdapter.clear();
		for (DataManager.ObjMonthReport.Item item : mData.m_obj_month_report.getList()) {
			m_ReportMonthAdapter.add(item);
		}
		m_ReportMonthAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A cancelled year dialog must re-enable the button that onClick disabled, because no
		// countdown will run to do it.
		if (resultCode != Activity.RESULT_OK) {
			m_btn_month_report_year.setEnabled(true);
			return;
		}

		switch (requestCode) {
			case REQUEST_REPORT_MONTH:
				showDialog(DLG_PROGRESS);

				// Block another query for ten seconds and show the remaining time on the button
				countDownTimer = new CountDownTimer(10000, 1000) {
					public void onTick(long millisUntilFinished) {
						// Rounds the seconds up: with 9,400 ms left, 9400 / 1000 is 9 and the
						// label shows 10.
						m_btn_month_report_year.setText(
								String.format("잠시 후 다시 조회가능합니다.(%d초)", millisUntilFinished / 1000 + 1));
					}

					public void onFinish() {
						// Shows the year that was just queried, or mYear if the result had no year
						// extra.
						m_btn_month_report_year
								.setText(data.getIntExtra(getString(R.string.key_report_year), mYear)
										+ "년 조회");
						m_btn_month_report_year.setEnabled(true);
					}
				}.start();

				// The phone number is encoded by GeoDistance.encodePhoneNumber, and the year comes
				// from the same extra as the finish label.
				mApp.m_http_mgr.request(AppEvent.apw_RiderMonthStats, "_PDANUM=" + GeoDistance.encodePhoneNumber(mApp.m_PhoneNumber),
						"_BMAGIC=" + "0",
						"_YEAR=" + data.getIntExtra(getString(R.string.key_report_year), mYear));
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_month_report_close:
				onBackPressed();
				break;
			case R.id.btn_month_report_year:
				// Disabled here so that a second tap cannot open another dialog; onActivityResult
				// or the countdown's onFinish enables it again.
				m_btn_month_report_year.setEnabled(false);
				startActivityForResult(new Intent(this, DialogReportMonth.class), REQUEST_REPORT_MONTH);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_rider_report_month);
		Init();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}

	protected Dialog onCreateDialog(int p_id) {
		switch (p_id) {
			case DLG_PROGRESS: {
				ProgressDialog progress_dialog = new ProgressDialog(this);
				progress_dialog.setMessage(getString(R.string.label_loading));
				progress_dialog.setIndeterminate(true);
				progress_dialog.setCancelable(true);
				return progress_dialog;
			}
		}
		return null;
	}

	@Override
	public void onReceiveEvent(Message msg, AppEvent tcmd) {
		switch (tcmd) {
			case apw_RiderMonthStats:
				dismissDialog(DLG_PROGRESS);
				onDrawList();
				break;
			case EXCEPTION:
				dismissDialog(DLG_PROGRESS);
				Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				super.onReceiveEvent(msg, tcmd);
				break;
		}
	}
}
