/*
 * Holds an in-memory timer (start and end time, seven repeat flags, enable, mac and selected
 * device) and turns its repeat flags into a localized day label.
 */
package com.welvelix.wifilight.domain;

import android.content.Context;
import android.content.res.Resources;

import com.welvelix.wifilight.R;

import java.io.Serializable;
import java.util.Arrays;

public class Clock implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int startHour, startMinute;
    public int endHour, endMinute;
    /**
     * Index i lines up with entry i of the arr_week string array, and getSelectDay reads all
     * seven.
     */
    public boolean[] repeat = new boolean[7];
    public boolean enable;
    public String mac;
    public String selectDevice;
    /**
     * Adds every selected day name followed by a 、 separator, then may replace the whole text with
     * a summary word, based on how many flags are set. For example, with only 0, 2 and 4 set, the
     * text becomes names 0、2、4 and the final 、 is removed.
     */
    public String getSelectDay(Context context){
		StringBuilder sb = new StringBuilder();
		Resources res = context.getResources();
		String[] arrWeek = res.getStringArray(R.array.arr_week);
		int count = 0;
		for (int i=0;i<7;i++) {
			if(repeat[i]){
				count++;
				sb.append(arrWeek[i] + "、");
			}
		}
		if(count == 7){
			sb.delete(0, sb.length());
			sb.append(res.getString(R.string.everyday));
		}else{
			// Five days with both 5 and 6 clear means indices 0 to 4, so the text is replaced by
			// the workday string.
			if(count == 5 && repeat[5] == false && repeat[6] == false){
				sb.delete(0, sb.length());
				sb.append(res.getString(R.string.workday));
			}else if(count == 2 && repeat[5] == true && repeat[6] == true){
				sb.delete(0, sb.length());
				sb.append(res.getString(R.string.weekend));
			}else if(count > 0){
				// Removes only the last separator, the one left after the final day name.
				int index = sb.lastIndexOf("、");
				if(index != -1){
					sb.deleteCharAt(index);
				}
			}else{
				sb.delete(0, sb.length());
				sb.append(res.getString(R.string.only_once));
			}
		}
		return sb.toString();
    }
    @Override
    public String toString() {
    	String sout="id:"+id+",sh:"+startHour+",sm:"+startMinute+",eh:"+endHour+",em:"+endMinute+",repeat:"+Arrays.toString(repeat);
    	return sout;
    }
}
