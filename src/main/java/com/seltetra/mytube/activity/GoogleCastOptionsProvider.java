/*
 * Supplies the Cast framework's options: sessions target the default media receiver application.
 * No session providers are added beyond the framework's own.
 */
package com.seltetra.mytube.activity;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * The Google Cast framework's options for MainActivity's session (named in the manifest): the
 * default media receiver.
 */
public class GoogleCastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null here means there are no additional session providers, so the framework uses only
        // its built-in Cast session.
        return null;
    }
}
