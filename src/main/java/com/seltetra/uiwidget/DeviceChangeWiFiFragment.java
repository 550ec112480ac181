/*
 * Collects a Wi-Fi name and password for a cast device and sends them to it as a change-wifi
 * command. initView prefills the name from the access point the user picked, and wires the Next
 * button and the password-visibility toggle. Next checks the name and then runs resetwifi on a
 * worker thread. That thread draws the name into a PNG and builds a JSON payload holding a URL to
 * that image. It sends the payload to the device held by the open DeviceDetailFragment, waits
 * three seconds, and either switches to the Wi-Fi guide dialog on success or re-enables Next and
 * shows a toast.
 */
package com.seltetra.uiwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cast.R;
import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.utils.IOUtil;
import com.seltetra.utils.TestXlog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cybergarage.upnp.Device;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceChangeWiFiFragment extends BaseCastDialogFragment implements View.OnClickListener {

    private boolean isHidden;

    /**
     * Read by the worker thread before any screen change; onDestroy sets it to null so a late
     * result skips the switch.
     */
    private Activity mActivity;
    public Context  mContext;

    AVLoadingIndicatorView mAVLoadingIndicatorView;

    Device mDevice;

    private String mWlanName;
    private String mPswValue;

    private EditText mPasswdEdt, mWlanNameEdt;

    private ImageView mPasswordSwitch;
    /**
     * Set when a request starts and cleared only when it fails, so tapping Next during a send or
     * after a successful one shows the limit toast.
     */
    private boolean mHasClicked = false;

    /**
     * Bound to the main looper in initView, so the indicator and toast posts from the worker
     * thread run on the UI thread; it is null until initView runs.
     */
    private Handler mHandler = null;

    /**
     * Adds the dialog under its simple class name; the commit runs later, so setters called on the
     * returned instance land before initView.
     */
    public static DeviceChangeWiFiFragment start(FragmentActivity activity) {
        DeviceChangeWiFiFragment dialog = new DeviceChangeWiFiFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.add(dialog, DeviceChangeWiFiFragment.class.getSimpleName());
        t.commitAllowingStateLoss();
        return dialog;
    }

    public void setDevice(Device device) {
        this.mDevice = device;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = getActivity();
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_device_change_wifi;
    }

    @Override
    public void initView(View view) {
        mHandler = new Handler(Looper.getMainLooper());
        setTitle(mContext.getString(R.string.cast_pair_u_device), R.drawable.cast_ic_back);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        mPasswdEdt = view.findViewById(R.id.password_edt);
        mWlanNameEdt = view.findViewById(R.id.wlan_edt);
        mAVLoadingIndicatorView = view.findViewById(R.id.pb_load);
        mAVLoadingIndicatorView.setVisibility(View.GONE);

        TextView ok = view.findViewById(R.id.btn_ok);
        cancel.setText(R.string.cast_cancel2);
        ok.setText(R.string.cast_next);
        ok.setOnClickListener(this);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(this);

        // Must follow the binding of mPasswdEdt, because it sets that field's input type.
        initPasswordSwitch();
        setSSID();
    }

    /**
     * Starts the device AP work when the sender is idle, then fills the name field from the access
     * point last picked in RemoteDevice; with no pick or an empty SSID the field is left empty.
     */
    private void setSSID() {
        if (!ConnectInfoSender.getInstance().isRunning()) {
            ConnectInfoSender.getInstance().startDeviceApWork();
        }

        AccessPoint accessPoint = RemoteDevice.getInstance().mUserSelectAccessPoint;

        String ssid = accessPoint == null ? "" : accessPoint.ssid;

        if (!TextUtils.isEmpty(ssid)) {
            mWlanNameEdt.setText(ssid);
        } else {
            mWlanNameEdt.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        int id = v.getId();
        // A selected switch means the password is shown: an unselected switch becomes selected and
        // the text turns visible, and the reverse hides it again.
        if (id == R.id.iv_see_psw) {
            boolean isChecked = mPasswordSwitch.isSelected();
            mPasswordSwitch.setSelected(!isChecked);
            if (!isChecked) {
                mPasswdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            } else {
                mPasswdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }
            // Changing the input type can move the cursor, so when there is text the cursor is put
            // back after the last character.
            if (!TextUtils.isEmpty(mPasswdEdt.getText().toString())) {
                mPasswdEdt.setSelection(mPasswdEdt.getText().length());
            }

        } else if (id == R.id.btn_cancel) {
            if (getDialog() != null) {

                getDialog().dismiss();
            }

        } else {
            // Any other id is the Next button; without an activity there is nothing to show a
            // toast on, so the dialog just closes.
            if (activity == null) {
                getDialog().dismiss();
            } else {
                // Copied into fields because the worker thread in resetwifi reads them after this
                // method returns.
                mWlanName = mWlanNameEdt.getText().toString();
                mPswValue = mPasswdEdt.getText().toString();


                if (TextUtils.isEmpty(mWlanName)) {
                    Toast.makeText(activity, R.string.cast_ssid_invail, Toast.LENGTH_SHORT).show();
                } else {
                    if (!mHasClicked) {
                        showWaitDlg();
                        resetwifi();
                        mHasClicked = true;
                    } else {
                        Toast.makeText(activity, R.string.cast_setwifi_limit, Toast.LENGTH_SHORT).show();
                    }
                }

            }


        }
    }

    /**
     * Posts through mHandler so the worker thread can call it.
     */
    private void showWaitDlg() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAVLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissWaitDlg() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAVLoadingIndicatorView.setVisibility(View.GONE);
            }
        });
    }

    private void initPasswordSwitch() {
        mPasswordSwitch = mRootView.findViewById(R.id.iv_see_psw);
        mPasswordSwitch.setOnClickListener(this);
        mPasswordSwitch.setSelected(false);
        mPasswdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Runs on a new thread because it writes a file, makes a device call and sleeps three seconds;
     * screen changes go back through mHandler or runOnUiThread.
     */
    private void resetwifi() {

        new Thread() {
            public void run() {

                JSONObject jsonObject = new JSONObject();
                try {
                    String text = mWlanName;
                    String  picUrl ="";
                    String  picPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tubecast/image/";
                    // Names over ten characters are cut to seven plus an ellipsis: the
                    // 15-character MyHomeNetwork5G becomes MyHomeN..., while a name of exactly ten
                    // stays whole.
                    if (text.length() > 10) {
                        text = text.substring(0, 7) + "...";
                    }
                    Bitmap ssidBitmp = IOUtil.getTextBitmap(text, 25, 240, 28);

                    try {
                        // Creates the folder if needed; write errors are only printed, and the
                        // request below is still sent with the image URL.
                        new File(picPath).mkdirs();
                        File ssidPNG = new File(picPath + "ssid.png");
                        ssidPNG.deleteOnExit();
                        FileOutputStream out = new FileOutputStream(ssidPNG);

                        ssidBitmp.compress(Bitmap.CompressFormat.PNG, 100, out);

                        out.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ssidBitmp != null)
                    {

                        // The bitmap is needed only for the PNG, so it is recycled right after the
                        // write.
                        ssidBitmp.recycle();
                    }

                    // Looks up the local IP when MemoDeviceService has none yet; the URL then
                    // points at port 5000 on that IP, followed by the URL-encoded path of the PNG.
                    if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
                        MemoDeviceService.initIp(mActivity);
                    }

                    picUrl = String.format("http://%s:5000/%s", MemoDeviceService.mIp,IOUtil.encodeUrl(picPath+"ssid.png"));
                    jsonObject.put("wifi_name_pic", picUrl);
                    jsonObject.put("key", mPswValue);
                    jsonObject.put("ssid", mWlanName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sent as changewifi: followed by the URL-encoded JSON with keys wifi_name_pic,
                // key and ssid; if building the JSON throws, only the keys put so far go out.
                String params = IOUtil.encodeUrl(jsonObject.toString());
                // Stays 0 when there is no activity or device, so that case counts as failure and
                // no call is made.
                String result = "0";
                TestXlog.i("gggl", "resetwifi 1");
                Device device = getDevice();

                if (mActivity != null && device != null) {
                    TestXlog.i("gggl", "resetwifi 2");
                    MemoTVCastController controller = new MemoTVCastController();
                    result = controller.getWifi(device, "changewifi" + ":" + params);
                    TestXlog.i("gggl", "resetwifi 3 = " + result);
                }
                // The three-second wait runs on every path, after the call and before success or
                // failure is handled.
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only the exact string 1 counts as success.
                if (TextUtils.equals("1", result)) {


                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, since onDestroy may have cleared
                                // mActivity while this runnable was queued.
                                if (mActivity != null) {
                                    dismissWaitDlg();
                                    // Drops the device from the container and its packet entry by
                                    // chip id, opens the guide dialog, then closes the detail
                                    // dialog and this one, setting handAction on each first.
                                    DeviceContainer.getInstance().removeDevice(device);
                                    ConnectInfoSender.sDevicePacketMap.remove(device.getChipId());
                                    DeviceChangeWiFiGuildFragment.start(getActivity());
                                    DeviceDetailFragment detailfragment = (DeviceDetailFragment) getFragment(DeviceDetailFragment.class.getSimpleName());
                                    detailfragment.handAction = true;
                                    detailfragment.dismiss();

                                    handAction = true;
                                    dismiss();


                                    TestXlog.i("gggl", "resetwifi result 1" + " switch page");
                                }

                            }
                        });
                    }
                } else {
                    // Clearing the flag lets the user press Next again after a failed send.
                    mHasClicked = false;
                    dismissWaitDlg();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.cast_device_not_receive_wifi_config, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }.

                start();

    }

    /**
     * Returns the device of the DeviceDetailFragment found under its simple-name tag, the tag its
     * start method uses; it returns null when that dialog is not present, and resetwifi then skips
     * the call.
     */
    private Device getDevice() {
        DeviceDetailFragment fragment = (DeviceDetailFragment) getFragment(DeviceDetailFragment.class.getSimpleName());
        if (fragment != null) {
            return fragment.mDevice;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }
}
