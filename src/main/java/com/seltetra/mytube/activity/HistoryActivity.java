/*
 * Switches one recycler view between two adapters: one is fed only the URLs of the history
 * entries, the other the favorite beans themselves. Both lists are reloaded from their managers in
 * every onResume, after which showTab reapplies the remembered tab and the empty text. A tap maps
 * the row position back into the matching bean list and opens that bean's rowUrl through openPage.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seltetra.adapter.FavoritesAdapter;
import com.seltetra.adapter.HistoryAdapter;
import com.seltetra.databases.FavoriteManager;
import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.databases.VideoBean;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeTabbedActivity;

/**
 * History and favorites, started from the More tab. The history tab lists the pages of
 * PlayHistoryManager (newest first), the favorites tab the videos of FavoriteManager; a tap
 * opens the entry's page in the built-in browser.
 */
public class HistoryActivity extends BaseImersiveActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private TextView mHistoryTab;
    private TextView mFavoritesTab;
    private TextView mEmptyTv;

    /**
     * mHistoryList is replaced whole on each resume. mFavoriteList is the object handed to
     * mFavoritesAdapter in onCreate, so it is only cleared and refilled, never reassigned.
     */
    private List<VideoBean> mHistoryList = new ArrayList<VideoBean>();
    private List<VideoBean> mFavoriteList = new ArrayList<VideoBean>();
    private HistoryAdapter mHistoryAdapter;
    private FavoritesAdapter mFavoritesAdapter;
    /**
     * Starts false, so the history tab shows first; onResume reapplies whichever tab was last
     * chosen.
     */
    private boolean mShowFavorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initActionBar(getString(R.string.history));

        mHistoryTab = findViewById(R.id.history_tab_tv);
        mFavoritesTab = findViewById(R.id.favorites_tab_tv);
        mEmptyTv = findViewById(R.id.history_empty_tv);
        mHistoryTab.setOnClickListener(this);
        mFavoritesTab.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.history_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The history adapter starts with an empty list; its URLs arrive through updateData in
        // onResume.
        mHistoryAdapter = new HistoryAdapter(new ArrayList<String>());
        mHistoryAdapter.setOnItemClickLitener(new FavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mHistoryList, because the URLs given to the adapter were
                // copied from it in the same order.
                openPage(mHistoryList.get(position).rowUrl);
            }
        });
        mFavoritesAdapter = new FavoritesAdapter(mFavoriteList);
        mFavoritesAdapter.setOnItemClickLitener(new FavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openPage(mFavoriteList.get(position).rowUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so pages visited meanwhile are listed.
        mHistoryList = PlayHistoryManager.getInstance().getAllHistoryWords();
        // Each bean's rowUrl is copied in list order, so row n of the adapter is mHistoryList's
        // entry n.
        ArrayList<String> urls = new ArrayList<String>();
        for (VideoBean bean : mHistoryList) {
            urls.add(bean.rowUrl);
        }
        mHistoryAdapter.updateData(urls);
        mFavoriteList.clear();
        // The list is refilled in place rather than replaced, as it is the same object
        // mFavoritesAdapter was built with.
        mFavoriteList.addAll(FavoriteManager.getInstance().getAllFavoriteWords());
        mFavoritesAdapter.notifyDataSetChanged();
        // Called last, so the adapter choice and the empty text reflect the counts just loaded.
        showTab(mShowFavorites);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_tab_tv:
                showTab(false);
                break;
            case R.id.favorites_tab_tv:
                showTab(true);
                break;
            default:
                break;
        }
    }

    private void showTab(boolean favorites) {
        mShowFavorites = favorites;
        mHistoryTab.setSelected(!favorites);
        mFavoritesTab.setSelected(favorites);
        // The empty text depends on the size of the backing list of the tab being shown. For
        // example, with history entries but no favorites, the favorites tab shows the empty text
        // and the history tab hides it.
        mRecyclerView.setAdapter(favorites ? mFavoritesAdapter : mHistoryAdapter);
        int count = favorites ? mFavoriteList.size() : mHistoryList.size();
        mEmptyTv.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the page as MainActivity.loadUrlByHomePage does.
     */
    private void openPage(String url) {
        // The page opens in the built-in browser's tabbed activity. The URL goes both as the
        // intent data and as the play_url extra, and the application id extra carries this app's
        // package name.
        Intent intent = new Intent(this, ChromeTabbedActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("com.android.browser.application_id", getPackageName());
        intent.putExtra("play_url", url);
        startActivity(intent);
    }
}
