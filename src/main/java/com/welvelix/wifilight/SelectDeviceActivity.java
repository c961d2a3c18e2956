/*
 * Lets the user pick one icon from a fixed grid and hands the chosen icon's resource id back to
 * the calling screen. Each grid cell shows the icon and label at the same position of the two
 * parallel arrays. A tap stores that icon's id in `iconRes` and refreshes the grid so only that
 * cell is highlighted. Save returns the stored id as a result and closes the screen, or shows a
 * hint if nothing was picked yet.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class SelectDeviceActivity extends Activity {
    private final String TAG = getClass().getSimpleName();
    private GridView gridView;
    private GroupAdapter adapter;
    private TextView tvSave;
    private ImageView ivBack;
    private TextView tvTitle;
    private LayoutInflater inflater;
    /**
     * Resource id of the picked icon. Android resource ids are never 0, so 0 means nothing picked,
     * and the save button checks for that.
     */
    private int iconRes = 0;
    /**
     * `icons` and `names` are read by the same position. The adapter's count comes from
     * `names.length`, so both arrays must keep the same length and order (seven entries each).
     */
    int[] icons = {
            R.mipmap.ic_group_kitchen,
            R.mipmap.ic_group_bedroom,
            R.mipmap.ic_group_bathroom,
            R.mipmap.ic_group_dining,
            R.mipmap.ic_group_living,
            R.mipmap.ic_group_toilet,
            R.mipmap.ic_group_office,
    };

    String[] names = {"厨房", "卧室", "浴室", "餐厅", "客厅", "卫生间", "办公"};

    /**
     * Wires the back and save views to the shared click listener and attaches the adapter. The
     * adapter depends on `inflater` being set here before the grid asks for any views.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_groupicon);
        inflater = getLayoutInflater();
        ivBack = (ImageView)findViewById(R.id.iv_left);
        tvTitle = (TextView)findViewById(R.id.tv_title);

        tvSave = (TextView) findViewById(R.id.tv_right);
        gridView = (GridView)findViewById(R.id.grid);

    	ivBack.setOnClickListener(clickListener);
    	tvSave.setOnClickListener(clickListener);
    	ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.device_list);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(R.string.save);
        adapter = new GroupAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
	}

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the tapped icon's id; for example, position 2 stores the bathroom icon id. It
            // then rebinds every visible cell so `getView` moves the highlight to the matching
            // cell.
            iconRes = icons[position];
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                finish();
            } else if (v == tvSave) {
                // Saving before any tap only shows the hint and keeps the screen open.
                if(iconRes == 0){
                    Toast.makeText(SelectDeviceActivity.this, R.string.tips_save_icon, Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    // The caller reads the chosen id from the "iconRes" extra when the result is
                    // RESULT_OK.
                    intent.putExtra("iconRes", iconRes);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    /**
     * Binds one grid cell per entry of `names`, taking the image from `icons` at the same index.
     */
    class GroupAdapter extends BaseAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Integer getItem(int i) {
            return icons[i];
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0. The click listener uses only the position, so nothing here
            // reads this id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view. A recycled cell reuses
            // the ViewHolder stored in its tag, which avoids repeated view lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.list_icon_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            int ico = icons[i];
            holder.ivIcon.setImageResource(ico);
            holder.tvName.setText(names[i]);
            // The background is set on both branches, so a recycled cell that was highlighted
            // loses the highlight when it is rebound to an icon that is not picked.
            if (iconRes == icons[i]) {
                view.setBackgroundResource(R.drawable.group_icon_select_bg);
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.page_bg));
            }
            return view;
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView tvName;

            ViewHolder(View view) {
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                tvName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }
}
