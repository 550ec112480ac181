/*
 * Shows a rename dialog for a device: start adds the fragment, and the caller hands it the device
 * through setDevice. Tapping OK sends a resetname command to the device on a background thread. A
 * reply of "1" updates the device's friendly name and the open detail screen's label, then closes
 * the dialog; any other reply shows a failure toast. onAttach must run before initView, since it
 * supplies the context and main-thread handler both later steps use.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetra.cast.R;
import com.seltetra.sdk.MemoTVCastController;

import org.cybergarage.upnp.Device;

public class DeviceChangeNameFragment extends BaseCastDialogFragment implements View.OnClickListener {

    EditText mEtDeviceName;

    Device mDevice;
    /**
     * Created in onAttach and used to bring results from the rename thread back to the main
     * thread.
     */
    Handler mHandler = null;

    public Context mContext;

    /**
     * Added through a transaction tagged with the class name, committing even after state is
     * saved. setDevice should be called on the returned instance before OK is pressed, or rename
     * does nothing.
     */
    public static DeviceChangeNameFragment start(FragmentActivity activity){
        DeviceChangeNameFragment instance = new DeviceChangeNameFragment();
        FragmentManager fragmentManager=activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        String tag=DeviceChangeNameFragment.class.getSimpleName();
        fragmentTransaction.add(instance,tag);
        fragmentTransaction.commitAllowingStateLoss();
        return instance;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_device_change_name;
    }

    @Override
    public void initView(View view) {
        String title = mContext.getString(R.string.cast_rename);
        setTitle(title,R.drawable.cast_ic_back);

        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        TextView btnOk = view.findViewById(R.id.btn_ok);
        btnCancel.setText(R.string.cast_cancel2);
        btnOk.setText(R.string.cast_next);
        btnOk.setOnClickListener(this);
        // The cancel button is wired but hidden, leaving OK as the button shown.
        btnCancel.setVisibility(View.GONE);
        btnCancel.setOnClickListener(this);

        mEtDeviceName = view.findViewById(R.id.tv_name_edt);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the cancel button is treated as OK. A blank or whitespace-only name
        // is ignored, and the dialog stays open.
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            if(getDialog()!=null){
                getDialog().dismiss();
            }
        } else {
            if(getActivity()==null){
                getDialog().dismiss();
            }else{
                String name = mEtDeviceName.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    rename(name);
                }
            }
        }
    }

    /**
     * The device call runs on a new thread, and UI work is posted to the main handler. A null
     * device skips everything, and only the exact reply "1" counts as success.
     */
    private void rename(final String name){
        new Thread(){
            @Override
            public void run() {
                if(mDevice!=null){
                    MemoTVCastController mController = new MemoTVCastController();
                    String result = mController.getWifi(mDevice, "resetname:" + name);
                    if(TextUtils.equals("1",result)){

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDevice.setFriendlyName(name);
                                // The detail fragment is found by its class-name tag; its name
                                // label is updated only if that fragment is currently present.
                                DeviceDetailFragment detail = (DeviceDetailFragment) getFragment(DeviceDetailFragment.class.getSimpleName());
                                if (detail != null) {
                                    detail.mTvDeviceName.setText(name);
                                }
                                handAction=true;
                                dismiss();
                                Toast.makeText(mContext,mContext.getString(R.string.cast_rename_success),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,mContext.getString(R.string.cast_rename_fail),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }
        }.start();
    }
}
