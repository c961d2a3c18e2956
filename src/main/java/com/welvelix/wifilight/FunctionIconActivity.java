/*
 * Lets the user pick one function icon from a grid and hands it back to the caller. The incoming
 * "iconRes" extra seeds the selection. A grid tap replaces the selection and redraws the grid so
 * that cells holding the chosen id are highlighted. Save returns the chosen drawable id with
 * RESULT_OK. A selection of 0 counts as none, so Save only shows a hint until a real resource id
 * is set. Labels and images are paired by index, and the adapter reads both arrays.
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

/**
 * 图片选择界面
 */
public class FunctionIconActivity extends Activity {

    private LayoutInflater inflater;//布局
    private ImageView ivBack;//返回
    private TextView tvTitle, tvSave;//标题
    private GridView gridView;
    private IconAdapter adapter;
    /**
     * Labels drawn under each cell; the grid's cell count comes from this array's length, and each
     * label pairs with the icon at the same index.
     */
    private String[] names = {"调色", "色温", "调光", "DIY调色", "功能组", "律动", "定时","DMX", "遥控器"};
    /**
     * Drawable ids offered as choices; the stored and returned selection is the id itself, not its
     * position, and highlighting compares ids.
     */
    private int[] icons = {R.mipmap.ic_function_color,
            R.mipmap.ic_function_temp,
            R.mipmap.ic_function_light,
            R.mipmap.ic_function_diycolor,
            R.mipmap.ic_function_group,
            R.mipmap.ic_function_move,
            R.mipmap.ic_function_clock,
            R.mipmap.ic_function_dmx,
            R.mipmap.ic_function_remote_control,
            R.mipmap.ic_function_clock};
    /**
     * Currently selected drawable id; 0 means nothing chosen, which is also the value when the
     * caller passes no extra.
     */
    private int iconRes = 0;//图标资源

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.activity_functionicon);
        //初始化
        inflater = getLayoutInflater();
        // Preselects the caller's current icon so it is highlighted on first draw; a missing extra
        // yields 0, meaning no selection.
        iconRes = getIntent().getIntExtra("iconRes", 0);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSave = (TextView) findViewById(R.id.tv_right);
        gridView = (GridView) findViewById(R.id.grid);
        //事件
        ivBack.setOnClickListener(clickListener);
        tvSave.setOnClickListener(clickListener);
        //初始化view
        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.function_icon);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(R.string.save);
        adapter = new IconAdapter();
        gridView.setAdapter(adapter);
        //事件
        gridView.setOnItemClickListener(itemClickListener);
    }

    //点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                finish();
            } else if (v == tvSave) {
                // Saving without a pick only shows a hint and keeps the screen open.
                if (iconRes == 0) {
                    Toast.makeText(FunctionIconActivity.this, R.string.tips_save_icon, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("iconRes", iconRes);
                    // The result uses the same "iconRes" key this screen reads on entry.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    //gridView的点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the resource id of the tapped cell; notifyDataSetChanged then rebinds every
            // visible cell, so the old highlight is cleared and the new one drawn.
            iconRes = icons[position];
            adapter.notifyDataSetChanged();
        }
    };

    //适配器
    class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Integer getItem(int position) {
            return icons[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when none can be recycled, and its view lookups are cached in
            // the tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_function_icon_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ivIcon.setImageResource(icons[position]);
            holder.tvName.setText(names[position]);
            // Both branches must set a background, because a recycled view may still carry the
            // highlight of the cell it showed before.
            if (iconRes == icons[position]) {
                convertView.setBackgroundResource(R.drawable.group_icon_select_bg);
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.page_bg));
            }

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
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
