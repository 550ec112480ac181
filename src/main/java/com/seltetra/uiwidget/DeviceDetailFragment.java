/*
 * Shows one cast device's friendly name and the Wi-Fi it is on, and routes to renaming, changing
 * Wi-Fi or disconnecting. The SSID comes from RemoteDevice; while it is unknown a loading text
 * shows and the device AP work starts if idle. Disconnect asks for confirmation first, then calls
 * RemoteDevice and closes. DeviceChangeWiFiFragment reads the public mDevice and, after a
 * successful change, sets handAction here and dismisses this dialog.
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

public class DeviceDetailFragment extends BaseCastDialogFragment implements View.OnClickListener {

    public Context mContext;

    /**
     * Public because DeviceChangeWiFiFragment finds this dialog by tag and sends its Wi-Fi change
     * to this device.
     */
    public Device mDevice;


    TextView mTvDeviceName;


    TextView ssidTextView;

    /**
     * The commit runs later, so setDevice called on the returned instance lands before initView
     * reads mDevice.
     */
    public static DeviceDetailFragment start(FragmentActivity activity) {
        DeviceDetailFragment dialog = new DeviceDetailFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.add(dialog, DeviceDetailFragment.class.getSimpleName());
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
        return R.layout.dialog_device_info;
    }

    @Override
    public void initView(View view) {

        setTitle(mContext.getString(R.string.cast_device), R.drawable.cast_ic_back);
        view.findViewById(R.id.iv_change_name).setOnClickListener(this);
        view.findViewById(R.id.tv_change_wifi).setOnClickListener(this);
        view.findViewById(R.id.iv_change_wifi).setOnClickListener(this);

        TextView cancel = view.findViewById(R.id.btn_cancel);
        TextView ok = view.findViewById(R.id.btn_ok);
        cancel.setText(R.string.cast_cancel2);
        ok.setText(R.string.cast_disconnect2);
        ok.setOnClickListener(this);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(this);
        mTvDeviceName = view.findViewById(R.id.tv_device);
        ssidTextView = view.findViewById(R.id.device_connect_ssid_tv);

        // With no device the name and SSID views keep their layout text and no SSID lookup starts.
        if (null != mDevice) {
            String name = mDevice.getFriendlyName();
            mTvDeviceName.setText(name);

            setSSID();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The isRunning check keeps a second start from happening while the sender is active.
     */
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
        } else if (id == R.id.iv_change_name) {
            // The rename dialog gets this dialog's device through the setter chained on start.
            DeviceChangeNameFragment.start(getActivity()).setDevice(mDevice);

        } else if (id == R.id.iv_change_wifi || id == R.id.tv_change_wifi) {
            // The Wi-Fi icon and its text label open the same list; the argument 2 is passed
            // through as given.
            DeviceWiFiListFragment.showDeviceWiFiListFragment(getActivity(), 2);

        } else {
            // Remaining ids are the disconnect button; without an activity to host the alert, the
            // dialog closes.
            if (activity == null) {
                getDialog().dismiss();
            } else {
                CastAlertDialog.startAlert(activity, activity.getString(R.string.cast_device), activity.getString(R.string.cast_really_disconnect), activity.getString(R.string.cast_cancel2), activity.getString(R.string.cast_ok)).setOnClickListener(new CastAlertDialog.IViewClickListener() {
                    @Override
                    public void onViewClick(boolean isCancel, DialogFragment fragment) {
                        // The disconnect runs only for OK; cancel reports isCancel true.
                        if (!isCancel) {
                            RemoteDevice.getInstance().disConnectDeviceWifi(activity, mDevice);
                            getDialog().dismiss();
                        }
                    }
                });
            }
        }
    }
}
