/*
 * Fills one list row per monthly report item, showing month, count, cost, receipts and cost minus
 * receipts. Row views are reused through a holder stored in the view tag.
 */
package welrolin.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import common.util.GeoDistance;

import welrolin.manager.DataManager;

public class AdapterReportMonth extends ArrayAdapter<DataManager.ObjMonthReport.Item>
{
    private final LayoutInflater mLayoutInflater;

    public AdapterReportMonth(final Context context)
    {
        // Resource id 0 is passed because getView inflates item_report_month itself.
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View view;
        ViewItem holder;
        // A new row is inflated and its text views are cached in the tag; a recycled row reuses
        // that holder instead of looking the views up again.
        if (convertView == null)
        {
            view = mLayoutInflater.inflate(R.layout.item_report_month, parent, false);
            holder = new ViewItem();
            holder.tv_month = (TextView) view.findViewById(R.id.tv_month);
            holder.tv_cnt = (TextView) view.findViewById(R.id.tv_cnt);
            holder.tv_cost = (TextView) view.findViewById(R.id.tv_cost);
            holder.tv_receipts = (TextView) view.findViewById(R.id.tv_receiptes);
            holder.tv_revenue = (TextView) view.findViewById(R.id.tv_revenue);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewItem) view.getTag();
        }
        final DataManager.ObjMonthReport.Item items = getItem(position);
        holder.tv_month.setText(items.MONTH);
        holder.tv_cnt.setText(String.valueOf(items.CNT));
        holder.tv_cost.setText(GeoDistance.formatNumber(items.COST));
        holder.tv_receipts.setText(GeoDistance.formatNumber(items.RECEIPTS));
        // Revenue is cost minus receipts: COST 50000 and RECEIPTS 12000 show 38000, formatted by
        // GeoDistance.formatNumber.
        holder.tv_revenue.setText(GeoDistance.formatNumber(items.COST - (items.RECEIPTS)));

        return view;
    }

    /**
     * Holds the row's text views so findViewById runs once per inflated row.
     */
    private static class ViewItem
    {
        private TextView tv_month, tv_cnt, tv_cost, tv_receipts, tv_revenue;
    }
}
