// Small replacement for the MaterialSearchBar library (com.mancj.materialsearchbar, not served):
// a search bar (navigation button + one-line EditText) over a list of suggestions, each with a
// delete button. Members are the ones the app calls.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class MaterialSearchBar extends LinearLayout {

    public static final int BUTTON_NAVIGATION = 2;

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    private final LinearLayout mBar;
    private final ImageView mNavButton;
    private final EditText mSearchEdit;
    private final RecyclerView mSuggestionsList;
    private final SuggestionRowsAdapter mAdapter = new SuggestionRowsAdapter();
    private final List<String> mSuggestions = new ArrayList<>();
    private OnSearchActionListener mListener;
    private SuggestionsAdapter.OnItemViewClickListener mSuggestionsClickListener;

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mBar = new LinearLayout(context);
        mBar.setOrientation(HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        mBar.setPadding(pad, 0, pad, 0);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        mNavButton = new ImageView(context);
        mNavButton.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        mNavButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked(BUTTON_NAVIGATION);
                }
            }
        });
        mBar.addView(mNavButton, new LayoutParams(dp(40), dp(40)));

        mSearchEdit = new EditText(context);
        mSearchEdit.setSingleLine(true);
        mSearchEdit.setBackgroundColor(Color.TRANSPARENT);
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        mSearchEdit.setHint(a.getText(0));
        a.recycle();
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mListener != null) {
                        mListener.onSearchConfirmed(mSearchEdit.getText());
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mListener != null) {
                    mListener.onSearchStateChanged(hasFocus);
                }
            }
        });
        mBar.addView(mSearchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mSuggestionsList = new RecyclerView(context);
        mSuggestionsList.setLayoutManager(new LinearLayoutManager(context));
        mSuggestionsList.setAdapter(mAdapter);
        mSuggestionsList.setBackgroundColor(Color.WHITE);
        mSuggestionsList.setVisibility(GONE);
        addView(mSuggestionsList, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        mListener = listener;
    }

    public void setNavButtonEnabled(boolean enabled) {
        mNavButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setCardViewElevation(int elevation) {
        ViewCompat.setElevation(mBar, elevation);
    }

    /**
     * Replaces the bar's own handling of suggestion taps and delete taps.
     */
    public void setSuggstionsClickListener(SuggestionsAdapter.OnItemViewClickListener listener) {
        mSuggestionsClickListener = listener;
    }

    public void addTextChangeListener(TextWatcher watcher) {
        mSearchEdit.addTextChangedListener(watcher);
    }

    public String getText() {
        return mSearchEdit.getText().toString();
    }

    public void setLastSuggestions(List<String> suggestions) {
        mSuggestions.clear();
        mSuggestions.addAll(suggestions);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Default suggestion tap: the suggestion becomes the bar's text and the list hides.
     */
    private void selectSuggestion(int position) {
        if (position >= 0 && position < mSuggestions.size()) {
            mSearchEdit.setText(mSuggestions.get(position));
            mSearchEdit.setSelection(mSearchEdit.length());
            hideSuggestionsList(false);
        }
    }

    /**
     * Default delete tap: removes that suggestion; the list hides when it is left empty.
     */
    public void OnItemDeleteListener(int position, View v) {
        if (position >= 0 && position < mSuggestions.size()) {
            mSuggestions.remove(position);
            mAdapter.notifyItemRemoved(position);
            if (mSuggestions.isEmpty()) {
                hideSuggestionsList(false);
            }
        }
    }

    /** Clears the suggestions. */
    public void clearSuggestions() {
        mSuggestions.clear();
        mAdapter.notifyDataSetChanged();
    }

    /** Hides the suggestion list. */
    public void hideSuggestionsList(boolean animate) {
        // The animate flag is ignored and the list is hidden at once; the library animates the
        // list's height instead.
        mSuggestionsList.setVisibility(GONE);
    }

    /** Shows the suggestion list when it has suggestions. */
    public void showSuggestionsList() {
        if (!mSuggestions.isEmpty()) {
            mSuggestionsList.setVisibility(VISIBLE);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class SuggestionRowsAdapter extends RecyclerView.Adapter<SuggestionRowsAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView text;
            final ImageView delete;

            Holder(LinearLayout row, TextView text, ImageView delete) {
                super(row);
                this.text = text;
                this.delete = delete;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), 0, dp(8), 0);
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, dp(48)));
            TextView text = new TextView(context);
            text.setSingleLine(true);
            text.setTextColor(Color.DKGRAY);
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            ImageView delete = new ImageView(context);
            delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            row.addView(delete, new LayoutParams(dp(32), dp(32)));
            final Holder holder = new Holder(row, text, delete);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mSuggestionsClickListener != null) {
                        mSuggestionsClickListener.OnItemClickListener(position, v);
                    } else {
                        selectSuggestion(position);
                    }
                }
            });
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mSuggestionsClickListener != null) {
                        mSuggestionsClickListener.OnItemDeleteListener(position, v);
                    } else {
                        MaterialSearchBar.this.OnItemDeleteListener(position, v);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.text.setText(mSuggestions.get(position));
        }

        @Override
        public int getItemCount() {
            return mSuggestions.size();
        }
    }
}
