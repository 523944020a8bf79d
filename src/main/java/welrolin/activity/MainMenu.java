/*
 * Shows the menu tab as a grid of 15 cells, each built from an icon id and a title id at the same
 * position. A click on a cell is dispatched by its position to open a screen, show or request the
 * memo, or ask to exit. Cell 2 (bank out) is hidden unless m_bVaccUse is on.
 */
package welrolin.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import welrolin.manager.Protocol;

public class MainMenu extends Base implements AdapterView.OnItemClickListener {

	/**
	 * Parallel to m_MenuTitle and to the case numbers in onItemClick; getCount uses this array's
	 * length, so both arrays must keep the same 15 entries in the same order.
	 */
	private static final int[] m_MenuIconID = { 
		R.drawable.ic_info,
		R.drawable.ic_money, 
		R.drawable.ic_weekly, 
		R.drawable.ic_report,
		
		R.drawable.ic_tongjang,
		R.drawable.ico_cardch,		
		R.drawable.ic_report,
		R.drawable.ic_option,

		R.drawable.ic_caba,
		R.drawable.ic_phone,
			
		R.drawable.ic_board,
		R.drawable.ic_order,
		
		R.drawable.ic_price,
		R.drawable.ic_score,
		R.drawable.ic_app_exit,
	};

	private static final int[] m_MenuTitle = { 
		R.string.title_rider_info,
		R.string.title_money_list, 		
		R.string.title_bank_out,		
		R.string.title_report_month,
		
		R.string.title_tongjang_list,
		R.string.title_card_list,
		R.string.title_report,
		
		R.string.title_option,
		
		R.string.title_caba,
		R.string.title_rider_memo,
		
		R.string.title_board_list,
		R.string.title_site_call,
		
		R.string.title_price_list,
		R.string.title_score,
		
		R.string.title_app_exit,
	};


	@Override
	public void onBackPressed() {
		// Back shows the exit alert instead of closing the tab.
		AlertAppExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_menu);

		GridView gv = (GridView)findViewById(R.id.gv_menu);
		gv.setAdapter(new MenuAdapter());
		gv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mApp.CheckAppPackage();
	}

	public class MenuAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			// getItem and getItemId below both return the position itself.
			return m_MenuIconID.length;
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled view is reused; a new one is inflated only when none is passed in.
			if(view == null)
				view = getLayoutInflater().inflate(R.layout.item_menu, null);

			Drawable icon = getDrawable(MainMenu.this, m_MenuIconID[position]);
			TextView tv = (TextView)view.findViewById(R.id.tv_menu_title);		
			tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			tv.setText(m_MenuTitle[position]);

			// m_bVaccUse가 꺼져 있으면 출금 메뉴 숨김
			if (position == 2 && !mData.DataLogin.m_bVaccUse)
				view.setVisibility(View.GONE);
			else
				view.setVisibility(View.VISIBLE);

			// Visibility is set in both branches because a recycled view that was hidden for
			// position 2 may be reused for another position.
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Case numbers match the array positions. Case 2 checks m_bVaccUse again and shows a toast
		// when it is off. Case 9 shows the stored memo once one has been received and otherwise
		// sends CMD_MEMO. Case 14 opens the same exit alert as the back button.
		switch(position) {
			case 0: mApp.onChangeNextActivity(RiderInfo.class); break;

			case 1: mApp.onChangeNextActivity(MoneyList.class); break;

			case 2:
				if (mData.DataLogin.m_bVaccUse)
					mApp.onChangeNextActivity(ActivityBankOut.class);
				else
					mApp.ViewToast("준비중입니다.");
				break;

			case 3: mApp.onChangeNextActivity(RiderReportMonth.class); break;
			case 4: mApp.onChangeNextActivity(TongjangList.class); break;
			case 5: mApp.onChangeNextActivity(CardCallList.class); break;
			case 6: mApp.onChangeNextActivity(RiderReport.class); break;
			case 7: mApp.onChangeNextActivity(Option.class); break;
			case 8: mApp.onChangeNextActivity(CabaAdd.class); break;
			case 9:
				if (mApp.m_bRecvMemo) {
					mApp.ViewMemo(mApp.m_sMemoTitle, mApp.m_sMemoDate, mApp.m_sMemoBody);
				} else {
					mApp.sendCmd(Protocol.CMD_MEMO);
				}
				break;

			case 10: mApp.onChangeNextActivity(BoardList.class); break;
			case 11: mApp.onChangeNextActivity(SiteCall.class); break;
			case 12: mApp.onChangeNextActivity(PriceList.class); break;		
			case 13: mApp.onChangeNextActivity(RScoreList.class); break;
			
			case 14: onBackPressed(); break;
		}
	}

}
