/*
 * Text dialog with up to two buttons, whose body is either plain label text or a Spanned. Button
 * texts are read when setUpViews runs, so setButtonText must be called before then to take effect,
 * while the listener is read at click time. Each click dismisses the dialog and then reports 0 for
 * the left button or 1 for the right one to the optional DialogInterface listener.
 */
package com.seltetra.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tubicast.R;

public class MemoSimpleTextDialog extends AbsLoadingDialog {

    private String mLabelText;
    private Spanned mSpanned;
    private String mLeftButtonText;
    private String mRightButtonText;
    private DialogInterface.OnClickListener mOnClickListener;

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setButtonText(String leftButtonText, String rightButtonText) {
        mLeftButtonText = leftButtonText;
        mRightButtonText = rightButtonText;
    }


    public MemoSimpleTextDialog(Context context, String labelText) {
        super(context);
        mLabelText = labelText;
    }

    public MemoSimpleTextDialog(Context context, Spanned textHTML) {
        super(context);
        mSpanned = textHTML;
    }

    /**
     * Kept as fields so cleanOkHightColor can restyle the left button after setup.
     */
    TextView leftButton;
    TextView rightButton;

    /**
     * Does nothing until setUpViews has assigned leftButton; after that it swaps the button's
     * background to selector_no_btn.
     */
    public void cleanOkHightColor(){
        if (leftButton != null){
            leftButton.setBackground(getContext().getResources().getDrawable(R.drawable.selector_no_btn));
        }
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        // Non-empty label text takes precedence over the Spanned body; each constructor sets only
        // one of the two.
        if (!TextUtils.isEmpty(mLabelText)) {
            ((TextView) findViewById(R.id.alert_description)).setText(mLabelText);
        } else if (mSpanned != null) {
            ((TextView) findViewById(R.id.alert_description)).setText(mSpanned);
        }
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        View leftButtonLayout = findViewById(R.id.layout_btn_left);
        View rightButtonLayout = findViewById(R.id.layout_btn_right);

        // When neither text is set, the dialog falls back to a single left button labelled with
        // R.string.ok and hides the right button area.
        if (TextUtils.isEmpty(mLeftButtonText) && TextUtils.isEmpty(mRightButtonText)) {
            rightButtonLayout.setVisibility(View.GONE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(MemoSimpleTextDialog.this, 0);
                    }
                }
            });
            leftButton.setText(R.string.ok);
        } else {
            // Otherwise each side is shown only if its text is non-empty; for example, setting
            // only a right text gives one button that reports 1.
            if (TextUtils.isEmpty(mLeftButtonText)) {
                leftButtonLayout.setVisibility(View.GONE);
            } else {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(MemoSimpleTextDialog.this, 0);
                        }
                    }
                });
                leftButton.setText(mLeftButtonText);
            }
            if (TextUtils.isEmpty(mRightButtonText)) {
                rightButtonLayout.setVisibility(View.GONE);
            } else {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(MemoSimpleTextDialog.this, 1);
                        }
                    }
                });
                rightButton.setText(mRightButtonText);
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_memo_simple_text;
    }
}
