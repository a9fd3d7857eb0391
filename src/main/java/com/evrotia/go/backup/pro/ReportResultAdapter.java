/*
 * Adapts the report activity's results array to a list. It reads the array on every call, so a
 * replaced array appears after a data change notification. Each row shows a success or failure
 * marker and the result description. The message appears only for failures, and every row has a
 * fixed height from a dimension resource.
 */
package com.evrotia.go.backup.pro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.go.backup.pro.data.ResultBean;

class ReportResultAdapter extends BaseAdapter {
    final ReportActivity activity;
    private LayoutInflater inflater;
    
    public ReportResultAdapter(ReportActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list.
        return activity.results != null ? activity.results.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // The list only asks for positions below getCount, so a null array is never indexed here.
        return activity.results[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        if (contentView == null) {
            // Rows are inflated without a parent, so their layout params are set explicitly below.
            contentView = this.inflater.inflate(R.layout.layout_result_report_item, null);
        }
        
        ResultBean result = (ResultBean) getItem(position);
        
        ImageView markerView = (ImageView) contentView.findViewById(R.id.marker);
        markerView.setImageResource(result.success ? R.drawable.marker_successful : R.drawable.marker_failed);
        TextView titleText = (TextView) contentView.findViewById(R.id.title);
        titleText.setText(result.description);
        TextView descText = (TextView) contentView.findViewById(R.id.desc);
        // Failed rows show the message. Successful rows hide it with GONE so it takes no space.
        descText.setVisibility(result.success ? View.GONE : View.VISIBLE);
        descText.setText(result.message);
        
        int height = (int) activity.getResources().getDimension(R.dimen.backup_restore_result_list_item_height);
        // Fills the row width and forces the dimension height, truncated to whole pixels.
        contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
        
        return contentView;
    }
}
