/*
 * Lists the phone entries of the current order and places a call when a titled row is tapped.
 * DrawList copies DataManager's ListOrderCall into the adapter. A row click either dials at once
 * or sends CMD_RIDER_CUS_CALL with the order id and waits for the reply. The static call_num
 * carries the tapped number from the row handler to onRecvRiderCusCall. onRecvRiderCusCall dials
 * it once onEventMessage sees that command with arg1 equal to 1. Both dialling paths finish the
 * screen right after starting the call.
 */
package welrolin.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.util.GeoDistance;
import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.manager.Protocol;

public class OrderDetailCall extends Base implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	ListView listview = null;
	Button mCallClose = null;
	ListItemAdapter m_ListAdapter;
	/**
	 * Static so the row click handler inside the static adapter can store it. It is read later by
	 * onRecvRiderCusCall and keeps the last tapped number until another row is tapped.
	 */
	public static String call_num = "";
	
	/**
	 * Holds a row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewItem {
		LinearLayout lay_call;
		ImageView iv_image;
		TextView tv_title;
		TextView tv_call_no;
	}
	
	private static class ListItemAdapter extends ArrayAdapter<DataManager.ObjOrderNumber> {
		private final LayoutInflater mLayoutInflater;
		DataManager mData;
		OrderDetailCall mContext;
		AppManager mApp;
		
		/**
		 * context must be an OrderDetailCall, because it is cast here so row clicks can call
		 * startActivity and finish on it.
		 */
		ListItemAdapter(Context context, AppManager app) {
			super(context, 0);
			mData = DataManager.getInstance();
			mLayoutInflater = LayoutInflater.from(context);
			mContext = (OrderDetailCall)context;
			mApp = app;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem view;
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_order_detail_call, parent, false);
				
				view = new ViewItem();
				view.lay_call = (LinearLayout)convertView.findViewById(R.id.lay_order_detail_call);
				view.tv_title = (TextView)convertView.findViewById(R.id.tv_order_detail_title);
				view.tv_call_no = (TextView)convertView.findViewById(R.id.tv_order_detail_number);
				view.iv_image = (ImageView)convertView.findViewById(R.id.iv_order_detail_icon);
				convertView.setTag(view);
			} else {
				view = (ViewItem)convertView.getTag();
			}
			
			final DataManager.ObjOrderNumber obj = getItem(position);
			
			view.tv_title.setText(obj.m_title);
			
			// Rows with an empty title are shown as plain text: the raw number without phone
			// formatting, no icon and no click handler.
			if(obj.m_title.length() > 0) {
				
				view.tv_call_no.setText(GeoDistance.formatPhoneNumber(obj.m_call_no));
				view.iv_image.setVisibility(View.VISIBLE);
				
				view.lay_call.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						// Stored before either branch because the server path dials later, from
						// onRecvRiderCusCall, after this listener has already returned.
						call_num = obj.m_call_no;
						
						// Titles containing this word dial the number directly. Every other titled
						// row first sends the command with the current order id and dials only
						// when the reply arrives.
						if(obj.m_title.contains("기사")) {
							/* 기사에게 전화 */
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + obj.m_call_no));
				    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    		mContext.startActivity(intent);
							mContext.finish();
						}
						else {
							/* 고객에게 전화 */
							mApp.sendCmd(Protocol.CMD_RIDER_CUS_CALL, mData.DataODeatil.m_OrderID);
						}
					}
				});
			} else {
				view.tv_call_no.setText(obj.m_call_no);
				view.iv_image.setVisibility(View.GONE);
				// Clears any handler left on this recycled view from a titled row it showed
				// before.
				view.lay_call.setOnClickListener(null);
			}
			return convertView;
		}
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	public void DrawList() {
		m_ListAdapter.clear();
		
		// Iterates while holding ListOrderCall's own monitor, so the copy cannot interleave with
		// code synchronized on the same list.
		synchronized (mData.ListOrderCall) {
			for (DataManager.ObjOrderNumber obj : mData.ListOrderCall)
				m_ListAdapter.add(obj);
		}
		
		m_ListAdapter.notifyDataSetChanged();
	}
	
	public void init() {
		listview = (ListView)findViewById(R.id.lv_orderd_detail_call);

		mCallClose = (Button)findViewById(R.id.btn_order_call_close);
		
		m_ListAdapter = new ListItemAdapter(this,mApp);
		listview.setAdapter(m_ListAdapter);
		listview.setTextFilterEnabled(false);
		listview.setOnItemClickListener(this);
		
		// 닫기 버튼
		mCallClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		DrawList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_order_detail_call);
		
		init();
	}
	
	@Override
	protected void onEventMessage(android.os.Message msg) {
		switch (msg.what) {
		case Protocol.CMD_RIDER_CUS_CALL:
			// Any other arg1 value for this command is ignored, so no call is placed.
			if(msg.arg1==1) onRecvRiderCusCall(msg);
			break;
		default:
			super.onEventMessage(msg);
			break;
		}
	}
	@Override
	public void onRecvRiderCusCall(android.os.Message msg) {
		/* 고객에게 전화 */
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call_num));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
