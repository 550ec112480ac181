/*
 * Base for the SDK's centered cast dialogs: subclasses supply a layout and bind its views, while
 * this class sizes the window, fills the optional title row and tracks how the dialog closed. Each
 * instance registers itself under its class simple name in a map of soft references held by
 * CastSessionManager. A close caused by the user (key press, title icon or a subclass button), or
 * by the loading dialog, removes only its own entry. Any other dismissal also closes every other
 * registered dialog and empties the map.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.cast.R;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.utils.TestXlog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseCastDialogFragment extends DialogFragment {

    public final static String sTag = BaseCastDialogFragment.class.getSimpleName();

    public Context mContext;
    View mRootView;
    private TextView mTipTv;
    private ImageView mTipIv;
    /**
     * Set by key presses and close clicks; onDismiss reads it to choose between removing only this
     * dialog and closing the whole registered group.
     */
    public boolean handAction = false;    //是不是用户点击事件来关闭


    public abstract int getLayoutId();

    public abstract void initView(View contentView);

    /**
     * Acts only when the activity is non-null and this fragment is added; commitAllowingStateLoss
     * avoids the exception a plain commit throws after the activity has saved its state.
     */
    public void detach(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null && isAdded()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().detach(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext holds the application context, which getBodyHeight later uses to read the
        // screen size; getActivity() must be non-null at this point.
        mContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be removed before the dialog's content is set, and that happens
        // after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mRootView is assigned before initView runs, so subclasses may call setTitle from inside
        // initView.
        mRootView = inflater.inflate(getLayoutId(), container);
        setCancelable(true);
        initView(mRootView);
        // Any key-down, including Back, marks the close as user-driven. Returning false keeps
        // normal key handling, so Back still cancels the cancelable dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(event.getAction()== KeyEvent.ACTION_DOWN) {
                    handAction = true;
                    TestXlog.i(sTag,"onKey ACTION_DOWN");
                }
                return false;
            }
        });
        return mRootView;
    }

    /**
     * Works only when the layout contains the title container; otherwise nothing is set and mTipIv
     * stays null. It needs mRootView, so call it no earlier than onCreateView.
     */
    public void setTitle(String tip, int tipIcon){
        if(mRootView.findViewById(R.id.layout_dialog_title) != null){
            mTipIv = mRootView.findViewById(R.id.tip_iv);
            mTipTv = mRootView.findViewById(R.id.tip_tv);
            mTipTv.setText(tip);

            // A tipIcon of zero or below hides the icon. A positive resource id turns the icon
            // into a close button that marks the dismissal as user-driven.
            if (tipIcon <= 0) {
                mTipIv.setVisibility(View.GONE);
            } else {
                mTipIv.setImageResource(tipIcon);
                mTipIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handAction = true;
                        dismissAllowingStateLoss();
                    }
                });
            }
        }
    }

    /**
     * Replaces the default close listener, but only after setTitle has found the icon; before
     * that, the call does nothing.
     */
    public void setTitleBackClickListener(View.OnClickListener clickListener){
        if(mTipIv != null){
            mTipIv.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens once the view exists and is keyed by the runtime subclass name, so
        // a second instance of the same class replaces the first entry.
        settleSelf(this.getClass().getSimpleName(), BaseCastDialogFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window sizing is skipped when the fragment is detached or no dialog exists.
        if (getActivity() == null) {
            return;
        }
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        // Width is a fixed 292 dp converted to pixels, and height comes from getBodyHeight. The
        // window background is set to a transparent color.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        //width
        params.width = DipUtil.dip2px(getActivity().getApplicationContext(), 292.0f);
        //height
        params.height = getBodyHeight();

        TestXlog.i(sTag,String.format("size width is %d,height is %d",params.width,params.height));
        //diming
        params.dimAmount = 0.5f;
        //全透窗口
        window.setBackgroundDrawableResource(R.color.transparent_color);
        // The changed attributes take effect only once they are written back here.
        window.setAttributes(params);

    }

    public int getBodyHeight() {
        int[] displaySize = getScreenWidthAndHeight(mContext);
        // Height is 47.5% of the screen height, truncated; on a display 1920 pixels high, 1920 ×
        // 0.475 = 912 pixels.
        int height = (int) (displaySize[1] * 0.475f);
        return height;
    }

    /**
     * 0=width
     * 1=height
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display's size in pixels through the window service of the given
        // context.
        return new int[]{manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight()};
    }

    @Override
    public void onPause() {
        super.onPause();
        TestXlog.i(sTag,"onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TestXlog.i(sTag,"onDestroy");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TestXlog.i(sTag,"onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TestXlog.i(sTag,"onDetach");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        String name = this.getClass().getSimpleName();
        TestXlog.i(sTag,"onDismiss:" + name );
        HashMap<String, SoftReference<DialogFragment>> map = CastSessionManager.getInstance().getFragmentRef();
        // BaseCastDialogFragment dismiss 是否需要 dismiss其他fragment
        if (handAction
                // CastLoadingDialog 关闭时只移除自身
                || TextUtils.equals(CastLoadingDialog.class.getSimpleName(), name)) {
            //说明用户点了事件中
            map.remove(name);
        } else {
            // Entries whose soft reference has been cleared are skipped, and so is this dialog's
            // own entry.
            if (map != null && map.size() > 0) {
                TestXlog.i(sTag,"onDismiss: do something");
                for(Map.Entry<String, SoftReference<DialogFragment>> entry : map.entrySet()){
                    String tag = entry.getKey();
                    SoftReference<DialogFragment> dailog = entry.getValue();
                    if (dailog != null && dailog.get() != null) {
                        if (TextUtils.equals(tag, name)) {
                            //do nothing
                        } else {
                            // Each other dialog is dismissed through its fragment first; if that
                            // throws, its underlying Dialog is dismissed directly.
                            try {
                                dailog.get().dismiss();
                            } catch (Exception e) {
                                if(dailog.get().getDialog() != null){
                                    dailog.get().getDialog().dismiss();
                                }
                            }
                        }
                    }
                }
            }
            // After the others are closed, every entry is dropped, including this dialog's own.
            map.clear();
        }
    }

    /**
     * Stores a soft reference, so the registry alone does not keep the dialog reachable.
     * Registering twice under one tag keeps only the latest entry.
     */
    public void settleSelf(String tag, DialogFragment dfragment){
        HashMap<String, SoftReference<DialogFragment>> map = CastSessionManager.getInstance().getFragmentRef();
        SoftReference<DialogFragment> mSoftReference = new SoftReference<DialogFragment>(dfragment);
        map.put(tag, mSoftReference);
    }

    /**
     * Returns null when the tag is absent or its fragment has been garbage-collected; otherwise
     * the stored fragment is cast to this type.
     */
    public BaseCastDialogFragment getFragment(String tag){
        HashMap<String, SoftReference<DialogFragment>> map = CastSessionManager.getInstance().getFragmentRef();
        SoftReference<DialogFragment> destInfo = map.get(tag);
        if(destInfo == null || destInfo.get() == null){
            return null;
        }
        return (BaseCastDialogFragment)destInfo.get();
    }

}
