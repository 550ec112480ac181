/*
 * Builds an update-style dialog from one inflated layout. Callers chain the Builder setters to
 * record a title, a message or custom content, button texts with listeners, and a force-update
 * flag, then call create(). create() inflates the layout, fills or hides each part and routes
 * clicks to the caller's DialogInterface listeners. The dialog keeps the layout's button row so
 * its visibility can be changed after creation. Setters only store values, so their order does not
 * matter, and each value is read once inside create().
 */
package com.seltetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tubicast.R;

public class CustomDialog extends Dialog {
    /**
     * Button row of the inflated layout, set by create(); it stays null for a CustomDialog built
     * directly, and then setButtonLayoutVisibility does nothing.
     */
    private View mButtonLayout;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }
    protected void setButtonLayout(View buttonLayout) {
        mButtonLayout = buttonLayout;
    }

    /**
     * Takes the View visibility constants, for example View.GONE to hide the whole row in one call
     * without changing each button's own visibility.
     */
    public void setButtonLayoutVisibility(int visibility) {
        if (null != mButtonLayout) {
            mButtonLayout.setVisibility(visibility);
        }
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * When true, create() hides the positive and negative buttons and shows a single
         * force-update button that reuses the positive text and listener.
         */
        private boolean isForceUpdate;
        /**
         * Listeners receive the built dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; with a null
         * listener the button is still shown but has no click handler.
         */
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setForceUpdate(boolean forceUpdate) {
            isForceUpdate = forceUpdate;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource overloads resolve the text right away through the Builder's context and
            // cast the returned CharSequence to String.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         */
        public Builder setContentView(View v) {
            // create() ignores this view whenever a message is also set; otherwise it replaces
            // every child of the layout's content container and fills its width.
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // The ids looked up below must exist in dialog_update_layout whenever their branch
            // runs, because the lookups are not null-checked.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);
            // Inflated with no parent, so the root's XML layout params are not applied from a
            // container; setContentView then makes it the dialog's whole content.
            View layout = inflater.inflate(R.layout.dialog_update_layout, null);
            dialog.setContentView(layout);
            dialog.setButtonLayout(layout.findViewById(R.id.button_layout));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // set the confirm button
            if (!isForceUpdate && positiveButtonText != null) {
                // A regular button is shown only when force-update is off and its text was set;
                // for example, a set positive text with a null negative text gives a one-button
                // dialog.
                layout.findViewById(R.id.positiveButton).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // The listener gets the dialog itself so it can
                                            // dismiss it, because a click does not dismiss the
                                            // dialog on its own.
                                            positiveButtonClickListener.onClick(
                                                    dialog,
                                                    DialogInterface.BUTTON_POSITIVE);
                                        }
                                    });
                }
            } else {
                // Reached when force-updating or when no positive text was set.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (!isForceUpdate && negativeButtonText != null) {
                layout.findViewById(R.id.negativeButton).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.negativeButton)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            negativeButtonClickListener
                                                    .onClick(
                                                            dialog,
                                                            DialogInterface.BUTTON_NEGATIVE);
                                        }
                                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // Runs after both button blocks, which have already hidden the regular buttons in this
            // case; the repeated GONE calls keep that result independent of those branches.
            if (isForceUpdate) {
                layout.findViewById(R.id.forceUpdateBtn).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.forceUpdateBtn)).setText(positiveButtonText);
                // hide the regular buttons
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
                // The click is reported as BUTTON_POSITIVE, so the caller's positive listener
                // handles both the regular path and the force-update path.
                layout.findViewById(R.id.forceUpdateBtn)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(message + "\n");
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The dialog is returned without being shown; the caller decides when to call show().
            return dialog;
        }
    }
}
