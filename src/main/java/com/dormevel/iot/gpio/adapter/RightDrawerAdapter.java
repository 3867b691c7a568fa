/*
 * Feeds a drawer list from two parallel lists held by MainActivity. The title list sets the row
 * count, and each row shows the title and the drawable resource at the same position. A row is
 * inflated only when no recycled view is offered; its child views are then cached in a ViewHolder
 * stored as the view's tag and reused when the list recycles the row.
 */
package com.dormevel.iot.gpio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.ui.MainActivity;

public class RightDrawerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private MainActivity activity;

    /**
     * Keeps the activity, not a copy of its lists, because every count and row read goes back to
     * the activity's current lists.
     */
    public RightDrawerAdapter(MainActivity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.rightDrawerDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private static final int TYPE_DATA = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_drawer_adapter_right, parent, false);
            holder = new ViewHolder();
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon list is indexed by the same position as the title list, so it needs at least as
        // many entries as getCount reports, or get throws.
        holder.iconImageView.setImageResource(activity.rightDrawerDrawableResourceList.get(position));
        holder.titleTextView.setText(activity.rightDrawerDataList.get(position));

        return convertView;
    }


    public static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
    }
}
