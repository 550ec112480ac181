/*
 * Shows a device dialog on the same layout as the Wi-Fi change screen, titled with the device
 * string, with OK relabeled as disconnect and cancel hidden. Tapping OK opens a confirmation alert
 * hosted by the current activity. Like the other dialogs here, it is added by start under its
 * simple class name and takes its device through setDevice.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seltetra.cast.R;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.remote.RemoteDevice;

import org.cybergarage.upnp.Device;

public class DeviceChangeWiFiListFragment extends BaseCastDialogFragment implements View.OnClickListener {

    public Context mContext;

    Device mDevice;

    TextView ssidTextView;

    /**
     * The commit runs later, so setDevice called on the returned instance lands before initView.
     */
    public static DeviceChangeWiFiListFragment start(FragmentActivity activity) {
        DeviceChangeWiFiListFragment dialog = new DeviceChangeWiFiListFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.add(dialog, DeviceChangeWiFiListFragment.class.getSimpleName());
        t.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Stores the device; nothing in initView reads it.
     */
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
        return R.layout.dialog_device_change_wifi;
    }

    @Override
    public void initView(View view) {

        setTitle(mContext.getString(R.string.cast_device), R.drawable.cast_ic_back);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        TextView ok = view.findViewById(R.id.btn_ok);
        cancel.setText(R.string.cast_cancel2);
        ok.setText(R.string.cast_disconnect2);
        ok.setOnClickListener(this);
        // Cancel is hidden, so OK is the only visible button.
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(this);
    }


    private void setSSID() {

        String ssid = RemoteDevice.getInstance().getDeviceWifiSSID(mDevice);

        if (!TextUtils.isEmpty(ssid)) {
            ssidTextView.setText(ssid);
        } else {
            ssidTextView.setText(R.string.cast_loading);
            if (!ConnectInfoSender.getInstance().isRunning()) {
                ConnectInfoSender.getInstance().startDeviceApWork();
            }
        }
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
            // Any other id is the OK button; without an activity to host the alert, the dialog
            // closes.
            if (activity == null) {
                getDialog().dismiss();
            } else {
                // The alert takes the device string as title and the really-disconnect string as
                // message, with cancel and OK labels in that order.
                CastAlertDialog.startAlert(activity, activity.getString(R.string.cast_device), activity.getString(R.string.cast_really_disconnect), activity.getString(R.string.cast_cancel2), activity.getString(R.string.cast_ok)).setOnClickListener(new CastAlertDialog.IViewClickListener() {
                    @Override
                    public void onViewClick(boolean isCancel, DialogFragment fragment) {
                    }
                });

            }


        }
    }


}
