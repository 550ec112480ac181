/*
 * Shows a guide dialog, opened by DeviceChangeWiFiFragment after a successful Wi-Fi change, whose
 * one visible button opens the system Wi-Fi settings screen.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltetra.cast.R;

import org.cybergarage.upnp.Device;

public class DeviceChangeWiFiGuildFragment extends BaseCastDialogFragment implements View.OnClickListener {

    public Context mContext;

    Device mDevice;

    /**
     * Adds the dialog under its simple class name; commitAllowingStateLoss lets it be added even
     * after the activity has saved its state.
     */
    public static DeviceChangeWiFiGuildFragment start(FragmentActivity activity) {
        DeviceChangeWiFiGuildFragment dialog = new DeviceChangeWiFiGuildFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.add(dialog, DeviceChangeWiFiGuildFragment.class.getSimpleName());
        t.commitAllowingStateLoss();
        return dialog;
    }

    public void setDevice(Device device) {
        this.mDevice = device;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_guide_go_to_wlan;
    }

    @Override
    public void initView(View view) {
        setTitle(mContext.getString(R.string.cast_pair_u_device), R.drawable.cast_ic_back);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        TextView ok = view.findViewById(R.id.btn_ok);
        cancel.setText(R.string.cast_cancel2);
        ok.setText(R.string.cast_go_wlan);
        ok.setOnClickListener(this);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            if (getDialog() != null) {

                getDialog().dismiss();
            }

        } else {
            // Any id other than cancel is the OK button; without an activity no intent can start,
            // so the dialog closes instead.
            if (activity == null) {
                getDialog().dismiss();
            } else {
                // This dialog stays open behind the settings screen.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                activity.startActivity(intent);
            }


        }
    }

    /**
     * Wrap-content lets the body take the height of its content instead of a fixed height.
     */
    @Override
    public int getBodyHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
