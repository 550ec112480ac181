/*
 * Drives a two-mode network editor over the set-up's shared StepConfig. initView fills the spinner
 * from the device's Wi-Fi list and preselects the stored network. showMode switches the visible
 * panel and writes the mode back into stepConfig. onClick checks the chosen name before storing it
 * with the password and sending it. Because mode, home network and hotspot name all live in
 * CastSessionManager's stepConfig, opening the editor again restores those three choices.
 */
package com.seltetra.uiwidget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetra.cast.R;
import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.remote.StepConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The set-up step's Wi-Fi editor, opened by StepWifiModeDialog for the device hotspot in
 * stepConfig.mTubiAp. Mode 0 picks a home network from the phone's 2.4 GHz scan
 * (RemoteDevice.collectWifilist), mode 1 takes the name of the phone's 4G hotspot. OK writes the
 * network and password into stepConfig (the set-up's shared state), has ConnectInfoSender send
 * them to the device, and closes.
 */
public class StepDeviceWiFiEditorFragment extends BaseCastDialogFragment implements View.OnClickListener {

    View mBtnWifi;
    View mBtn4G;
    View mLayoutWifi;
    View mLayout4G;
    Spinner mWifiSpinner;
    EditText m4GSsidEdt;
    EditText mPasswordEdt;

    /**
     * Kept in the same order as the spinner's names, so on OK a spinner position indexes straight
     * into this list.
     */
    List<AccessPoint> mWifiList = new ArrayList<AccessPoint>();

    @Override
    public int getLayoutId() {
        return R.layout.dialog_device_wifi_editor;
    }

    @Override
    public void initView(View view) {
        setTitle(getString(R.string.cast_set_connection), R.drawable.cast_ic_back);
        mBtnWifi = view.findViewById(R.id.btn_wifi);
        mBtn4G = view.findViewById(R.id.btn_4g);
        mLayoutWifi = view.findViewById(R.id.layout_wifi_ssid);
        mLayout4G = view.findViewById(R.id.layout_4g_ssid);
        mWifiSpinner = view.findViewById(R.id.cast_wifi_spinner);
        m4GSsidEdt = view.findViewById(R.id.et_4g_ssid_edt);
        mPasswordEdt = view.findViewById(R.id.password_edt);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        TextView btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setText(R.string.cast_next);
        mBtnWifi.setOnClickListener(this);
        mBtn4G.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        StepConfig stepConfig = CastSessionManager.getInstance().stepConfig;
        mWifiList.addAll(RemoteDevice.getInstance().getWifiList());
        List<String> names = new ArrayList<String>();
        // Index of the stored network among names. It is read before that entry is added, so it
        // equals the entry's position: if the third access point matches, names holds two entries
        // then and selected becomes 2. With no match or no stored network it stays 0, the first
        // entry; if several entries match, the last one wins.
        int selected = 0;
        for (AccessPoint ap : mWifiList) {
            if (stepConfig.mLiveWifiAp != null && TextUtils.equals(ap.ssid, stepConfig.mLiveWifiAp.ssid)) {
                selected = names.size();
            }
            names.add(ap.ssid);
        }
        mWifiSpinner.setAdapter(new ArrayAdapter<String>(view.getContext(), R.layout.cast_spinner_item, names));
        mWifiSpinner.setSelection(selected);
        // Only a non-empty stored hotspot name overwrites the field.
        if (!TextUtils.isEmpty(stepConfig.fgHotSpotName)) {
            m4GSsidEdt.setText(stepConfig.fgHotSpotName);
        }
        // Restores the stored mode; showMode writes the same value back, so the stored mode stays
        // as it was.
        showMode(stepConfig.mode);
    }

    /**
     * Mode 0 shows the Wi-Fi panel and mode 1 the 4G panel. The mode is stored in stepConfig at
     * once, and OK reads it from there, not from the buttons. Any other value deselects both
     * buttons and hides both panels.
     */
    private void showMode(int mode) {
        CastSessionManager.getInstance().stepConfig.mode = mode;
        mBtnWifi.setSelected(mode == 0);
        mBtn4G.setSelected(mode == 1);
        mLayoutWifi.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        mLayout4G.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_wifi) {
            showMode(0);
        } else if (id == R.id.btn_4g) {
            showMode(1);
        } else if (id == R.id.btn_cancel) {
            handAction = true;
            dismiss();
        } else if (id == R.id.btn_ok) {
            StepConfig stepConfig = CastSessionManager.getInstance().stepConfig;
            int position = mWifiSpinner.getSelectedItemPosition();
            String ssid;
            if (stepConfig.mode == 1) {
                ssid = m4GSsidEdt.getText().toString().trim();
            } else {
                // The range check covers an empty spinner, whose selected position is -1.
                ssid = position >= 0 && position < mWifiList.size() ? mWifiList.get(position).ssid : null;
            }
            // An empty name shows a toast and keeps the dialog open, with nothing written to
            // stepConfig.
            if (TextUtils.isEmpty(ssid)) {
                Toast.makeText(getActivity(), R.string.cast_ssid_invail, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the current mode's field is updated; the value stored for the other mode is
            // kept.
            if (stepConfig.mode == 1) {
                stepConfig.fgHotSpotName = ssid;
            } else {
                // In mode 0 position is in range here, since a non-empty ssid could only come from
                // mWifiList.
                stepConfig.mLiveWifiAp = mWifiList.get(position);
            }
            // The password is not trimmed and may be empty; it is stored for either mode.
            stepConfig.psw = mPasswordEdt.getText().toString();
            // Runs after stepConfig is updated, because the sender is handed the whole stepConfig.
            ConnectInfoSender.getInstance().sendConnectInfo(getActivity(), stepConfig);
            handAction = true;
            dismiss();
        }
    }
}
