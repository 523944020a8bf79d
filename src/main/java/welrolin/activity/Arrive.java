package welrolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 도착 화면. OrderDetail / OrderDetailCaba 가 REQUEST_ARRIVE 로 연다.
 * 도착완료는 RESULT_OK 와 함께 ChoiceMap(int), ReadDMemo(String) 를 돌려준다.
 */
public class Arrive extends Base implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_arrive);

		((TextView) findViewById(R.id.tv_arrive_dmemo)).setText(mData.DataODeatil.m_DMemo);
		((TextView) findViewById(R.id.tv_arrive_cost)).setText(String.format("%,d원", mData.DataODeatil.m_Sum));

		findViewById(R.id.btn_arrive_ok).setOnClickListener(this);
		findViewById(R.id.btn_arrive_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_arrive_ok: {
				Intent data = new Intent();
				data.putExtra("ChoiceMap", 0);
				data.putExtra("ReadDMemo", mData.DataODeatil.m_DMemo);
				setResult(RESULT_OK, data);
				finish();
				break;
			}
			case R.id.btn_arrive_cancel:
				finish();
				break;
		}
	}
}
