/*
 * Drives a group-function control screen. A radio group chooses one of three icon sets together
 * with a command byte. Tapping a grid icon or one of five step keys passes a nine-byte payload and
 * that command to SjsyApplication.SingleLedColor. The listeners share cmd and buttonid, so any
 * press uses whichever tab was chosen last. onCreate builds three twelve-entry lists, each holding
 * six static icons followed by six dynamic ones, and shows the light list with cmd 0x70 until
 * another tab is checked. Grid positions map to ids 1 to 12, and the keys map to ids 13 to 17.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupFunctionActivity extends Activity {
    private static final String TAG = "GroupFunctionActivity";
    private ImageView ivBack;
    /**
     * Five step buttons; each sends a fixed id, and only the last one pressed shows its selected
     * background.
     */
    private Button key1,key2,key3,key4,key5;
    private RadioGroup rbType;
    private RadioButton rb_light, rb_temp, rb_color;
    private GridView gridJT;
    private LayoutInflater inflater;//布局
    private GroupFunAdapter sAdapter;
    private ArrayList<GridItem> lightStatic = new ArrayList<>();
    private ArrayList<GridItem> lightDynamic = new ArrayList<>();
    private ArrayList<GridItem> tempStatic = new ArrayList<>();
    private ArrayList<GridItem> tempDynamic = new ArrayList<>();
    private ArrayList<GridItem> colorStatic = new ArrayList<>();
    private ArrayList<GridItem> colorDynamic = new ArrayList<>();

    /**
     * Icon and label tables come in groups of six; the fill loops index every icon table up to
     * lightSIcons.length, so each table must hold at least that many entries.
     */
    private int[] lightSIcons = {R.mipmap.light_haitan, R.mipmap.light_huanghun, R.mipmap.light_shatan, R.mipmap.light_richu,
            R.mipmap.light_qingchen, R.mipmap.light_qingshui};
    private int[] lightSNames = {R.string.haitan, R.string.huanghun, R.string.shatan, R.string.richu,
            R.string.qingchen, R.string.qingshui};
    private int[] lightDIcons = {R.mipmap.light_haidi, R.mipmap.light_sudu, R.mipmap.light_xingkong, R.mipmap.light_shandian,
            R.mipmap.light_huaxue, R.mipmap.light_hehua};
    private int[] lightDNames = {R.string.haidi, R.string.sudu, R.string.xingkong, R.string.shandian,
            R.string.huaxue, R.string.hehua};
    private int[] tempSIcons = {R.mipmap.temp_huaduo, R.mipmap.temp_huanghun1, R.mipmap.temp_benpao,
            R.mipmap.temp_shamo, R.mipmap.temp_jiguang, R.mipmap.temp_shatan};

    private int[] tempSNames = {R.string.huaduo, R.string.huanghun, R.string.benpao, R.string.shamo,
            R.string.jiguang, R.string.shatan};
    private int[] tempDIcons = {R.mipmap.temp_yangguang, R.mipmap.temp_sudu, R.mipmap.temp_qingshui,
            R.mipmap.temp_tiaoyue, R.mipmap.temp_yekong, R.mipmap.temp_huanghun2};
    private int[] tempDNames = {R.string.yangguang, R.string.sudu, R.string.qingshui, R.string.tiaoyue,
            R.string.yekong, R.string.huanghun};
    private int[] colorSIcons = {R.mipmap.color_saishi, R.mipmap.color_hailang, R.mipmap.color_caiyun,
            R.mipmap.color_xiyang, R.mipmap.color_xueshan, R.mipmap.color_yehua};
    private int[] colorSNames = {R.string.saishi, R.string.hailang, R.string.caiyun, R.string.xiyang,
            R.string.xueshan, R.string.yehua};
    private int[] colorDIcons = {R.mipmap.color_feiniao, R.mipmap.color_huaduo, R.mipmap.color_canlan,
            R.mipmap.color_fenglang, R.mipmap.color_gechang, R.mipmap.color_shandi};
    private int[] colorDNames = {R.string.feiniao, R.string.huaduo, R.string.canlan, R.string.fenglang,
            R.string.gechang, R.string.shandi};
    /**
     * Command byte sent with every press; onCreate sets it to 0x70 before any press can happen,
     * and the tab listener later sets 0x70, 0x71 or 0x72.
     */
    private byte cmd = 0x00;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题设置
        setContentView(R.layout.activity_group_function);
        key1 = (Button) findViewById(R.id.rb1);
        key2 = (Button) findViewById(R.id.rb2);
        key3 = (Button) findViewById(R.id.rb3);
        key4 = (Button) findViewById(R.id.rb4);
        key5 = (Button) findViewById(R.id.rb5);
        key1.setOnClickListener(clickListener);
        key2.setOnClickListener(clickListener);
        key3.setOnClickListener(clickListener);
        key4.setOnClickListener(clickListener);
        key5.setOnClickListener(clickListener);
        inflater = getLayoutInflater();
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rbType = (RadioGroup) findViewById(R.id.rg_type);
        gridJT = (GridView) findViewById(R.id.grid_jingtai);
        rb_light = (RadioButton) findViewById(R.id.rb_light);
        rb_temp = (RadioButton) findViewById(R.id.rb_color_temp);
        rb_color = (RadioButton) findViewById(R.id.rb_color);

        //基本控件设置
        ivBack.setOnClickListener(clickListener);
        rbType.setOnCheckedChangeListener(onCheckedChangeListener);

        ivBack.setImageResource(R.mipmap.back);//设置返回图片
        int i = 0;

        //数据填充
        for (; i < lightSIcons.length; i++) {
            GridItem itemL = new GridItem();
            itemL.iconRes = lightSIcons[i];
            lightStatic.add(itemL);
            GridItem itemT = new GridItem();
            itemT.iconRes = tempSIcons[i];
            tempStatic.add(itemT);
            GridItem itemC = new GridItem();
            itemC.iconRes = colorSIcons[i];
            colorStatic.add(itemC);
        }
        i = 0;
        // Appends the six dynamic icons of each category to the same lists, at positions 6 to 11,
        // so one grid shows both kinds.
        for (; i < lightSIcons.length; i++) {
            GridItem itemL = new GridItem();
            itemL.iconRes = lightDIcons[i];
            lightStatic.add(itemL);
            GridItem itemT = new GridItem();
            itemT.iconRes = tempDIcons[i];
            tempStatic.add(itemT);
            GridItem itemC = new GridItem();
            itemC.iconRes = colorDIcons[i];
            colorStatic.add(itemC);
        }

        // cmd must agree with the list on screen, so both are set together here and again in the
        // tab listener.
        cmd = 0x70;//调光
        // The constructor copies lightStatic into the adapter's own list, while a later setData
        // swaps in the category list object itself.
        sAdapter = new GroupFunAdapter(lightStatic);
        gridJT.setAdapter(sAdapter);
        gridJT.setOnItemClickListener((parent, view, position, id) -> {
            Log.d("debug","gridJT positon ="+position);
            // Ids are 1-based grid positions, so the 12 cells give ids 1 to 12, which never
            // collide with the step keys' 13 to 17. Example: the fourth cell on the colour tab
            // gives position 3, buttonid 4, and a call with cmd 0x72.
            buttonid = position + 1;
            Log.d("debug","gridJT buttonid ="+buttonid);
            // The id sits at index 6 of the nine-byte payload, and every other byte is 0; values
            // up to 17 fit in a signed byte unchanged.
            byte[] data = {0, 0, 0, 0, 0, 0, (byte) buttonid, 0, 0};
            SjsyApplication.SingleLedColor(cmd, (byte) (0x00), SjsyApplication.functionNum, data);
        });
    }

    /**
     * Last id sent, written by both the grid and the step keys.
     */
    private int buttonid ;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This check is not exclusive with the key check below, but the back view never equals
            // a key, so only one branch acts.
            if (v == ivBack) {
                finish();
            }

            if (v == key1||v == key2||v == key3||v == key4||v == key5){

                // Resetting all five keys to their normal image before marking the pressed one
                // keeps exactly one key highlighted.
                key1.setBackgroundResource(R.mipmap.rb_jieduan1_nor);
                key2.setBackgroundResource(R.mipmap.rb_jieduan2_nor);
                key3.setBackgroundResource(R.mipmap.rb_jieduan3_nor);
                key4.setBackgroundResource(R.mipmap.rb_jieduan4_nor);
                key5.setBackgroundResource(R.mipmap.rb_jieduan5_nor);

                if (v == key1){
                    buttonid = 13;
                    key1.setBackgroundResource(R.mipmap.rb_jieduan1_select);
                }if (v == key2) {
                    buttonid = 14;
                    key2.setBackgroundResource(R.mipmap.rb_jieduan2_select);
                }if (v == key3) {
                    // Keys 3 and 4 send 16 and 15, so the ids do not follow key order.
                    buttonid = 16;
                    key3.setBackgroundResource(R.mipmap.rb_jieduan3_select);
                }if (v == key4) {
                    buttonid = 15;
                    key4.setBackgroundResource(R.mipmap.rb_jieduan4_select);
                }if (v == key5) {
                    buttonid = 17;
                    key5.setBackgroundResource(R.mipmap.rb_jieduan5_select);
                }

                // Same payload layout as a grid tap, sent with the current tab's cmd.
                byte[] data = {0, 0, 0, 0, 0, 0, (byte) buttonid, 0, 0};
                SjsyApplication.SingleLedColor(cmd, (byte) (0x00), SjsyApplication.functionNum, data);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each tab swaps the grid data and the command byte together; an unmatched id changes
            // neither.
            if (checkedId == R.id.rb_light) {//静态调光
                sAdapter.setData(lightStatic);
                Log.d("debug","rain 调光");
                cmd = (byte) 0x70;
            }else if (checkedId == R.id.rb_color_temp) {
                sAdapter.setData(tempStatic);//静态色温
                Log.d("debug","rain 色温");
                cmd = (byte) 0x71;
            }else if (checkedId == R.id.rb_color) {//静态颜色
                sAdapter.setData(colorStatic);
                Log.d("debug","rain 颜色");
                cmd = (byte) 0x72;
            }
        }
    };

    class GridItem {
        public int iconRes;
        public String name;
    }

    //适配器
    class GroupFunAdapter extends BaseAdapter {
        /**
         * Backing list; after setData it is the activity's own category list, so changes made
         * through the adapter also change that list.
         */
        private ArrayList<GridItem> list = new ArrayList<>();

        GroupFunAdapter() {

        }

        GroupFunAdapter(ArrayList<GridItem> list) {
            if (list != null) {
                this.list.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public GridItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_groupfun_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The holder binds only the icon view; the name field of GridItem is not read here.
            GridItem item = getItem(position);

            holder.ivIcon.setImageResource(item.iconRes);
            return convertView;
        }

        public void addItem(GridItem item) {
            list.add(item);
            notifyDataSetChanged();
        }

        public void setData(ArrayList<GridItem> list) {
            // Replaces the reference rather than copying, then redraws the grid with the new
            // category.
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView tvName;

            ViewHolder(View view) {
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            }
        }
    }
}
