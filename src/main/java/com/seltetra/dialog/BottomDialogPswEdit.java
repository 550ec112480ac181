/*
 * Shows a dialog that collects a Wi-Fi password and a device name, pre-filled from saved network
 * records and from the setup flow's state. On confirm it writes the entries into the step-by-step
 * activity's config and then calls the caller's listener. The SSID used for the password lookup
 * comes from getLiveSSID, which reads the given access point in normal mode or the hotspot name
 * field in 4G mode. Confirm runs doPreWork, which checks the SSID, the device name and the Wi-Fi
 * state, and goes ahead only when it returns true. The host activity should call onResume so that
 * 4G mode re-reads the hotspot configuration and the permission state after the user returns from
 * settings.
 */
package com.seltetra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.WifiHotspotManager;
import com.seltetra.databases.WifiInfoBean;
import com.seltetra.databases.WifiInfoManager;
import com.seltetra.http.MyTask;
import com.seltetra.mytube.activity.MainActivity;
import com.seltetra.remote.StepConfig;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.ToastUtil;
import com.seltetra.util.Utils;
import com.tubicast.R;

import java.io.UnsupportedEncodingException;

import layout.StepByStepActivity;

public class BottomDialogPswEdit {
    private Activity mActivity;
    View.OnClickListener mClickListener;
    Dialog mBottomDialog;
    View mContentView;
    private TextView mBtnCancel;
    private TextView mCommitBtn;
    private EditText mPasswdEdt;
    private EditText mDeviceNameEdt;
    private EditText mApNameEdt;
    private LinearLayout mG2Host;
    private LinearLayout mApNameLl;
    private ImageView mBtnPWControl;
    /**
     * True while the password is masked; the eye button flips it on each tap.
     */
    private boolean isHidden = true;
    private boolean m4GMode = false;
    private WifiManager.LocalOnlyHotspotReservation mHotspot;
    private String mPasswd;
    private String mDeviceName;
    private boolean pswMessageSended = false;
    private TextView mReadyConnectSSidTv;
    private WifiHotspotManager mWifiHotspotManager;
    private AccessPoint mAccessPoint;


    /**
     * is4GMode turns on 4G mode, where the SSID comes from the hotspot name field. Without it, ap
     * must be non-null because getLiveSSID reads ap.ssid.
     */
    public BottomDialogPswEdit(Activity activity, View.OnClickListener onClickListener, boolean is4GMode, AccessPoint ap) {
        mActivity = activity;
        mClickListener = onClickListener;
        mAccessPoint = ap;
        m4GMode = is4GMode;
    }

    public void show() {
        if (mActivity != null) {
            mBottomDialog = new Dialog(mActivity, R.style.AppCompatDialog);
            mContentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_op_network_psw_edit, null);
            mBottomDialog.setContentView(mContentView);
            initView();
            // 设置宽度为屏幕的

            ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            layoutParams.width = mActivity.getResources().getDisplayMetrics().widthPixels;
            mContentView.setLayoutParams(layoutParams);
            mBottomDialog.setCanceledOnTouchOutside(false);
            mBottomDialog.show();
        }
    }

    /**
     * Copies both fields into mPasswd and mDeviceName for use on confirm. An empty device name
     * opens a prompt and blocks confirm. Otherwise newlines are removed and outer whitespace
     * trimmed, e.g. " Living\nRoom " becomes "LivingRoom". The password is not checked, so an
     * empty one passes.
     */
    private boolean check() {
        mPasswd = mPasswdEdt.getText().toString();
        mDeviceName = mDeviceNameEdt.getText().toString();
        if (TextUtils.isEmpty(mDeviceName)) {
            MemoSimpleTextDialog curPopoutDialog = new MemoSimpleTextDialog(mActivity, mActivity.getResources().getString(R.string.hint_device_name));
            curPopoutDialog.setButtonText(mActivity.getResources().getString(R.string.hint_device_name_edit), null);
            curPopoutDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            curPopoutDialog.show();
            return false;
        }
        mDeviceName = mDeviceName.replace("\n", "").trim();
        // The name is encoded with the platform default charset and decoded back as UTF-8; if the
        // exception is thrown, the trimmed name is kept.
        byte[] bytesArray = mDeviceName.getBytes();
        try {
            mDeviceName = new String(bytesArray, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true only when confirm may proceed. In 4G mode an empty hotspot name stops it with a
     * toast before the device name is even checked.
     */
    private boolean doPreWork() {
        boolean canJump = false;
        if (m4GMode) {
            if (TextUtils.isEmpty(getLiveSSID())) {
                ToastUtil.showToast(mActivity.getString(R.string.cast_set_4g_wifi), true);
               
                return canJump;
            }
        }
        if (!check()) {
            return canJump;
        }

        boolean wifiEnable = MemoTVCastSDK.isWifiOpen();

        // From Android O, with Wi-Fi off, the user is offered the Wi-Fi settings screen and false
        // is returned. Below O the code turns Wi-Fi on itself but still returns false, so the user
        // has to tap confirm again once Wi-Fi is up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//在O上检测是否ok
            if (wifiEnable) {
                MemoTVCastSDK.getSSID().replace("\"", "");

                canJump = true;


            } else {
                MemoSimpleTextDialog curPopoutDialog = new MemoSimpleTextDialog(mActivity, mActivity.getString(R.string.label_open_wifi_first));
                curPopoutDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        wifiSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(wifiSettingIntent);
                    }
                });
                curPopoutDialog.show();
            }
        } else {//根据SDK版本 wifi 状态
            if (!wifiEnable) {
                MemoTVCastSDK.openWifi();
            } else {
                MemoTVCastSDK.getSSID().replace("\"", "");
                canJump = true;
            }
        }

        return canJump;
    }

    /**
     * Looks up the views and wires confirm, cancel and the password toggle. It then fills in
     * defaults: the SSID label, the 4G hotspot field, the saved password and the suggested device
     * name.
     */
    private void initView() {
        mBtnPWControl = mContentView.findViewById(R.id.btn_pw_show);
        mBtnPWControl.setImageResource(R.drawable.ic_pw_hide);
        mPasswdEdt = mContentView.findViewById(R.id.password_edt);
        mPasswdEdt.setTypeface(Typeface.DEFAULT);
        mPasswdEdt.setTransformationMethod(new PasswordTransformationMethod());
        if (m4GMode) {
            mPasswdEdt.setHint(R.string.hint_fg_password);
        }
        mDeviceNameEdt = mContentView.findViewById(R.id.tv_name_edt);
        mCommitBtn = mContentView.findViewById(R.id.ok_btn);
        mBtnCancel = mContentView.findViewById(R.id.btn_cancel);
        mApNameEdt = mContentView.findViewById(R.id.ssid_edt);
        mApNameLl = mContentView.findViewById(R.id.ssid_ll);
        mG2Host = mContentView.findViewById(R.id.ll_go_host);
        mReadyConnectSSidTv = mContentView.findViewById(R.id.ready_connect_ssid_tv);
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is written only when the host is the step-by-step activity. Once
                // pre-work passes, the listener is called and the dialog dismissed for any host,
                // so mClickListener must be non-null here.
                if (doPreWork()) {
                    if (mActivity instanceof StepByStepActivity) {
                        StepByStepActivity stepActivity = (StepByStepActivity) mActivity;
                        stepActivity.stepConfig.mLiveWifiAp = mAccessPoint;
                        // The stored name is the trimmed field text, not the newline-stripped
                        // value computed in check.
                        stepActivity.stepConfig.deviceName = mDeviceNameEdt.getText().toString().trim();// 设置设备名称
                        // mPasswd was filled by check during doPreWork just above.
                        stepActivity.stepConfig.psw = mPasswd;
                        if (m4GMode) {
                            stepActivity.stepConfig.fgHotSpotName = getLiveSSID();
                        }

                    }
                    mClickListener.onClick(v);
                    mBottomDialog.dismiss();
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomDialog.dismiss();
            }
        });

        // In normal mode the label shows the access point's SSID; in 4G mode the editable hotspot
        // field takes that role instead.
        if (!m4GMode) {
            mReadyConnectSSidTv.setText(getLiveSSID());
        }
        mBtnPWControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While masked, a tap switches to plain text and the open-eye icon; the next tap
                // masks the text again.
                if (isHidden) {
                    mPasswdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBtnPWControl.setImageResource(R.drawable.ic_pw_show);
                } else {
                    mPasswdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBtnPWControl.setImageResource(R.drawable.ic_pw_hide);
                }
                isHidden = !isHidden;
                mPasswdEdt.postInvalidate();
                // Puts the cursor after the last character, e.g. at 8 for an 8-character password,
                // so typing continues at the end after the switch.
                CharSequence charSequence = mPasswdEdt.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }

            }
        });
        if (m4GMode) {

            init4GView();
        }
        // After init4GView, which fills the hotspot name that the lookup reads in 4G mode.
        syncWifiInfo();


        // Default device name is derived from the suffix of the Tubi AP's SSID
        if (mActivity instanceof StepByStepActivity) {
            StepByStepActivity stepActivity = (StepByStepActivity) mActivity;
            StepConfig stepConfig = stepActivity.stepConfig;
            if (stepConfig != null && stepConfig.mTubiAp != null) {
                final String ssid = stepConfig.mTubiAp.ssid;
                if (!TextUtils.isEmpty(ssid)) {
                    // Keeps the part after the first underscore and, if it has 8 or more
                    // characters, only its last 4. For example, a suffix ABCD1234 gives 1234,
                    // while a 6-character suffix stays whole; the result follows the fixed prefix
                    // in the field.
                    String sub = ssid.split("_")[1];
                    if (sub.length() >= 8) {
                        sub = sub.substring(sub.length() - 4, sub.length());
                    }
                    mDeviceNameEdt.setText("Tubi" + sub);
                }
            }

        }
        // The watcher is added last, so setting the default name above does not trigger it; the
        // confirm button's enabled state changes only on later edits.
        descDeviceNameEdt();
    }

    private void descDeviceNameEdt() {
        mDeviceNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only fully empty text disables confirm; text made only of whitespace keeps it
                // enabled.
                String name = mDeviceNameEdt.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    mCommitBtn.setEnabled(false);
                } else {
                    mCommitBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * In 4G mode from Android O, the hotspot field is the only source. Below O, an empty field
     * falls back to the system hotspot configuration's SSID, and the result stays empty when that
     * configuration is null. Outside 4G mode the access point's SSID is returned.
     */
    private String getLiveSSID() {

        String ssid = "";
        if (m4GMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ssid = mApNameEdt.getText() == null ? "" : mApNameEdt.getText().toString().trim();
            } else {
                ssid = mApNameEdt.getText().toString();
                if (TextUtils.isEmpty(ssid)) {
                    if (mWifiHotspotManager == null && mActivity != null) {
                        mWifiHotspotManager = WifiHotspotManager.getInstance(mActivity);
                    }
                    WifiConfiguration configuration = mWifiHotspotManager.getAPConfiguration();
                    if (configuration != null) {
                        ssid = configuration.SSID;
                    }
                }
            }
        } else {
            ssid = mAccessPoint.ssid;
        }
        return ssid;
    }

    private void syncWifiInfo() {
        // The saved-network query runs off the UI thread and its result is posted back, so the
        // password field is filled asynchronously; with no saved record the field is cleared.
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                final WifiInfoBean bean = WifiInfoManager.getInstance().query(getLiveSSID());
                if (bean != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPasswdEdt.setText(bean.wifiPwd);
                            // Puts the cursor after the restored password.
                            mPasswdEdt.setSelection(bean.wifiPwd.length());
                        }
                    });

                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPasswdEdt.setText("");
                        }
                    });

                }
            }
        }, true);
    }


    /**
     * Shows the hotspot name row and the tethering shortcut, and copies the current hotspot SSID
     * into the field, overwriting any edit whenever a configuration is available. From Android M
     * it asks for write-settings permission if that is not granted. Because onResume calls this
     * again, the prompt reappears on each resume while permission is still missing.
     */
    private void init4GView() {
        mApNameLl.setVisibility(View.VISIBLE);
        mG2Host.setVisibility(View.VISIBLE);
        if (mWifiHotspotManager == null && mActivity != null) {
            mWifiHotspotManager = WifiHotspotManager.getInstance(mActivity);
        }
        WifiConfiguration configuration = mWifiHotspotManager.getAPConfiguration();
        if (configuration != null) {
            mApNameEdt.setText(configuration.SSID);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean canWrite = Settings.System.canWrite(mActivity);
            if (!canWrite) {
                MemoSimpleTextDialog curPopoutDialog = new MemoSimpleTextDialog(mActivity, mActivity.getString(R.string.tip_open_write_settings));
                curPopoutDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When which is 1, the prompt is only dismissed. Any other value opens the
                        // system write-settings screen for this package, and the result comes back
                        // to the activity under the main screen's request code.
                        if (which == 1) {

                            if (mActivity != null) {
                            }

                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mActivity.getPackageName()));
                            mActivity.startActivityForResult(intent, MainActivity.REQUEST_SETTING_REQUEST_CODE);
                        }
                        curPopoutDialog.dismiss();
                    }
                });
                curPopoutDialog.setButtonText(mActivity.getString(R.string.yes), mActivity.getString(R.string.no));
                curPopoutDialog.show();
            }
        }
        mG2Host.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system tethering settings so the user can turn on or rename the
                // hotspot.
                Utils.gotoTetherSetting(mActivity);
            }
        });
    }

    /**
     * Re-runs the 4G setup so the hotspot field and permission check reflect changes made in
     * settings; it does nothing in normal mode.
     */
    public void onResume() {
        if (m4GMode) {
            init4GView();
        }
    }
}
