/*
 * Offers the connection-mode choice for Wi-Fi setup, which SelectCastDeviceDialog opens from an AP
 * row. A click stores the choice in CastSessionManager's stepConfig.mode and adds
 * StepDeviceWiFiEditorFragment. collectWifilist is started as soon as the view is built.
 */
package com.seltetra.uiwidget;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.seltetra.cast.R;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteDevice;

public class StepWifiModeDialog extends BaseCastDialogFragment implements View.OnClickListener{
    @Override
    public int getLayoutId() {
        return R.layout.dialog_mode_select;
    }

    @Override
    public void initView(View view) {
        setTitle(getString(R.string.cast_set_connection),R.drawable.cast_ic_back);
        View kHomeWifiView=view.findViewById(R.id.layout_1);
        View kHotspotView=view.findViewById(R.id.layout_2);
        kHomeWifiView.setOnClickListener(this);
        kHotspotView.setOnClickListener(this);
        RemoteDevice.getInstance().collectWifilist();
    }

    @Override
    public void onClick(View view) {
        // layout_1 stores mode 0 and layout_2 stores mode 1, the value isRunning4G checks. Any
        // other id keeps the old mode and still opens the editor. This dialog stays open, and the
        // editor is added under this class's simple name as its tag.
        int kId=view.getId();
        if(kId==R.id.layout_1){
            CastSessionManager.getInstance().stepConfig.mode=0;
        }else if(kId==R.id.layout_2){
            CastSessionManager.getInstance().stepConfig.mode=1;
        }
        StepDeviceWiFiEditorFragment kFragment=new StepDeviceWiFiEditorFragment();
        FragmentTransaction kTransaction=getActivity().getSupportFragmentManager().beginTransaction();
        kTransaction.add(kFragment,StepWifiModeDialog.class.getSimpleName());
        kTransaction.commitAllowingStateLoss();
    }
}
