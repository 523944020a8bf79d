/*
 * Shows the current order's fare breakdown and collects the arrival report. onResume sends one
 * fare request, and the server replies handled in onEventMessage either redraw the breakdown or
 * warn about mileage. The memo and the map choice live in two fields that sub-screen results
 * update and the OK button returns. A changed-order signal, from a sub-screen or from a server
 * push about this order, ends the screen with 1.
 */
package welrolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import common.util.GeoDistance;
import welrolin.manager.DataManager.ObjOrderDetail;
import welrolin.manager.Protocol;

/**
 * 도착 화면. OrderDetail / OrderDetailCaba 가 REQUEST_ARRIVE 로 연다. 열 때 요금을 다시 묻고(5037), 고객 마일리지가
 * 모자라다는 답(5038)은 DialogMileLack 으로 알린다. 경유비 / 대기료는 CostUpdate(5034)로,
 * 도착 위치는 지도(ActivityMap)에서 고친다: 고친 좌표는 m_DPosX / m_DPosY 로 완료 보고에 실린다.
 * 도착완료는 RESULT_OK 와 함께 ChoiceMap(int, 지도에서 고쳤으면 1), ReadDMemo(String) 를 돌려주고,
 * 그 사이 오더 상태가 바뀌면 1 을 돌려준다.
 */
public class Arrive extends Base implements View.OnClickListener {

	static final int REQUEST_COST = 1;
	static final int REQUEST_MAP = 2;

	private boolean m_b_cost_asked = false;
	private int m_choice_map = 0;
	private String m_read_dmemo = "";
	private DialogMileLack m_dlg_mile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_arrive);

		// Starts from the order's memo; a map pick replaces it with the place text the map
		// returns.
		m_read_dmemo = mData.DataODeatil.m_DMemo;
		for (int id : new int[] { R.id.btn_arrive_waypoint, R.id.btn_arrive_wait, R.id.btn_arrive_map,
				R.id.btn_arrive_ok, R.id.btn_arrive_cancel })
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 이 화면이 현재 화면이 된 뒤에 요금을 묻는다 (답은 현재 화면으로 온다)
		if (!m_b_cost_asked) {
			m_b_cost_asked = true;
			ObjOrderDetail od = mData.DataODeatil;
			// 카드 오더는 카드, 나머지는 현금으로 받을 금액
			boolean card = od.m_CupontType == 4;
			// For a card order (type 4) with a 12,000 sum, the fifth and sixth arguments are "0"
			// and "12000"; for any other type they swap to "12000" and "0".
			mApp.sendOrderCostRequest(od.m_CupontType, mData.DataLogin.m_nRMainCoID, od.m_OrderID, 0,
					card ? "0" : "" + od.m_Sum, card ? "" + od.m_Sum : "0", od.m_CallTime);
		}
		showData();
	}

	private void showData() {
		ObjOrderDetail od = mData.DataODeatil;
		((TextView) findViewById(R.id.tv_arrive_dmemo)).setText(m_read_dmemo);
		String text = String.format("요금 %,d원\n경유비 %,d원\n대기료 %,d원\n합계 %,d원", od.m_Cost, od.m_WayPointCost, od.m_WaitCost, od.m_Sum);
		// Only when mileage is used: a 15,000 sum with 5,000 mileage adds a line showing 5,000
		// mileage and 10,000 cash.
		if (od.m_CouponMoney > 0)
			text += String.format("\n마일리지 %,d원, 현금 %,d원", od.m_CouponMoney, od.m_Sum - od.m_CouponMoney);
		((TextView) findViewById(R.id.tv_arrive_cost)).setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_arrive_waypoint:
			case R.id.btn_arrive_wait: {
				Intent intent = new Intent(this, CostUpdate.class);
				// One screen serves both buttons; the extra is 1 for the wait fee and 0 for the
				// waypoint fee.
				intent.putExtra(getString(R.string.key_cost_title), v.getId() == R.id.btn_arrive_wait ? 1 : 0);
				startActivityForResult(intent, REQUEST_COST);
				break;
			}
			case R.id.btn_arrive_map: {
				Intent intent = new Intent(this, ActivityMap.class);
				intent.putExtra(getString(R.string.key_map_search), m_read_dmemo);
				startActivityForResult(intent, REQUEST_MAP);
				break;
			}
			case R.id.btn_arrive_ok: {
				Intent data = new Intent();
				data.putExtra("ChoiceMap", m_choice_map);
				data.putExtra("ReadDMemo", m_read_dmemo);
				setResult(RESULT_OK, data);
				finish();
				break;
			}
			case R.id.btn_arrive_cancel:
				// No result is set, so the caller sees RESULT_CANCELED.
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1: 그 사이 오더 상태가 바뀜 (CostUpdate, ActivityMap)
		if (resultCode == 1) {
			setResult(1);
			finish();
		} else if (requestCode == REQUEST_MAP && resultCode == RESULT_OK) {
			// Converts the chosen point to the grid: longitude 127.5 and latitude 37.5 give
			// 2,500,000 and 4,500,000.
			mData.DataODeatil.m_DPosX = GeoDistance.longitudeToX(data.getDoubleExtra("XPOS", 0));
			mData.DataODeatil.m_DPosY = GeoDistance.latitudeToY(data.getDoubleExtra("YPOS", 0));
			m_read_dmemo = data.getStringExtra("SMEMO");
			m_choice_map = 1;
		}
	}

	@Override
	protected void onEventMessage(Message msg) {
		switch (msg.what) {
			case Protocol.CMD_COST_REQUEST2:
				showData();
				break;
			case Protocol.CMD_MILEAGE_CHECK:
				// The dialog text is the server's text in obj; its one button only closes it.
				m_dlg_mile = new DialogMileLack(this, (String) msg.obj, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dlg_mile.dismiss();
					}
				});
				m_dlg_mile.show();
				break;
			default:
				super.onEventMessage(msg);
				break;
		}
	}

	@Override
	public void onRecvOrderDonePC(Message msg) {
		onRecvOrderWaitPC(msg);
	}

	@Override
	public void onRecvOrderWaitPC(Message msg) {
		// Pushes for other orders are ignored; done and wait pushes for this order both end the
		// screen with 1.
		if (msg.arg1 == mData.DataODeatil.m_OrderID) {
			setResult(1);
			finish();
		}
	}
}
