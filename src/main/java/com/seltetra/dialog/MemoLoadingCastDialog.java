/*
 * Loading dialog for casting that shows an optional title and label text, plus the current Wi-Fi
 * network name and a signal icon chosen from MemoWifiManager's strength value. An empty title or
 * label leaves the layout's own text in place.
 */
package com.seltetra.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.connection.MemoWifiManager;
import com.tubicast.R;

public class MemoLoadingCastDialog extends AbsLoadingDialog {

    private String mLabelText;
    private String mTitle;

    public MemoLoadingCastDialog(Context context, String title, String labelText) {
        super(context);
        mLabelText = labelText;
        mTitle = title;
    }


    @Override
    public void setUpViews() {
        super.setUpViews();
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.alert_title)).setText(mTitle);
        }
        if (!TextUtils.isEmpty(mLabelText)) {
            ((TextView) findViewById(R.id.label_text)).setText(mLabelText);
        }
        int currentWifiPower = MemoWifiManager.getWifiStrength(getContext());
        int wifiLogoResId;
        // Levels 1 to 3 each get their own icon and levels 4 and 5 share the strongest one; any
        // other value, such as 0 or a negative number, falls back to the level-1 icon.
        switch (currentWifiPower) {
            case 1:
                wifiLogoResId = R.drawable.ic_wifi01;
                break;
            case 2:
                wifiLogoResId = R.drawable.ic_wifi02;
                break;
            case 3:
                wifiLogoResId = R.drawable.ic_wifi03;
                break;
            case 4:
            case 5:
                wifiLogoResId = R.drawable.ic_wifi04;
                break;
            default:
                wifiLogoResId = R.drawable.ic_wifi01;
                break;
        }
        ImageView wifiLogo = findViewById(R.id.title_right_icon);
        TextView wifiText = findViewById(R.id.title_right_text);
        // The right-hand icon and text are made visible here, so they appear only after this setup
        // has run.
        wifiLogo.setVisibility(View.VISIBLE);
        wifiText.setVisibility(View.VISIBLE);
        wifiLogo.setImageResource(wifiLogoResId);
        wifiText.setText(MemoWifiManager.getWifiSSID(getContext()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_memo_simple_loading;
    }
}
