/*
 * Shows notices of one selected type in a list, and one notice's detail in a popup. On resume it
 * highlights the button for the stored view type and sends a request for the notice list;
 * onRecvNoticeS then calls DrawList, which refills the adapter with entries whose type matches
 * that view type. Tapping a row sends a detail request with the notice id, and the detail reply
 * opens the managed notice dialog, whose onPrepareDialog fills title, date and body from the
 * stored detail record. The three type buttons rewrite the stored view type, then restyle the
 * buttons and redraw.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.dialog.NoticeDialog;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.manager.DataManager.ObjNotice;
import welrolin.manager.Protocol;

public class NoticeList extends Base implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Row view holder kept as the row's tag, so a recycled row reuses its TextView lookup instead
	 * of calling findViewById again.
	 */
	private static class ViewItem {
		TextView tv_text;
	}

	/**
	 * The resource id passed to super is 0 because getView inflates its own row layout; the
	 * adapter starts empty and DrawList fills it.
	 */
	private static class ListItemAdapter extends ArrayAdapter<ObjNotice> {
		private final AppManager mAppMgr;
		private final LayoutInflater mLayoutInflater;

		ListItemAdapter(Context context, AppManager appMgr) {
			super(context, 0);
			mAppMgr = appMgr;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewItem viewItem = null;

			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.item_notice, parent, false);
				viewItem = new ViewItem();

				viewItem.tv_text = (TextView) view.findViewById(R.id.tv_item_notice);

				view.setTag(viewItem);
			} else {
				// Reuse the recycled row.
				view = convertView;
				viewItem = (ViewItem) view.getTag();
			}

			// The stripe depends on position, so it is set on every bind; a recycled row would
			// otherwise keep the color of its old position.
			view.setBackgroundResource(mAppMgr.mActivity.onGetListColor(position));

			ObjNotice item = getItem(position);

			viewItem.tv_text.setText(item.m_Title);

			return view;
		}
	};

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	final int DLG_NOTICE = 1;
	/**
	 * Ids for managed dialogs given to showDialog; onCreateDialog builds each id's dialog once,
	 * and onPrepareDialog runs before every showing.
	 */
	final int DLG_PROGRESS = 2;

	Menu m_Menu;
	Button m_BtnNoticeJob;
	Button m_BtnNoticeBoHum;
	Button m_BtnNoticeCaba;

	ListItemAdapter m_ListAdapter;

	Dialog m_DlgNotice;
	TextView m_TvNoticeDate;
	TextView m_TvNoticeTitle;
	TextView m_TvNoticeBody;
	LinearLayout m_LinearLayoutBody;

	NoticeDialog m_dlg_notice = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout
		init();
		// Notice type buttons
		initNoticeView();

	}

	private void init() {
		setContentView(R.layout.screen_notice);

		ListView lv_items = (ListView) findViewById(R.id.lv_items);
		// mApp is handed to the adapter so getView can ask the activity for each row's list color.
		m_ListAdapter = new ListItemAdapter(NoticeList.this, mApp);
		lv_items.setAdapter(m_ListAdapter);

		lv_items.setTextFilterEnabled(true);
		lv_items.setOnItemClickListener(this);
	}

	private void initNoticeView() {
		m_BtnNoticeJob = (Button) findViewById(R.id.btn_notice_job);
		m_BtnNoticeJob.setOnClickListener(this);

		m_BtnNoticeBoHum = (Button) findViewById(R.id.btn_notice_bohum);
		m_BtnNoticeBoHum.setOnClickListener(this);

		m_BtnNoticeCaba = (Button) findViewById(R.id.btn_notice_caba);
		m_BtnNoticeCaba.setOnClickListener(this);

	}

	/**
	 * Inserting each match at index 0 reverses the source order: with matching notices A, B, C
	 * stored in that order, the rows show C, B, A. When the source list is empty it returns right
	 * after clear().
	 */
	public void DrawList() {
		m_ListAdapter.clear();

		int nCount = mData.ListNotice.size();
		if(nCount < 1) {
			return;
		}
		for(int i = 0; i < nCount ; i++){
			ObjNotice objInfo = mData.ListNotice.get(i);
			// Only notices whose type equals the selected view type are kept.
			if(objInfo.m_Type != mData.SaveNotice.m_ViewType) {
				continue;
			}
			m_ListAdapter.insert(objInfo, 0);
		}

		refreshList();
	}

	public void refreshList() {
		m_ListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * View type 0 highlights the job button, 1 the caba button, and any other value the bohum
	 * button; the remaining buttons get the white shape.
	 */
	private void SetButton() {
		// button background
		int nResID = 0;
		// Color index 0 to 6 picks a themed drawable; any other value leaves nResID at 0, and
		// setBackgroundResource(0) removes the background.
		switch (mApp.m_OrderColor) {
		case 0:		nResID = R.drawable.button_bg_blue;		break;
		case 1:		nResID = R.drawable.button_bg_pink;		break;
		case 2:		nResID = R.drawable.button_bg_green;	break;
		case 3:		nResID = R.drawable.button_bg_gray;		break;
		case 4:		nResID = R.drawable.button_bg_yellow;	break;
		case 5:		nResID = R.drawable.button_bg_purple;	break;
		case 6:		nResID = R.drawable.button_bg_emerald;	break;
		}

		// View Type
		switch(mData.SaveNotice.m_ViewType) {
		case 0: 	
			m_BtnNoticeJob.setBackgroundResource(nResID);
			m_BtnNoticeBoHum.setBackgroundResource(R.drawable.button_shape_white);
			break;
		case 1:		
			m_BtnNoticeJob.setBackgroundResource(R.drawable.button_shape_white);
			m_BtnNoticeBoHum.setBackgroundResource(R.drawable.button_shape_white);
			m_BtnNoticeCaba.setBackgroundResource(nResID);
			// Returns here so the reset at the end does not turn the caba button white right after
			// highlighting it.
			return;
		default:		
			m_BtnNoticeJob.setBackgroundResource(R.drawable.button_shape_white);
			m_BtnNoticeBoHum.setBackgroundResource(nResID);
			break;
		}
		
		// Reached only for view type 0 and the default case, where the caba button is not
		// selected.
		m_BtnNoticeCaba.setBackgroundResource(R.drawable.button_shape_white);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		m_Menu = menu;
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch(item.getItemId()) {
			// Each known item moves to another activity through mApp; both handled and unknown
			// items return false.
			case R.id.menu_item_tongjang: 		mApp.onChangeNextActivity(TongjangList.class);		break;
			case R.id.menu_item_money:			mApp.onChangeNextActivity(MoneyList.class);			break;
			case R.id.menu_item_caba:			mApp.onChangeNextActivity(CabaAdd.class);			break;
			case R.id.menu_item_rider_report:	mApp.onChangeNextActivity(RiderReport.class);		break;
			case R.id.menu_item_riderinfo:		mApp.onChangeNextActivity(RiderInfo.class);			break;
			case R.id.menu_item_option:			mApp.onChangeNextActivity(Option.class);			break;
			default:
				return false;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit prompt instead of the default finish of this activity.
		AlertAppExit();
	}

	@Override
	public void onClick(View v) {
		// The type values are not in button order: job sets 0, bohum sets 2 and caba sets 1, which
		// matches the cases in SetButton.
		switch (v.getId()) {
		case R.id.btn_notice_job:
			mData.SaveNotice.m_ViewType = 0;
			SetButton();
			DrawList();
			return;
		case R.id.btn_notice_bohum:
			mData.SaveNotice.m_ViewType = 2;			
			SetButton();
			DrawList();
			return;
		case R.id.btn_notice_caba:
			mData.SaveNotice.m_ViewType = 1;
			SetButton();
			DrawList();
			return;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only the notice id is sent; the popup opens later, when the detail reply reaches
		// onRecvNoticeDetail.
		ObjNotice objInfo = m_ListAdapter.getItem(position);

		mApp.sendCmd(Protocol.CMD_N_DETAIL, objInfo.m_ID, 0);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Network Recv..
	@Override
	public void onRecvNoticeS(Message msg) {
		DrawList();
	}

	@Override
	public void onRecvNoticeDetail(Message msg) {
		// The detail record must already hold the reply by this point, because onPrepareDialog
		// reads it for the title, date and body.
		showDialog(DLG_NOTICE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_NOTICE:
			// These views are inflated only once per dialog; the fields keep references to them so
			// onPrepareDialog can refill them on later showings.
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			View titleView = inflater.inflate(R.layout.popup_notice_title, null);
			View bodyView = inflater.inflate(R.layout.popup_notice_body, null);

			m_TvNoticeTitle = (TextView) titleView.findViewById(R.id.tv_notice_title);
			m_TvNoticeDate = (TextView) titleView.findViewById(R.id.tv_notice_date);
			m_TvNoticeBody = (TextView) bodyView.findViewById(R.id.tv_notice_body);
			m_LinearLayoutBody = (LinearLayout) bodyView.findViewById(R.id.linear_layout_body);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setCustomTitle(titleView);
			builder.setView(bodyView);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Confirm and cancel both go through dismissDialog, so the managed dialog
					// stays cached and is reused on the next showDialog.
					dismissDialog(DLG_NOTICE);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialog(DLG_NOTICE);
				}
			});

			builder.setCancelable(true);
			return builder.create();

		// Indeterminate loading dialog that the user can cancel.
		case DLG_PROGRESS: {
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.label_data_loading));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			return loadingDialog;
		}
		}
		
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_NOTICE:
			// Keeps a reference to the dialog that is about to be shown.
			m_DlgNotice = dialog;

			String title = mData.DataNotice.m_Title;
			String date = "\ub0a0\uc9dc : " + mData.DataNotice.m_Date;
			String body = mData.DataNotice.m_Body;

			m_TvNoticeTitle.setText(title);
			m_TvNoticeDate.setText(date);
			m_TvNoticeBody.setText(body);

			int resID = 0;
			// Uses the same color index as SetButton, but maps it to a plain color for the body
			// background; any other value leaves 0.
			switch (mApp.m_OrderColor) {
			case 0:		resID = R.color.blue1;		break;
			case 1:		resID = R.color.pink1;		break;
			case 2:		resID = R.color.green1;		break;
			case 3:		resID = R.color.gray1;		break;
			case 4:		resID = R.color.yellow1;	break;
			case 5:		resID = R.color.purple1;	break;
			case 6:		resID = R.color.emerald1;	break;
			}
			m_LinearLayoutBody.setBackgroundResource(resID);
			break;
		}

		super.onPrepareDialog(id, dialog);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		onLoginOK();
		
		// Restyles the buttons from the stored view type, so the highlight is correct again when
		// the user returns to this screen.
		SetButton();
		
		// The reply arrives in onRecvNoticeS, which redraws the list for the current type.
		mApp.sendCmd(Protocol.CMD_NOTICES);
		mApp.CheckAppPackage();
	}

}
