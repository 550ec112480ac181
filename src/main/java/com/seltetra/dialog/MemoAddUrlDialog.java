/*
 * Asks the user to confirm a title before saving a URL as a manual site. The dialog shows the URL
 * and an editable title prefilled from the constructor. The right footer button trims the title,
 * stores the entry through ManualSiteManager with the current time, icon and colour, shows a toast
 * for the result, and uploads the site on a background task. The left footer button only closes
 * the keyboard, and both buttons dismiss the dialog first.
 */
package com.seltetra.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltetra.databases.ManualSiteManager;
import com.seltetra.http.MyTask;
import com.seltetra.presenters.SitesPresenter;
import com.seltetra.util.KeyboardUtils;
import com.seltetra.util.ToastUtil;
import com.tubicast.R;

public class MemoAddUrlDialog extends AbsLoadingDialog implements View.OnClickListener {
    private String siteUrl;
    private String siteTitle;
    private Bitmap siteIcon;
    private TextView mUrlTv;
    private EditText mTitleEdt;
    private String title;
    private View mBtnRight;
    private View mBtnLeft;
    private Context mContext;
    private int color;

    /**
     * Values are only stored here; the views are filled later in setUpViews, after the base
     * class's own setup.
     */
    public MemoAddUrlDialog(Context context, String url, String title, Bitmap siteIcon, int color) {
        super(context);
        this.mContext = context;
        this.siteUrl = url;
        this.siteTitle = title;
        this.siteIcon = siteIcon;
        this.color = color;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        mUrlTv = findViewById(R.id.tv_1);
        mTitleEdt = findViewById(R.id.tv_2);
        mUrlTv.setText(siteUrl);
        mTitleEdt.setText(siteTitle);
        mBtnLeft = findViewById(R.id.dialog_footer_left_icon);
        mBtnLeft.setOnClickListener(this);
        mBtnRight = findViewById(R.id.dialog_footer_right_icon);
        mBtnRight.setOnClickListener(this);
        mTitleEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.openKeyboard(mContext, mTitleEdt);
            }
        });
        // Moves the cursor to the end of the prefilled title; for example, a 12-character title
        // puts the caret at 12 so typing appends.
        Editable etext = mTitleEdt.getText();
        if (etext instanceof Spannable) {
            Spannable spanText = (Spannable) etext;
            Selection.setSelection(spanText, etext.length());
        }
        mTitleEdt.setHighlightColor(mContext.getResources().getColor(R.color.website_settings_popup_text_link));
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.msg_tv)).setText(message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_add_url;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes before the branch, so an empty title only shows a hint toast after the
        // dialog has closed, and nothing is saved.
        dismiss();
        switch (view.getId()) {
            case R.id.dialog_footer_right_icon:
                title = mTitleEdt.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast(R.string.hint_input_bookmark_title, true);
                    return;
                } else {
                    siteTitle = title;
                    // A result of -2 selects the already-added toast below, any other value is
                    // reported as a successful add, and in both cases the upload still runs.
                    long result = ManualSiteManager.getInstance().insert(siteUrl, siteTitle, System.currentTimeMillis(), siteIcon, color);
                    if (TextUtils.isEmpty(siteTitle)) {
                        ToastUtil.showToast(R.string.cast_loading, true);
                    } else {
                        if (-2L == result) {
                            ToastUtil.showToast(R.string.bookmark_has_added, true);
                        } else {
                            ToastUtil.showToast(R.string.label_success_add_site, true);
                        }
                        // The upload runs through SitesPresenter off the UI thread and reads the
                        // siteUrl and siteTitle fields when it runs.
                        MyTask.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                SitesPresenter sitesPresenter = new SitesPresenter();
                                sitesPresenter.uploadSite(siteUrl, siteTitle);
                            }
                        }, true);
                    }
                }
                break;
            case R.id.dialog_footer_left_icon:
                KeyboardUtils.closeKeyboard(mContext, mTitleEdt);
                break;
            default:
                break;
        }
    }
}
