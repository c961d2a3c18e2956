/*
 * Lets the user pick which lighting function a scene step uses, offering only the functions that
 * the selected devices support. onCreate reads the previous choice from its Intent and ORs a
 * capability mask from the hardware type of every device whose bit is set in
 * SjsyApplication.functionNum. It turns that mask into Controlmode and builds a nine-tile grid
 * whose first Controlmode tiles are clickable. A tap clears EditSceneActivity.sceneData, remembers
 * the tile's icon and label, and starts the matching editor activity. Leaving by the back arrow or
 * the system back key returns RESULT_OK with the remembered icon and label as "iconRes" and
 * "iconResname".
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.wifilight.domain.Function;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shares state through statics: it reads SjsyApplication.functionNum and ledDatas.HardWare and
 * writes EditSceneActivity.sceneData and sceneFlag, so those must be set up before this screen
 * opens.
 */
public class sceneDeviceSelect extends Activity {
    private ImageView ivBack;
    private TextView tvTitle;
    private GridView gridView;
    private FunctionAdapter adapter;

    private final int dPic1=2;
    private final int dPic2=3;
    private final int dPic3=5;
    private final int dPic4=6;
    private final int dPic5=7;
    /**
     * Icon of the chosen function; seeded from the "iconRes" extra (0 when absent), replaced on
     * each tile tap, and sent back to the caller on exit.
     */
    private int iconRes;
    /**
     * Tile layout selector derived in onCreate: 2, 3, 5, 6 or 7, which is also the number of
     * clickable tiles; it stays 0 when no selected device has a hardware type from 1 to 5, leaving
     * the grid empty.
     */
    private int Controlmode=0;

    /**
     * Label paired with iconRes; seeded from the "iconResname" extra, which is null if the caller
     * did not send it.
     */
    private String iconResLogoText;
    /**
     * Only the back arrow is given this listener, and it reports the same result as onBackPressed.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                Intent mIntent = new Intent();
                mIntent.putExtra("iconRes", iconRes);
                mIntent.putExtra("iconResname", iconResLogoText);
                // 设置结果，并进行传送
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        }
    };

    /**
     * Returns whatever selection is current, including the unchanged incoming values if no tile
     * was tapped, so the caller gets RESULT_OK either way.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        mIntent.putExtra("iconRes", iconRes);
        mIntent.putExtra("iconResname", iconResLogoText);
        // 设置结果，并进行传送
        setResult(Activity.RESULT_OK, mIntent);
        finish();
        super.onBackPressed();

    }

    /**
     * Maps a tile position to an editor activity for each Controlmode. The branches must follow
     * the tile order built in onCreate: in mode 6 the list is color, light, DIY, group, DMX,
     * remote, so position 2 opens DIYPickColorActivity. Empty branches match tiles that isEnabled
     * reports as disabled, and the grid does not deliver clicks for disabled positions.
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Wipes the shared scene buffer before each new choice so the editor that opens starts
            // from all-zero data rather than values left by a previously picked function.
            Arrays.fill(EditSceneActivity.sceneData, (byte)0x00);

            Intent intent = null;

            //第一行的图标
            if (position==0){
                // Modes 5, 6 and 7 all put the color tile first; mode 3 starts with color
                // temperature and mode 2 with brightness. PickColorActivity gets "type" 2, the
                // only editor here that receives an extra.
                if (Controlmode==7||Controlmode==6 ||Controlmode==5) {
                    intent = new Intent(sceneDeviceSelect.this, PickColorActivity.class);
                    intent.putExtra("type",2);
                    iconRes = R.mipmap.ic_function_color;
                    iconResLogoText=(String) getResources().getText(R.string.irainColir);
                }else if (Controlmode == 3) {
                    intent = new Intent(sceneDeviceSelect.this, ColorTempActivity.class);
                    iconRes = R.mipmap.ic_function_temp;
                    iconResLogoText=(String) getResources().getText(R.string.irainWarn);
                } else if (Controlmode == 2) {
                    intent = new Intent(sceneDeviceSelect.this, LightActivity.class);
                    iconRes = R.mipmap.ic_function_light;
                    iconResLogoText=(String) getResources().getText(R.string.irainLight);
                }
                // The editor is started with startActivity, not for a result, so this screen keeps
                // only the icon and label set above.
                startActivity(intent);
                //第二行的图标
            }else if (position==1){
                // Second tile: temperature in mode 7, brightness in modes 6 and 3, DIY color in
                // mode 5, DMX in mode 2.
                if (Controlmode ==7){
                    intent = new Intent(sceneDeviceSelect.this, ColorTempActivity.class);
                    iconRes = R.mipmap.ic_function_temp;
                    iconResLogoText=(String) getResources().getText(R.string.irainWarn);
                }else if (Controlmode ==6){
                    intent = new Intent(sceneDeviceSelect.this, LightActivity.class);
                    iconRes = R.mipmap.ic_function_light;
                    iconResLogoText=(String) getResources().getText(R.string.irainLight);
                }else if (Controlmode ==5){
                    intent = new Intent(sceneDeviceSelect.this, DIYPickColorActivity.class);
                    iconRes = R.mipmap.ic_function_diycolor;
                    iconResLogoText=(String) getResources().getText(R.string.iraindiycolor);
                }else if (Controlmode==3 ){
                    intent = new Intent(sceneDeviceSelect.this, LightActivity.class);
                    iconRes = R.mipmap.ic_function_light;
                    iconResLogoText=(String) getResources().getText(R.string.irainLight);
                }else if (Controlmode==2){
                    intent = new Intent(sceneDeviceSelect.this, DMXActivity.class);
                    iconRes = R.mipmap.ic_function_dmx;
                    iconResLogoText=(String) getResources().getText(R.string.iraindmx);
                }
                startActivity(intent);
                //第三行的图标
            }else if (position==2){
                // Third tile; mode 2 has only two clickable tiles, so its branch stays empty.
                if (Controlmode ==7){
                    intent = new Intent(sceneDeviceSelect.this, LightActivity.class);
                    iconRes = R.mipmap.ic_function_light;
                    iconResLogoText=(String) getResources().getText(R.string.irainLight);
                }else if (Controlmode ==6){
                    intent = new Intent(sceneDeviceSelect.this, DIYPickColorActivity.class);
                    iconRes = R.mipmap.ic_function_diycolor;
                    iconResLogoText=(String) getResources().getText(R.string.iraindiycolor);
                }else if (Controlmode ==5){
                    intent = new Intent(sceneDeviceSelect.this, GroupFunctionActivity.class);
                    iconRes = R.mipmap.ic_function_group;
                    iconResLogoText=(String) getResources().getText(R.string.irainfun);
                }else if (Controlmode==3 ){
                    intent = new Intent(sceneDeviceSelect.this, DMXActivity.class);
                    iconRes = R.mipmap.ic_function_dmx;
                    iconResLogoText=(String) getResources().getText(R.string.iraindmx);
                }else if (Controlmode==2){

                }
                startActivity(intent);
                //第四行的图标
            }else if (position==3){
                // Fourth tile; modes 2 and 3 have fewer clickable tiles and never reach it.
                if (Controlmode ==7){
                    intent = new Intent(sceneDeviceSelect.this, DIYPickColorActivity.class);
                    iconRes = R.mipmap.ic_function_diycolor;
                    iconResLogoText=(String) getResources().getText(R.string.iraindiycolor);
                }else if (Controlmode ==6){
                    intent = new Intent(sceneDeviceSelect.this, GroupFunctionActivity.class);
                    iconRes = R.mipmap.ic_function_group;
                    iconResLogoText=(String) getResources().getText(R.string.irainfun);
                }else if (Controlmode ==5){
                    intent = new Intent(sceneDeviceSelect.this, DMXActivity.class);
                    iconRes = R.mipmap.ic_function_dmx;
                    iconResLogoText=(String) getResources().getText(R.string.iraindmx);
                }else if (Controlmode==3 ){


                }else if (Controlmode==2){

                }
                startActivity(intent);
                //第五行的图标
            }else if (position==4) {
                // Fifth tile: group in mode 7, DMX in mode 6, and remote control in mode 5, the
                // last clickable tile there.
                if (Controlmode == 7) {
                    intent = new Intent(sceneDeviceSelect.this, GroupFunctionActivity.class);
                    iconRes = R.mipmap.ic_function_group;
                    iconResLogoText = (String) getResources().getText(R.string.irainfun);
                } else if (Controlmode == 6) {
                    intent = new Intent(sceneDeviceSelect.this, DMXActivity.class);
                    iconRes = R.mipmap.ic_function_dmx;
                    iconResLogoText = (String) getResources().getText(R.string.iraindmx);
                } else if (Controlmode == 5) {
                    intent = new Intent(sceneDeviceSelect.this, ControllerActivity.class);
                    iconRes = R.mipmap.ic_function_remote_control;
                    iconResLogoText = (String) getResources().getText(R.string.irainctl);
                } else if (Controlmode == 3) {

                } else if (Controlmode == 2) {

                }
                startActivity(intent);
                //第六行的图标
            }else if (position==5){
                // Sixth tile, reached only in modes 6 and 7; remote control ends the mode 6 list.
                if (Controlmode ==7){
                    intent = new Intent(sceneDeviceSelect.this, DMXActivity.class);
                    iconRes = R.mipmap.ic_function_dmx;
                    iconResLogoText=(String) getResources().getText(R.string.iraindmx);
                }else if (Controlmode ==6){
                    intent = new Intent(sceneDeviceSelect.this, ControllerActivity.class);
                    iconRes = R.mipmap.ic_function_remote_control;
                    iconResLogoText=(String) getResources().getText(R.string.irainctl);
                }else if (Controlmode ==5){

                }else if (Controlmode==3 ){

                }else if (Controlmode==2){

                }
                startActivity(intent);
                //第七行的图标
            }else if (position==6){
                // Seventh tile, clickable only in mode 7, where remote control is last.
                if (Controlmode ==7){
                    intent = new Intent(sceneDeviceSelect.this, ControllerActivity.class);
                    iconRes = R.mipmap.ic_function_remote_control;
                    iconResLogoText=(String) getResources().getText(R.string.irainctl);
                }else if (Controlmode ==6){

                }else if (Controlmode ==5){

                }else if (Controlmode==3 ){

                }else if (Controlmode==2){

                }
                startActivity(intent);
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws;
        // dropping the title leaves only the layout's own header with tv_title and the back arrow.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_function);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        ivBack.setImageResource(R.mipmap.back);
        ivBack.setOnClickListener(onclicklistener);

        gridView = (GridView) findViewById(R.id.grid);

        tvTitle.setText(R.string.fun);

        //获取接收intent对象
        Intent intent=getIntent();
        //接收Intent的数据
        iconRes=intent.getIntExtra("iconRes",0);
        // Seeding the selection from the caller means pressing back without tapping a tile hands
        // the same icon and label straight back.
        iconResLogoText=getIntent().getStringExtra("iconResname");

        //根据功能定制界面
        Log.d("debug", "SjsyApplication.functionNum Group FunctionFragment = " + Conversion.BytetohexString(SjsyApplication.functionNum, SjsyApplication.functionNum.length));
        // Capability bits ORed over every selected device: bit 0 comes from types 1, 2, 4 and 5,
        // bit 1 from types 2 and 5, and bits 2 to 4 together from types 3, 4 and 5.
        int modeFLag = 0;
        //遍历设备
        for (int i = 0; i < 8; i++) {
            // functionNum is read as 8 bytes giving 64 selection bits; bit j of byte i selects
            // device i*8+j, so HardWare needs at least 64 entries. The & 0xff turns the signed
            // byte into 0 to 255.
            int h = SjsyApplication.functionNum[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                // Example: byte 0 equal to 0x05 sets bits 0 and 2, selecting devices 0 and 2.
                int mask = 1 << j;
                if ((h & mask) == mask) {
                    // Hardware types outside 1 to 5 add nothing to the mask.
                    switch (SjsyApplication.ledDatas.HardWare[i * 8 + j]) {
                        case 1:
                            modeFLag = modeFLag | 1;
                            break;
                        case 2:
                            modeFLag = modeFLag | (1 << 0) | (1 << 1);
                            break;
                        case 3:
                            modeFLag = modeFLag | (1 << 2) | (1 << 3) | (1 << 4);
                            break;
                        case 4:
                            modeFLag = modeFLag | (1 << 0) | (1 << 2) | (1 << 3) | (1 << 4);
                            break;
                        case 5:
                            modeFLag = modeFLag | (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Bits 2 to 4 always arrive together and bit 1 only with bit 0, so any mix of types 1 to 5
        // ends as exactly one of the five masks tested here. Example: a type 2 device plus a type
        // 3 device gives 0b00011 | 0b11100 = 0b11111, so Controlmode becomes 7; types 1 and 3 give
        // 0b11101 and mode 6.
        if (modeFLag == (1 << 0)) {
            Controlmode = 2;
        }
        if (modeFLag == ((1 << 0) | (1 << 1))) {
            Controlmode = 3;//冷暖
        }
        if (modeFLag == ((1 << 2) | (1 << 3) | (1 << 4))) {
            Controlmode = 5;//DIY
        }
        if (modeFLag == ((1 << 0) | (1 << 2) | (1 << 3) | (1 << 4))) {
            Controlmode = 6;//单色+DIY
        }
        if (modeFLag == ((1 << 0) | (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4))) {
            Controlmode = 7;//单色+冷暖+DIY
        }

        // Each branch below fills ten-entry icon and label arrays ordered so that the first
        // Controlmode entries are the supported functions; the rest are placeholders or
        // unsupported functions that are shown hidden or as the more tile.
        ArrayList<Function> list = new ArrayList<Function>();
        if (Controlmode == 7) {
            int[] iconRes = {
                    R.mipmap.ic_function_color,
                    R.mipmap.ic_function_temp,
                    R.mipmap.ic_function_light,
                    R.mipmap.ic_function_diycolor,
                    R.mipmap.ic_function_group,
                    R.mipmap.ic_function_dmx,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,

            };
            String[] iconResname = {
                    (String) getResources().getText(R.string.irainColir),
                    (String) getResources().getText(R.string.irainWarn),
                    (String) getResources().getText(R.string.irainLight),
                    (String) getResources().getText(R.string.iraindiycolor),
                    (String) getResources().getText(R.string.irainfun),
                    (String) getResources().getText(R.string.iraindmx),
                    (String) getResources().getText(R.string.irainctl),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
            };

            // The bound i <= length - 2 drops the last array entry, so every mode yields nine
            // tiles with ids 0 to 8, and the tenth entry of each array is never shown.
            for (int i = 0; i <= iconRes.length - 2; i++) {
                Function function = new Function();
                function.id = i;
                function.iconRes = iconRes[i];
                function.name = iconResname[i];

                list.add(function);
            }
        } else if (Controlmode == 6) {     //((1 << 0) | (1 << 2) | (1 << 3) | (1 << 4))

            // Mode 6 lacks color temperature, so that entry sits in the last slot, which the loop
            // drops; tile 6 becomes the more tile.
            int[] iconRes = {
                    R.mipmap.ic_function_color,
                    R.mipmap.ic_function_light,
                    R.mipmap.ic_function_diycolor,
                    R.mipmap.ic_function_group,
                    R.mipmap.ic_function_dmx,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_temp,
            };
            String[] iconResname = {
                    (String) getResources().getText(R.string.irainColir),
                    (String) getResources().getText(R.string.irainLight),
                    (String) getResources().getText(R.string.iraindiycolor),
                    (String) getResources().getText(R.string.irainfun),
                    (String) getResources().getText(R.string.iraindmx),
                    (String) getResources().getText(R.string.irainctl),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainWarn),
            };

            for (int i = 0; i <= iconRes.length - 2; i++) {
                Function function = new Function();
                function.id = i;
                function.iconRes = iconRes[i];
                function.name = iconResname[i];

                list.add(function);
            }
        } else if (Controlmode == 5) {//((1 << 2) | (1 << 3) | (1 << 4))
            // Mode 5 keeps color first and moves temperature and brightness past the clickable
            // range to slots 7 and 8, where they are built but hidden.
            int[] iconRes = {
                    R.mipmap.ic_function_color,
                    R.mipmap.ic_function_diycolor,
                    R.mipmap.ic_function_group,
                    R.mipmap.ic_function_dmx,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_temp,
                    R.mipmap.ic_function_light,
                    R.mipmap.ic_function_remote_control,

            };
            String[] iconResname = {
                    (String) getResources().getText(R.string.irainColir),
                    (String) getResources().getText(R.string.iraindiycolor),
                    (String) getResources().getText(R.string.irainfun),
                    (String) getResources().getText(R.string.iraindmx),
                    (String) getResources().getText(R.string.irainctl),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainWarn),
                    (String) getResources().getText(R.string.irainLight),
                    (String) getResources().getText(R.string.irainzw),
            };

            for (int i = 0; i <= iconRes.length - 2; i++) {
                Function function = new Function();
                function.id = i;
                function.iconRes = iconRes[i];
                function.name = iconResname[i];

                list.add(function);
            }
        } else if (Controlmode == 3) {//((1 << 0) | (1 << 1))
            // Mode 3 offers temperature, brightness and DMX; color, DIY color and group sit at
            // slots 6 to 8, hidden, and slot 3 becomes the more tile.
            int[] iconRes = {
                    R.mipmap.ic_function_temp,
                    R.mipmap.ic_function_light,
                    R.mipmap.ic_function_dmx,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_color,
                    R.mipmap.ic_function_diycolor,
                    R.mipmap.ic_function_group,
                    R.mipmap.ic_function_remote_control,

            };
            String[] iconResname = {
                    (String) getResources().getText(R.string.irainWarn),
                    (String) getResources().getText(R.string.irainLight),
                    (String) getResources().getText(R.string.iraindmx),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainColir),
                    (String) getResources().getText(R.string.iraindiycolor),
                    (String) getResources().getText(R.string.irainfun),
                    (String) getResources().getText(R.string.irainctl),
            };

            for (int i = 0; i <= iconRes.length - 2; i++) {
                Function function = new Function();
                function.id = i;
                function.iconRes = iconRes[i];
                function.name = iconResname[i];

                list.add(function);
            }
        } else if (Controlmode == 2) {
            // Mode 2 offers brightness and DMX only; slot 2 becomes the more tile.
            int[] iconRes = {
                    R.mipmap.ic_function_light,
                    R.mipmap.ic_function_dmx,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_remote_control,
                    R.mipmap.ic_function_color,
                    R.mipmap.ic_function_temp,
                    R.mipmap.ic_function_diycolor,
                    R.mipmap.ic_function_group,
                    R.mipmap.ic_function_remote_control,

            };
            String[] iconResname = {
                    (String) getResources().getText(R.string.irainLight),
                    (String) getResources().getText(R.string.iraindmx),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainzw),
                    (String) getResources().getText(R.string.irainColir),
                    (String) getResources().getText(R.string.irainWarn),
                    (String) getResources().getText(R.string.irainctl),
                    (String) getResources().getText(R.string.iraindiycolor),
                    (String) getResources().getText(R.string.irainfun),
            };

            for (int i = 0; i <= iconRes.length - 2; i++) {
                Function function = new Function();
                function.id = i;
                function.iconRes = iconRes[i];
                function.name = iconResname[i];

                list.add(function);
            }
        }
        // With Controlmode still 0 the list is empty and the grid shows nothing.
        adapter = new FunctionAdapter(list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // Raises the shared flag in EditSceneActivity on every creation of this screen, after the
        // grid is ready.
        EditSceneActivity.sceneFlag=true;
    }

    /**
     * Backs the grid with the nine Function tiles; position, not item id, identifies a tile
     * throughout this class.
     */
    class FunctionAdapter extends BaseAdapter {
        private ArrayList<Function> list;

        FunctionAdapter(ArrayList<Function> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Function getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are always 0; the click listener works from position instead.
            return 0;
        }

        /**
         * Returning false makes the grid ask isEnabled for each position instead of treating every
         * tile as clickable.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
        /**
         * Positions 0 to Controlmode - 1 are clickable, e.g. 0 to 4 in mode 5; with Controlmode 0
         * none is.
         */
        @Override
        public boolean isEnabled(int position) {
            if (position <= Controlmode-1) {//设置前几个可以点击
                return true;
            } else {
                return false;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycles grid cells: a new cell is inflated and its views cached in a ViewHolder tag
            // only when no cell is offered for reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_function_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Function function = getItem(position);
            viewHolder.ivIcon.setImageResource(function.iconRes);
            viewHolder.tvName.setText(function.name);
            // Visibility is set on every bind because a recycled cell keeps whatever state its
            // previous position left.
            if (position <= Controlmode-1) {//设置前x个可以点击显示
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.tvMore.setVisibility(View.INVISIBLE);
            } else if (position == Controlmode) {
                viewHolder.content.setVisibility(View.INVISIBLE);
                viewHolder.tvMore.setVisibility(View.VISIBLE);
            } else {
                // Later tiles keep their place in the grid but show nothing.
                viewHolder.content.setVisibility(View.INVISIBLE);
                viewHolder.tvMore.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Replaces the backing list only; the grid picks it up once notifyDataSetChanged is called
         * on this adapter.
         */
        public void setData(ArrayList<Function> list) {
            this.list = list;
        }
        /**
         * Caches the four child views of a cell so getView does not search the layout on each
         * bind.
         */
        class ViewHolder {
            View content;
            ImageView ivIcon;
            TextView tvName;
            TextView tvMore;

            ViewHolder(View view) {
                content = view.findViewById(R.id.content);
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvMore = (TextView) view.findViewById(R.id.tv_more);
            }
        }
    }
}
