package com.seltetra.uiwidget;

import android.content.Context;

import com.seltetra.CastOptions;
import com.seltetra.OptionsProvider;
import com.seltetra.cast.BuildConfig;

/**
 * The app's options provider, named in the manifest meta-data
 * com.seltetra.android.cast.sdk.OPTIONS_PROVIDER_CLASS_NAME and created by CastContext. The
 * receiver id is this build's channel.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context appContext) {
        return new CastOptions.Builder().setReceiverApplicationId(BuildConfig.channel).build();
    }
}
