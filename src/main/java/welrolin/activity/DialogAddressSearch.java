/*
 * Shows the address and keyword search results held in mData as one list sorted by distance, and
 * returns the chosen point to the caller. init merges both result lists into ObjItem rows. Each
 * row's distance is taken from mData.SaveLocate only when both of its coordinates are positive,
 * and the rows are sorted ascending before filling ListItemAdapter. Tapping a row finishes with
 * RESULT_OK and ReqLat/ReqLon extras, while the close layout finishes without setting a result.
 */
package welrolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import common.util.GeoDistance;
import welrolin.manager.DataManager;

public class DialogAddressSearch extends Base implements View.OnClickListener {

	private ListView m_lv_address_search = null;

	private ListItemAdapter m_adapter = null;
	
	private LinearLayout m_lay_msa_close = null;	
	private TextView m_tv_empty = null;	
	private TextView m_tv_address_title = null;
	
	/**
	 * Merged, distance-sorted rows; rebuilt on each init call and copied into the adapter at the
	 * end of init.
	 */
	Vector<ObjItem> mList = null;

	private void init() {
		
		mList = new Vector<ObjItem>();
		mList.clear();
				
		// Plain address results get an empty keyword, which getView uses to show the address
		// alone.
		for(DataManager.objGetDaumMapAddress.Item item : mData.m_obj_address_list.getList()){
			ObjItem obj = new ObjItem();
			obj.address = item.formatted_address;
			obj.keyword = "";
			obj.lat = item.lat;
			obj.lng = item.lng;	
			
			// distance from the saved location, only when one is known
			if(mData.SaveLocate.m_X > 0 && mData.SaveLocate.m_Y > 0){
				obj.dis = GeoDistance.distance(
						GeoDistance.toLatitude(mData.SaveLocate.m_Y),
						GeoDistance.toLongitude(mData.SaveLocate.m_X),
						item.lat,
						item.lng);
			}
			
			mList.add(obj);
		}
		
		for(DataManager.objGetDaumMapKeyWord.Item item : mData.m_obj_keyword_list.getList()){
			ObjItem obj = new ObjItem();
			obj.address = item.formatted_address;
			obj.keyword = item.place_name;
			obj.lat = item.lat;
			obj.lng = item.lng;
			
			// Same location test as for address rows, so both kinds of row are measured on one
			// scale before sorting.
			if(mData.SaveLocate.m_X > 0 && mData.SaveLocate.m_Y > 0){
				obj.dis = GeoDistance.distance(
						GeoDistance.toLatitude(mData.SaveLocate.m_Y),
						GeoDistance.toLongitude(mData.SaveLocate.m_X),
						item.lat,
						item.lng);
			}
			
			mList.add(obj);
		}
		
		// Ascending by dis. When no saved location is known, every row keeps dis 0 and all compare
		// equal, so the stable Collections.sort leaves address rows first, then keyword rows, in
		// their original order.
		Collections.sort(mList, new Comparator<ObjItem>() {

			@Override
			public int compare(ObjItem lhs, ObjItem rhs) {

				if(lhs.dis < rhs.dis)
					return -1;
				else if(lhs.dis > rhs.dis)
					return 1;
				else 
					return 0;
			}
			
		});			
		
		m_lay_msa_close = (LinearLayout)findViewById(R.id.lay_msa_close);		
		m_lay_msa_close.setOnClickListener(this);	
		
		m_tv_empty = (TextView)findViewById(R.id.tv_empty);
		m_tv_address_title = (TextView)findViewById(R.id.tv_address_title);

		m_lv_address_search = (ListView) findViewById(R.id.lv_address_search);	
		m_adapter = new ListItemAdapter(this);

		m_lv_address_search.setAdapter(m_adapter);
		// The empty view stands in for the list while the adapter holds no rows.
		m_lv_address_search.setEmptyView(m_tv_empty);
		
		// Counts both kinds of result, e.g. 3 addresses plus 2 keyword places show 5.
		m_tv_address_title.setText("검색 결과 : " + mList.size() + "건");
		
		for(ObjItem item :  mList){
			m_adapter.add(item);			
		}
		
		m_adapter.notifyDataSetChanged();
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_msa_close:
			finish();
			break;
		}				
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_address_search);
		setTitle("");

		init();
	}

	private class ListItemAdapter extends ArrayAdapter<ObjItem> {
		DialogAddressSearch mContext = null;
		LayoutInflater mLayoutInflater = null;

		public ListItemAdapter(Context context) {
			// Resource 0 is passed because getView inflates list_item_address itself and never
			// uses the adapter's default row view.
			super(context, 0);

			// The cast requires that the adapter is built with a DialogAddressSearch as context.
			mContext = (DialogAddressSearch) context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewItem vi = null;
			// A recycled row keeps its ViewItem in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_address, parent,
						false);

				vi = new ViewItem();
				vi.tvMapAddress = (TextView) convertView.findViewById(R.id.tv_map_address);
				vi.tvMapKeyWord = (TextView) convertView.findViewById(R.id.tv_map_keyword);
				vi.lay_address_item = (LinearLayout) convertView.findViewById(R.id.lay_address_item);

				convertView.setTag(vi);
			} else {
				vi = (ViewItem) convertView.getTag();
			}
			
			final ObjItem item = getItem(position);			
			
			// Keyword rows show the place name plus the address in parentheses, e.g. keyword
			// "Cafe" and address "Main St 1" display "Cafe" and "(Main St 1)".
			if(item.keyword.equals("") == true){
				vi.tvMapAddress.setText(item.address);
				vi.tvMapKeyWord.setVisibility(View.GONE);
			} else {
				vi.tvMapAddress.setText("(" + item.address + ")");
				vi.tvMapKeyWord.setText(item.keyword);
				vi.tvMapKeyWord.setVisibility(View.VISIBLE);
			}				
			
			// A new listener is set on each bind, so a recycled row returns the item it currently
			// shows, not the one it was inflated for.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.putExtra("ReqLat", item.lat);
					intent.putExtra("ReqLon", item.lng);
					// setResult and finish resolve to the enclosing activity, since the adapter is
					// an inner class.
					setResult(RESULT_OK, intent);
					finish();
					
				}
				
			});

			return convertView;
		}

		class ViewItem {
			
			LinearLayout lay_address_item;
			TextView tvMapAddress;
			TextView tvMapKeyWord;

		}

	}

	/**
	 * One result row; dis stays 0 when no saved location is known.
	 */
	public static class ObjItem {
		public String address = "";
		public String keyword = "";
		public double lat = 0;
		public double lng = 0;
		public double dis = 0;
	}

}
