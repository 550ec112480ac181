/*
 * Hosts the mini media bar at the bottom of an activity and hands its views to the MiniController
 * singleton. onCreateView inflates the bar hidden and registers it. Two seconds later it starts
 * the live-device search if no control point exists yet. onResume finds the activity's bottom
 * banner, hides it, gives both views and the activity to MiniController and starts the current
 * session's bottom work. onPause stops the video bar and clears MiniController's views on a later
 * main-loop pass.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.cast.R;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.utils.TestXlog;

public class FragmentBottomVideo extends Fragment {
    View mVideoFrame;
    View mVideoParent;
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        TestXlog.i("DeviceMediaInfoPresenter", "FragmentBottomVideo onCreateView");
        mVideoFrame = inflater.inflate(R.layout.layout_cast_media_bar, container, false);
        // MiniController gets the bar view as soon as it is inflated, before onResume passes it
        // again with its parent.
        MiniController.getInstance().mVideoBar = mVideoFrame;
        mVideoFrame.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // getContext is null if the fragment detached during the two-second delay, and
                // then no search starts.
                if(getContext() != null && MemoDeviceServiceHelper.getInstance().getControlPoint() == null) {
                    TestXlog.i("DeviceMediaInfoPresenter", "start search service");
                    MemoTVCastSDK.startSearchLiveDevice(getContext());
                }else{
                    TestXlog.i("DeviceMediaInfoPresenter", "do not start search service");
                }
            }
        }, 2000);
        return mVideoFrame;
    }

    @Override
    public void onResume() {
        super.onResume();
        TestXlog.i("DeviceMediaInfoPresenter", "FragmentBottomVideo onResume");
        // The banner is looked up only once per fragment instance and then kept.
        if(mVideoParent == null) {
            mVideoParent = getActivity().findViewById(R.id.frame_bottom_banner);
            // When the banner is its parent's only child, the parent is used instead, so hiding it
            // collapses the whole container rather than leaving it empty.
            if (((ViewGroup) mVideoParent.getParent()).getChildCount() == 1) {
                mVideoParent = (View) mVideoParent.getParent();
            }
            mVideoParent.setVisibility(View.GONE);
        }

        MiniController.getInstance().setViews(mVideoFrame, mVideoParent);
        MiniController.getInstance().mActivity = getActivity();
        // Bottom work starts only when a cast session exists; otherwise MiniController just keeps
        // the views.
        if(CastSessionManager.getInstance().getCurrentCastSession() != null) {
            CastSessionManager.getInstance().getCurrentCastSession().getRemoteMediaClient().startBottomWork();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TestXlog.i("DeviceMediaInfoPresenter", "FragmentBottomVideo onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        TestXlog.i("DeviceMediaInfoPresenter", "FragmentBottomVideo onPause");
        if(CastSessionManager.getInstance().getCurrentCastSession() != null) {
            CastSessionManager.getInstance().getCurrentCastSession().getRemoteMediaClient().stopVideoBar();
        }
        // The views are cleared in a posted task, so it runs after messages already queued on the
        // main loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MiniController.getInstance().setViews(null, null);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TestXlog.i("DeviceMediaInfoPresenter", "FragmentBottomVideo onDestroy");
    }
}
