/*
 * Supplies CastOptions; CastContext creates implementations reflectively, so they need a
 * no-argument constructor.
 */
package com.seltetra;

import android.content.Context;

public interface OptionsProvider {
    CastOptions getCastOptions(Context appContext);
}
