// Stand-in (MaterialSearchBar is not served): the suggestion list's item-click callback type of
// com.mancj.materialsearchbar.MaterialSearchBar, under the name the app's code imports.
package unnamed;

import android.view.View;

public final class SuggestionListAdapter {

    private SuggestionListAdapter() {
    }

    public interface OnItemViewClickListener {
        void OnItemClickListener(int position, View v);

        void OnItemDeleteListener(int position, View v);
    }
}
