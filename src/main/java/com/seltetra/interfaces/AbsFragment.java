/*
 * Base fragment that holds the hosting Activity in mActivity between attach and detach, then
 * clears it, so subclasses must null-check it.
 */
package com.seltetra.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class AbsFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
