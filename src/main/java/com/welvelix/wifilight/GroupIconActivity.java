/*
 * Lets the user pick one group icon from a grid of drawable ids and hands it back to the caller.
 * The "iconRes" extra seeds the selection, a grid tap replaces it and redraws the grid, and Save
 * returns the chosen id with RESULT_OK. A value of 0 means no selection, and in that case Save
 * only shows a hint. The grid has one cell per entry of icons, and getView binds only the image,
 * not a label.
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
public class GroupIconActivity extends Activity {

    private LayoutInflater inflater;//布局
    private ImageView ivBack;//返回
    private TextView tvTitle, tvSave;//标题
    private GridView gridView;
    private IconAdapter adapter;
    private String[] names = {"厨房", "卧室", "浴室", "卫生间", "餐厅", "客厅", "办公", "会议", "商店", "书房", "泳池", "KTV", "讲座", "聚餐", "节日", "生日", "工厂", "机场","小区","学校"};
    /**
     * Drawable ids offered as choices; the grid has one cell per entry, and the stored selection
     * is the id, not its position.
     */
    private int[] icons = {R.mipmap.ic_group_kitchen,
            R.mipmap.ic_group_bedroom,
            R.mipmap.ic_group_bathroom,
            R.mipmap.ic_group_toilet,
            R.mipmap.ic_group_dining,
            R.mipmap.ic_group_living,
            R.mipmap.ic_group_office,
            R.mipmap.ic_group_huiyi,
            R.mipmap.ic_group_shop,
            R.mipmap.ic_group_shufang,
            R.mipmap.ic_group_yongchi,
            R.mipmap.ic_group_ktv,
            R.mipmap.ic_group_jiangzuo,
            R.mipmap.ic_group_jucan,
            R.mipmap.ic_group_jieri,
            R.mipmap.ic_group_birthday,
            R.mipmap.ic_group_factory,
            R.mipmap.ic_group_plane,
            R.mipmap.ic_group_xiaoqu,
            R.mipmap.ic_group_school,
            R.mipmap.irain_aa,
            R.mipmap.irain_bb,
            R.mipmap.irain_cc,
            R.mipmap.irain_dd,
            R.mipmap.irain_ee,
            R.mipmap.irain_ff,
            R.mipmap.irain_eight,
            R.mipmap.irain_four,
            R.mipmap.irain_gg,
            R.mipmap.irain_night,
            R.mipmap.irain_one,
            R.mipmap.irain_seven,
            R.mipmap.irain_six,
            R.mipmap.irain_ten,
            R.mipmap.irain_three,
            R.mipmap.irain_two,
    };
    /**
     * Selected drawable id; 0 means none chosen, which is also the value when the caller passes no
     * extra.
     */
    private int iconRes = 0;//图标资源

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.activity_groupicon);
        //初始化
        inflater = getLayoutInflater();
        // Highlights the caller's current icon on first draw. If that id is not in icons, no cell
        // is highlighted, but Save still returns the id unchanged as long as it is nonzero.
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
        tvTitle.setText(R.string.group_icon);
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
                    Toast.makeText(GroupIconActivity.this, R.string.tips_save_icon, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // Returned under the same "iconRes" key this screen reads on entry.
                    intent.putExtra("iconRes", iconRes);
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
            // Stores the tapped cell's id and rebinds the visible cells so the highlight moves to
            // it.
            iconRes = icons[position];
            adapter.notifyDataSetChanged();
        }
    };

    //适配器
    class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Cell count follows icons, so adding a choice only needs a new entry in that array.
            return icons.length;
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
            // Inflates a row only when none can be recycled, and caches its view lookups in the
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_icon_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ivIcon.setImageResource(icons[position]);
            // Both branches set a background because a recycled view may still show the highlight
            // of the cell it held before.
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
