/*
 * Shows the light groups stored for the currently controlled device in a grid, and keeps
 * SjsyApplication.functionNum equal to the bitwise OR of the 8-byte masks of every group whose
 * groupSelect is 1. onCreateView and onResume load list from deviceService, and RaingetData
 * recomputes the mask from the store after any change to a group. Each cell has on and off buttons
 * that pass the group's mask to SjsyApplication, a select icon that saves a toggled groupSelect,
 * and an icon long press that opens CreateGroupActivity for editing. onActivityResult applies the
 * returned edit or delete, using the editPos recorded by that long press, and then updates the
 * add-group control through HomeFragment.
 */
package com.welvelix.wifilight.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.CreateGroupActivity;
import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.database.wifiGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupFragment extends Fragment
{
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Request code for the long-press edit launch; onActivityResult acts only on results carrying
     * this code.
     */
    private static final int REQ_CODE_EDIT = 2;

    private LayoutInflater inflater;

    private GridView gridView;
    private GroupAdapter adapter;
    /**
     * Rows shown by GroupAdapter. onCreateView and onResume replace it with a fresh load, and the
     * delete paths remove rows in place; RaingetData never touches it.
     */
    ArrayList<wifiGroup> list = new ArrayList<>();
    /**
     * Index of the group last long-pressed, or -1 before any. The "del" result removes
     * list.get(editPos), so it must still point at the same row when the result arrives.
     */
    public int editPos = -1;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        inflater = layoutInflater;
        View view = inflater.inflate(R.layout.fragment_group, null);

        SjsyApplication.modifyMode("2","deviceMode");
        gridView = (GridView) view.findViewById(R.id.grid);

        // The list stays empty unless a device is being controlled.
        list.clear();
        if(SjsyApplication.DeviceControl != null){
            list = SjsyApplication.deviceService.wifigroup_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
        }
        if(list.size()>0){
            // GroupCout takes the id of the last group in the list, not the number of groups:
            // groups with ids 3, 5 and 9 give 9. With no groups it is reset to 0.
            SjsyApplication.GroupCout = list.get(list.size()-1).id;
            // The mask is cleared before OR-ing, so bits from groups that are no longer selected
            // are dropped.
            Arrays.fill(SjsyApplication.functionNum, (byte)0);
            for(int i = 0; i < list.size(); i++){
                Log.d("debug", "Integer.parseInt(list.get(ii).groupSelect) = " + Integer.parseInt(list.get(i).groupSelect));
                // Integer.parseInt throws NumberFormatException if groupSelect is not a decimal
                // integer; the same parse is done in RaingetData and getView.
                if(Integer.parseInt(list.get(i).groupSelect) == 1){
                    byte[] nums = new byte[8];
                    Conversion.hexStringtoByte(list.get(i).groupnum,nums);
                    // Only the first 8 bytes are merged. If one selected group decodes to a first
                    // byte of 0x03 and another to 0x05, functionNum[0] becomes 0x07.
                    for(int iii = 0;iii<8;iii++) {
                        SjsyApplication.functionNum[iii] |= nums[iii];
                    }
                }
            }
        }else{
            SjsyApplication.GroupCout = 0;
        }

        adapter = new GroupAdapter();
        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; other results go straight to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            wifiGroup yjGroup = (wifiGroup) data.getSerializableExtra("wifigroup");
            String status = data.getStringExtra("status");
            if (yjGroup != null) {
                Log.d("debug","wifi group = "+yjGroup.toString());
                Log.d("debug","status = "+status);
            }

            // Status "del" deletes the group at editPos; any other status saves the returned group
            // as edited.
            if (requestCode == REQ_CODE_EDIT) {
                Log.d("debug","wifi group edit = "+yjGroup.groupname);
                if ("del".equals(status)) {
                    // The store is deleted by the mac of the list row. The row is then removed,
                    // the mask is rebuilt from the store, and the grid is redrawn.
                    SjsyApplication.deviceService.wifigroup_delDevice(list.get(editPos).mac);
                    list.remove(editPos);
                    RaingetData();
                    adapter.notifyDataSetChanged();
                    byte[] Nums = new byte[8];
                    Conversion.hexStringtoByte(yjGroup.groupnum,Nums);
                    // Command 12 follows a delete and command 13 follows an edit. Both pass
                    // ledDatas.name and the returned group's decoded mask.
                    SjsyApplication.wifiGroupLED((byte)12,SjsyApplication.ledDatas.name,Nums);
                } else {
                    SjsyApplication.deviceService.wifigroup_edit(yjGroup);
                    adapter.notifyDataSetChanged();
                    byte[] Nums = new byte[8];
                    Conversion.hexStringtoByte(yjGroup.groupnum,Nums);
                    // The mask is rebuilt after wifigroup_edit so that a changed groupSelect is
                    // counted. The in-memory list is not updated here; onResume reloads it from
                    // the store.
                    RaingetData();
                    SjsyApplication.wifiGroupLED((byte)13,SjsyApplication.ledDatas.name,Nums);
                }

                if(HomeFragment.GroupData()){
                    HomeFragment.hideAddGroup(true);
                }else{
                    HomeFragment.hideAddGroup(false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

        // The list is reloaded on every resume, and the notifyDataSetChanged at the end of the
        // method redraws the grid from it.
        if(SjsyApplication.DeviceControl != null){
            list = SjsyApplication.deviceService.wifigroup_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
        }else{
            list.clear();
        }

        // With fewer than two lights, hideAddGroup(true) is called whatever GroupData returns.
        if(SjsyApplication.getLED_NUM() >= 2){
            if(HomeFragment.GroupData()){
                HomeFragment.hideAddGroup(true);
            }else{
                HomeFragment.hideAddGroup(false);
            }
        }else{
            HomeFragment.hideAddGroup(true);
        }

        // A toast asks the user to pick a device when getLED_NUM for the current ledDatas.name
        // returns 0.
        if(SjsyApplication.getLED_NUM(SjsyApplication.ledDatas.name) == 0){
            Toast.makeText(getActivity(), R.string.irainSelectDevice, Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * This rebuilds functionNum from the stored groups without touching list or GroupCout. When no
     * groups are returned, functionNum is left empty.
     */
    void RaingetData(){
        ArrayList<wifiGroup> listRain = new ArrayList<>();
        if(SjsyApplication.DeviceControl != null){
            // Reading from the store rather than from list means deletes and edits that were just
            // saved are already reflected.
            listRain = SjsyApplication.deviceService.wifigroup_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
        }
        Arrays.fill(SjsyApplication.functionNum, (byte)0);
        if(listRain.size()>0){
            for(int iii = 0; iii < listRain.size(); iii++){
                Log.d("debug", "Integer.parseInt(list.get(ii).groupSelect) = " + Integer.parseInt(listRain.get(iii).groupSelect));
                if(Integer.parseInt(listRain.get(iii).groupSelect) == 1){
                    byte[] nums = new byte[8];
                    Conversion.hexStringtoByte(listRain.get(iii).groupnum,nums);
                    for(int iiii = 0;iiii<8;iiii++) {
                        SjsyApplication.functionNum[iiii] |= nums[iiii];
                    }
                }
            }
            // The mask is logged only when at least one group was loaded.
            Log.d("debug", "SjsyApplication.functionNum Group = " + Conversion.BytetohexString(SjsyApplication.functionNum,SjsyApplication.functionNum.length));
        }
    }

    /**
     * Renders list into the grid. Every listener set in getView captures position, so it acts on
     * whatever row sits at that index when it fires.
     */
    class GroupAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public wifiGroup getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every item reports id 0, so items have no stable ids.
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // The last two positions are always disabled. With 5 groups, positions 3 and 4 are
            // disabled; with a single group, position 0 equals getCount()-1 and is disabled too.
            if (position == getCount() - 1 || position == getCount() - 2) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Views are recycled: a new cell is inflated only when none is supplied, and its
            // ViewHolder is stored in the view's tag for reuse.
            if (convertView == null)
            {
                    convertView = inflater.inflate(R.layout.list_group_item, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            final wifiGroup item = getItem(position);
            // A groupicon of 0 selects the kitchen image. Any other value is used directly as a
            // drawable resource id, so the stored number must be a valid resource in this build.
            if (Integer.parseInt(item.groupicon) == 0)
            {
                holder.ivIcon.setImageResource(R.mipmap.ic_group_kitchen);
            }
            else
            {
                holder.ivIcon.setImageResource(Integer.parseInt(item.groupicon));
            }
            holder.tvName.setText(item.groupname);
            holder.cbPower.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("debug", "onclik +postion =" + position);

                    byte[] nums = new byte[8];
                    Conversion.hexStringtoByte(list.get(position).groupnum,nums);
                    // If getLED_groupNUM reports 0 for the group's mask, tapping on deletes the
                    // group from the store and the list instead of switching it.
                    if(SjsyApplication.getLED_groupNUM(nums) == 0){
                        SjsyApplication.deviceService.wifigroup_delDevice(list.get(position).mac);
                        list.remove(position);
                        RaingetData();
                        adapter.notifyDataSetChanged();
                    }else{
                        SjsyApplication.SingleLed_ON(nums);
                    }
                }
            });
            holder.cbPower_off.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("debug", "onclik +postion =" + position);

                    byte[] nums = new byte[8];
                    Conversion.hexStringtoByte(list.get(position).groupnum,nums);
                    // The off button follows the same rule: a group whose mask gives 0 is deleted
                    // rather than switched off.
                    if(SjsyApplication.getLED_groupNUM(nums) == 0){
                        SjsyApplication.deviceService.wifigroup_delDevice(list.get(position).mac);
                        list.remove(position);
                        RaingetData();
                        adapter.notifyDataSetChanged();
                    }else{
                        SjsyApplication.SingleLed_OFF(nums);
                    }
                }
            });
            holder.ivIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d("debug", "select position = " + position);
                    editPos = position;
                    Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                    intent.putExtra("action", "edir");
                    wifiGroup yjGroup = new wifiGroup();
                    yjGroup = list.get(position);
                    Bundle bundl = new Bundle();
                    bundl.putSerializable("wifigroup", yjGroup);
                    intent.putExtras(bundl);
                    startActivityForResult(intent, REQ_CODE_EDIT);
                    return true;
                }
            });

            Log.d("debug","rain Integer.parseInt(item.groupSelect) = "+Integer.parseInt(item.groupSelect));

            // Only a groupSelect of 1 shows the checked image; every other value shows the
            // unchecked image.
            if(Integer.parseInt(item.groupSelect) == 1){
                holder.SelectIcon.setImageResource(R.mipmap.cb_device_check_checked);
            }else{
                holder.SelectIcon.setImageResource(R.mipmap.cb_device_check_nor);
            }
            holder.SelectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("debug","item.groupSelect = "+item.groupSelect);
                    // The toggle turns -1 into 1 and any other value, 1 or 0 included, into -1. A
                    // group stored with 0 therefore needs two taps to become selected. The list
                    // item is changed in place and then saved, the mask is rebuilt, and the grid
                    // is redrawn.
                    if(Integer.parseInt(item.groupSelect) == -1){
                        item.groupSelect = "1";
                    }else{
                        item.groupSelect = "-1";
                    }
                    SjsyApplication.deviceService.wifigroup_edit(item);
                    RaingetData();
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Caches the two power buttons, the name, the group icon and the select icon of one cell.
         */
        class ViewHolder
        {
            Button cbPower,cbPower_off;
            TextView tvName;
            ImageView ivIcon,SelectIcon;

            ViewHolder(View v)
            {
                cbPower = (Button) v.findViewById(R.id.cb_power);
                cbPower_off = (Button) v.findViewById(R.id.cb_power_off);
                ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
                tvName = (TextView) v.findViewById(R.id.tv_name);
                SelectIcon = (ImageView) v.findViewById(R.id.cb_select);
            }
        }

    }

    /**
     * Logs the clicked position and does nothing more.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Log.d("debug", "select position = " + position);

        }

    }

}
