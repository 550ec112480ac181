// Stand-in (MaterialSearchBar is not served): the suggestion list's item-click callback type of
// com.mancj.materialsearchbar.MaterialSearchBar, which the library declares in its
// SuggestionsAdapter.
package com.mancj.materialsearchbar.adapter;

import android.view.View;

public final class SuggestionsAdapter {

    private SuggestionsAdapter() {
    }

    public interface OnItemViewClickListener {
        void OnItemClickListener(int position, View v);

        void OnItemDeleteListener(int position, View v);
    }
}
