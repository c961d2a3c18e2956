/*
 * Adapts two parallel arrays, titles and icon resource ids, into list rows with one image and one
 * title each. It also marks the row at selectIndex as selected. getCount follows the icon array,
 * so the titles array must be at least as long.
 */
package com.welvelix.wifilight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.wifilight.R;

public class HorizontalListViewAdapter extends BaseAdapter {
    private int[] mIconIDs;
    private String[] mTitles;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * -1 means no row is selected.
     */
    private int selectIndex = -1;
    Bitmap iconBitmap;

    public HorizontalListViewAdapter(Context context, String[] titles, int[] iconIDs) {
        this.mContext = context;
        mIconIDs = iconIDs;
        this.mTitles = titles;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mIconIDs.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, since rows have no separate data object.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the child views only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView) convertView.findViewById(R.id.text_list_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches are needed, because a recycled row may still carry the selected state from
        // another position.
        if (position == selectIndex) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }

        holder.mTitle.setText(mTitles[position]);
        holder.mImage.setImageResource(mIconIDs[position]);

        return convertView;
    }

    private static class ViewHolder {
        private ImageView mImage;
        private TextView mTitle;
    }

    public void setSelectIndex(int i) {
        // Only stores the index. The caller must call notifyDataSetChanged for visible rows to
        // update.
        selectIndex = i;
    }
}
