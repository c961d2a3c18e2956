/*
 * Shows a popup with a cyclic wheel of 504 zero-padded addresses, "001" to "504". Turning the
 * wheel writes the number to SjsyApplication.dmxaddr and saves its string under "ayx_dmx_addr". It
 * also updates the main address text and fills eight extra text views with that address and the
 * seven after it. The wheel starts at the stored address, converted from 1-based to an index.
 */
package com.welvelix.wifilight.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.view.wheelview.ArrayWheelAdapter;
import com.welvelix.wifilight.view.wheelview.OnWheelChangedListener;
import com.welvelix.wifilight.view.wheelview.WheelAdapter;
import com.welvelix.wifilight.view.wheelview.WheelView;

import java.util.Arrays;

public class PopAddress extends PopupWindow {
    private LayoutInflater inflater;
    private WheelAdapter addressAdapter;
    private WheelView wvAddress;
    private TextView tvAddress;
    private TextView[] tvAdds = new TextView[8];

    private int addrCount = 504;
    private String[] addrs = new String[addrCount];
    private String address;

    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // newValue is a wheel index, so the address is index + 1. For example, index 6 gives
            // "007", and parseInt turns that into 7.
            address = addrs[newValue];
            SjsyApplication.dmxaddr = Integer.parseInt(address);
            Log.d("debug", "SjsyApplication.dmxaddr = " + SjsyApplication.dmxaddr);
            tvAddress.setText(address);
            SjsyApplication.savedmx_key("ayx_dmx_addr", address);
            setAddValue(newValue);
        }
    };

    public PopAddress(Context context, TextView tvAddress,
                      TextView tvAdd0, TextView tvAdd1, TextView tvAdd2, TextView tvAdd3,
                      TextView tvAdd4, TextView tvAdd5, TextView tvAdd6, TextView tvAdd7) {
        inflater = LayoutInflater.from(context);
        this.tvAddress = tvAddress;
        tvAdds[0] = tvAdd0;
        tvAdds[1] = tvAdd1;
        tvAdds[2] = tvAdd2;
        tvAdds[3] = tvAdd3;
        tvAdds[4] = tvAdd4;
        tvAdds[5] = tvAdd5;
        tvAdds[6] = tvAdd6;
        tvAdds[7] = tvAdd7;

        for (int i=1; i<=addrCount; i++) {
            // Index i-1 holds address i, padded to three digits.
            addrs[i-1] = String.format("%03d", i);
        }

        View popView = inflater.inflate(R.layout.pop_select_address, null);

        int popWidth = context.getResources().getDimensionPixelSize(R.dimen.pop_select_addr_width);
        setContentView(popView);
        setWidth(popWidth);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

        wvAddress = (WheelView) popView.findViewById(R.id.address_number);
        addressAdapter = new ArrayWheelAdapter<String>(addrs);
        wvAddress.setAdapter(addressAdapter);
        wvAddress.setVisibleItems(7);
        wvAddress.setCyclic(true);
        wvAddress.addChangingListener(changedListener);

        // dmxaddr is 1-based, so 1 selects index 0.
        wvAddress.setCurrentItem(SjsyApplication.dmxaddr -1);
        // The text and the eight fields are set directly here instead of waiting for a wheel
        // change event.
        address = addrs[wvAddress.getCurrentItem()];
        tvAddress.setText(address);
        setAddValue(wvAddress.getCurrentItem());
    }

    private void setAddValue(int value) {
        for (int i=0; i<tvAdds.length; i++) {
            // Shows the base address plus 0 to 7. These are not wrapped at 504, so index 503
            // ("504") fills in 504 to 511.
            tvAdds[i].setText(String.format("%03d", ((Integer.parseInt(addrs[value])) + i)));
        }
    }

    public void setAddress(String address) {
        // The lookup is an exact string match, so the address must be in the padded form, for
        // example "012" rather than "12".
        int index = Arrays.asList(addrs).indexOf(address);
        wvAddress.setCurrentItem(index);
    }
}
