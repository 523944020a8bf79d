/*
 * Shows the finished orders held in mData.ListDone in a list, filtered by two radio buttons into
 * orders whose state is not 7 or only those whose state is 7. On resume it sends CMD_DONES, and
 * the onRecv callbacks that follow rebuild the list through DrawList. State pushes for a single
 * order patch that entry before redrawing. ViewType is the filter state that onClick sets and
 * DrawList reads. Tapping a row stores the order in mData.DataDone and sends an order-detail
 * request for its ID.
 */
package welrolin.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.manager.Protocol;

public class DoneList extends Base implements View.OnClickListener, AdapterView.OnItemClickListener
{
	final int DLG_PROGRESS = 1;

	Dialog m_DlgOrder;
	ListItemAdapter m_ListAdapter;
	Menu m_Menu;

	private RadioButton m_rb_order_list = null;
	private RadioButton m_rb_cancel_list = null;
	private ListView    m_lv_order_list = null;

	/**
	 * Filter for DrawList: 0 keeps orders whose state is not 7, 1 keeps only state 7; any other
	 * value leaves the list empty.
	 */
	int ViewType = 0;

	private static class ViewItem
	{
		ImageView iv_state;
		TextView tv_text1;
		TextView tv_text2;
	}

	/**
	 * Starts empty and is filled only by DrawList; the resource ID 0 passed to super is unused
	 * because getView inflates item_done itself.
	 */
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjOrder>
	{
		private final AppManager mAppMgr;
		private final Context m_context;
		private final LayoutInflater mLayoutInflater;

		ListItemAdapter(Context context, AppManager app_mgr)
		{
			super(context, 0);

			m_context = context;
			mAppMgr = app_mgr;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewItem viewItem;

			// Rows are recycled: a new view gets a ViewItem holder stored as its tag, so later
			// reuse skips the findViewById lookups.
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_done, parent, false);
				viewItem = new ViewItem();

				viewItem.iv_state = (ImageView)convertView.findViewById(R.id.iv_item_done_state);
				viewItem.tv_text1 = (TextView)convertView.findViewById(R.id.tv_item_done_smemo);
				viewItem.tv_text2 = (TextView)convertView.findViewById(R.id.tv_item_done_dmemo);

				convertView.setTag(viewItem);
			}
			else
			{
				viewItem = (ViewItem)convertView.getTag();
			}

			DataManager.ObjOrder mItem = getItem(position);

			// The background comes from the current activity's onGetListColor for this row
			// position, so it is recomputed on every bind, including reused views.
			int resId = mAppMgr.mActivity.onGetListColor(position);
			convertView.setBackgroundResource(resId);

			int resid_image;
			// States 3 to 7 each have an icon, with 7 shown by the system delete icon; any other
			// state falls back to the help icon.
			switch(mItem.m_State)
			{
				case 3: resid_image = R.drawable.ic_done_state1; break;
				case 4: resid_image = R.drawable.ic_done_state2; break;
				case 5: resid_image = R.drawable.ic_done_state4; break;
				case 6: resid_image = R.drawable.ic_done_state3; break;
				case 7: resid_image = android.R.drawable.ic_delete; break;
				default: resid_image = android.R.drawable.ic_menu_help; break;
			}

			viewItem.iv_state.setImageResource(resid_image);

			String smemo = m_context.getString(R.string.label_done_list_smemo, mItem.m_SMemo);
			String dmemo = m_context.getString(R.string.label_done_list_dmemo, mItem.m_DMemo);

			viewItem.tv_text1.setText(smemo);
			viewItem.tv_text2.setText(dmemo);

			return convertView;
		}
	}

	private void init()
	{
		setContentView(R.layout.screen_done);

		m_rb_order_list  = (RadioButton)findViewById(R.id.rb_order_list);
		m_rb_cancel_list = (RadioButton)findViewById(R.id.rb_cancel_list);

		m_rb_order_list.setOnClickListener(this);
		m_rb_cancel_list.setOnClickListener(this);

		m_lv_order_list = (ListView)findViewById(R.id.lv_items_nopage);
		m_ListAdapter = new ListItemAdapter(this, mApp);
		m_lv_order_list.setAdapter(m_ListAdapter);
		m_lv_order_list.setTextFilterEnabled(true);
		m_lv_order_list.setOnItemClickListener(this);
	}

	private void setButton()
	{
		// If m_OrderColor is outside 0 to 6, resid_color stays 0, and setBackgroundResource(0)
		// removes the background.
		int resid_color = 0;

		switch(mApp.m_OrderColor)
		{
			case 0: resid_color=R.drawable.button_bg_blue;break;
			case 1: resid_color=R.drawable.button_bg_pink;break;
			case 2: resid_color=R.drawable.button_bg_green;break;
			case 3: resid_color=R.drawable.button_bg_gray;break;
			case 4: resid_color=R.drawable.button_bg_yellow;break;
			case 5: resid_color=R.drawable.button_bg_purple;break;
			case 6: resid_color=R.drawable.button_bg_emerald;break;
		}

		// The checked button takes the color drawable and the other gets the white shape, so the
		// pair always shows which filter is active.
		if(m_rb_order_list.isChecked())
		{
			m_rb_order_list.setBackgroundResource(resid_color);
			m_rb_cancel_list.setBackgroundResource(R.drawable.button_shape_white);
		}
		else
		{
			m_rb_order_list.setBackgroundResource(R.drawable.button_shape_white);
			m_rb_cancel_list.setBackgroundResource(resid_color);
		}
	}

	public void DrawList()
	{
		// Clears first so each call rebuilds the rows from ListDone instead of adding duplicates.
		m_ListAdapter.clear();

		// Holds the list's monitor while iterating, so code that changes ListDone under the same
		// lock cannot change it mid-loop.
		synchronized(mData.ListDone)
		{
			for(DataManager.ObjOrder li : mData.ListDone)
			{
				if(ViewType == 0)
				{
					// Inserting at index 0 reverses the order: ListDone [A, B, C] shows as C, B,
					// A.
					if(li.m_State != 7)
						m_ListAdapter.insert(li, 0);
				}
				else if(ViewType == 1)
				{
					if(li.m_State == 7)
						m_ListAdapter.insert(li, 0);
				}
			}
		}

		m_ListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		AlertAppExit();
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.rb_order_list:
				ViewType = 0;
				setButton();
				DrawList();
				break;

			case R.id.rb_cancel_list:
				ViewType = 1;
				setButton();
				DrawList();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
			case DLG_PROGRESS:
			{
				ProgressDialog dialog = new ProgressDialog(this);

				dialog.setMessage(getString(R.string.label_data_loading));
				dialog.setIndeterminate(true);
				// Cancelable so the user can dismiss the loading spinner with Back.
				dialog.setCancelable(true);
				return dialog;
			}
		}

		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		m_Menu = menu;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		mData.DataDone = m_ListAdapter.getItem(position);

		mData.DataODeatil.m_MyOrder = true;

		// Requests the detail for the tapped order; the result arrives through a receive callback
		// such as onRecvODetailFail.
		mApp.sendCmd(Protocol.CMD_O_DETAIL, mData.DataDone.m_OrderID, 0);

		return;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Class cls = null;

		switch(item.getItemId())
		{
			case R.id.menu_item_caba: cls=CabaAdd.class;break;
			case R.id.menu_item_money: cls=MoneyList.class;break;
			case R.id.menu_item_tongjang: cls=TongjangList.class;break;
			case R.id.menu_item_rider_report: cls=RiderReport.class;break;
			case R.id.menu_item_riderinfo: cls=RiderInfo.class;break;
			case R.id.menu_item_option: cls=Option.class;break;

			default:
				// Unknown menu IDs return false so the event is passed on unhandled.
				return false;
		}

		mApp.onChangeNextActivity(cls);

		return false;
	}

	public void onOrderDoneUpdate(int order_id, int m_State)
	{
		// Updates only the first order with a matching ID and redraws once; if no order matches,
		// nothing is redrawn.
		for(DataManager.ObjOrder li : mData.ListDone)
		{
			if(order_id == li.m_OrderID)
			{
				li.m_State = m_State;
				DrawList();
				break;
			}
		}

		return;
	}

	@Override
	public void onRecvDoneS(Message msg)
	{
		DrawList();

		return;
	}

	@Override
	public void onRecvODetailFail(Message msg)
	{
		DrawList();

		return;
	}

	@Override
	public void onRecvOrder(Message msg)
	{
		DrawList();

		return;
	}

	@Override
	public void onRecvOrderCancel(Message msg)
	{
		DrawList();

		return;
	}

	@Override
	public void onRecvOrderDel(Message msg)
	{
		DrawList();

		return;
	}

	@Override
	public void onRecvOrderDonePC(Message msg)
	{
		// arg1 carries the order ID and arg2 the new state.
		onOrderDoneUpdate(msg.arg1, msg.arg2);

		return;
	}

	@Override
	public void onRecvOrderWaitPC(Message msg)
	{
		onOrderDoneUpdate(msg.arg1, msg.arg2);

		return;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// onLoginOK runs before the done list is requested, and setButton comes last so the
		// highlight uses the current m_OrderColor each time the screen returns.
		onLoginOK();

		mApp.sendCmd(Protocol.CMD_DONES);
		mApp.CheckAppPackage();
		setButton();
	}
}
