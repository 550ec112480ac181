/*
 * Shows the device guide as a web page: onCreateView inflates a layout holding a WebView and loads
 * the HTML page bundled in the app's assets at guide/index.html.
 */
package com.seltetra.mytube.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tubicast.R;

public class DeviceGuideFragment extends Fragment {

    public DeviceGuideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the fragment container's layout params are
        // not applied to the root view.
        View view = inflater.inflate(R.layout.fragment_device_guide_web, null);
        WebView webView = view.findViewById(R.id.guide_webview);
        webView.loadUrl("file:///android_asset/guide/index.html");
        return view;
    }
}
