/*
 * Shows a full-screen popup anchored to the bottom of a host view, offering a cast action and an
 * optional playlist action, and reports the choice to a listener as an item id. The popup is built
 * lazily on the first toggleMenu call, and later calls alternate between dismissing and showing
 * it. Showing is skipped when the context is not a live activity or the anchor view has no window
 * token. Tapping the backdrop or pressing back closes it without a selection.
 */
package com.seltetra.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltetra.util.Utils;
import com.tubicast.R;

public class CastFavoritesPopMenu implements View.OnClickListener {

    private Context mContext;

    private PopupWindow mMenuPop;

    /**
     * False hides the playlist button and its label when the menu is built.
     */
    private boolean mShowPlayList = true;

    public View mView;
    private TextView mPlayListTv;

    IItemSelectListener mItemSelectListener;

    public interface IItemSelectListener {
        void onItemSelected(int itemId);
    }

    public CastFavoritesPopMenu(Context context, View view, IItemSelectListener selectListener, boolean showPlayList) {
        mContext = context;
        mView = view;
        mItemSelectListener = selectListener;
        mShowPlayList = showPlayList;
    }

    public void toggleMenu() {
        if (mMenuPop == null) {
            initMenu();
        }
        // Focus is turned off before dismissing and on after showing, and update then applies the
        // change to the visible popup.
        if (mMenuPop.isShowing()) {
            mMenuPop.setFocusable(false);
            mMenuPop.dismiss();
        } else {
            if (!isActivityAlive()) {
                return;
            }

            // 防止崩溃
            if (!isViewTokenValid(mView)) {

                return;
            }

            // Gravity places the popup at the bottom of the window that holds mView, with no
            // offset.
            mMenuPop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
            mMenuPop.setFocusable(true);
            mMenuPop.update();
        }
    }



    public void initMenu() {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_select_cf, null);
        View castBtn = v.findViewById(R.id.btn_cast);
        View playlistBtn = v.findViewById(R.id.btn_playlist);
        if (!mShowPlayList) {
            playlistBtn.setVisibility(View.GONE);
            View playlistTvTip = v.findViewById(R.id.tv_playlist);
            playlistTvTip.setVisibility(View.GONE);
        }

        castBtn.setOnClickListener(this);
        playlistBtn.setOnClickListener(this);

        // Any touch that reaches the root instead of a button closes the menu and is consumed.
        v.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mMenuPop != null && mMenuPop.isShowing()) {
                    mMenuPop.dismiss();
                }
                return true;
            }
        });

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key down dismisses the menu; returning false leaves the event unmarked
                // as handled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mMenuPop.isShowing()) {
                            mMenuPop.dismiss();
                        }
                    }
                }
                return false;
            }
        });

        // Sized to the full screen and focusable, so it covers the whole screen and receives key
        // events such as back.
        mMenuPop = new PopupWindow(v, Utils.getScreenWidth(), Utils.getScreenHeight(), true);
        mMenuPop.setBackgroundDrawable(null);
        mMenuPop.setOutsideTouchable(true);
        mMenuPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        mMenuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        v.setFocusableInTouchMode(true);
        mMenuPop.update();

    }

    @Override
    public void onClick(View v) {
        // Cast maps to 0 and playlist to 1. Any other id leaves -1 and skips the listener, but the
        // menu is dismissed in every case.
        int select = -1;

        switch (v.getId()) {
            case R.id.btn_cast:
                // cast item
                select = 0;
                break;
            case R.id.btn_playlist:
                // play list item
                select = 1;
                break;
        }
        if (select >= 0) {
            if (mItemSelectListener != null) {
                mItemSelectListener.onItemSelected(select);
            }
        }
        mMenuPop.dismiss();
    }


    /**
     * A null or non-activity context counts as not alive, so the menu never shows for one.
     */
    private boolean isActivityAlive() {
        if (mContext == null || !(mContext instanceof Activity)) {
            return false;
        }

        return !((Activity) mContext).isFinishing();
    }

    private boolean isViewTokenValid(View view) {
        return view != null && view.getWindowToken() != null;
    }

}
