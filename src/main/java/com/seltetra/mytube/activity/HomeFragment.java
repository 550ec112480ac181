/*
 * Shows a grid of site shortcuts and a search bar that lead the user either into the browser or
 * into casting. The grid's mSiteList is filled from three sources through addSite, which drops
 * duplicate names and, when the adult lock is on, sites flagged sexy. Those sources are stored
 * default sites (fetched from the server through the presenter when none are stored), manual sites
 * from ManualSiteManager, and fixed entries such as the local-cast tile. The presenter's
 * completion callback posts to MainHandler, which re-runs loading or refreshes the adapter when
 * the message is handled. Tapping a tile casts an "hls" entry through the remote dialog, opens
 * LocalActivity, or passes the URL to the host, which must be a MainActivity; search text gives
 * throttled background suggestions.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;
import com.seltetra.CastMediaInfo;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.databases.DefaultSitesManager;
import com.seltetra.databases.ManualSiteManager;
import com.seltetra.databases.SiteBean;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.SearchSiteEntity;
import com.seltetra.entity.Site;
import com.seltetra.http.MyTask;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.interfaces.contract.ISitesContract;
import com.seltetra.presenters.SitesPresenter;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.util.HostUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.ToastUtil;
import com.seltetra.util.Utils;
import com.tubicast.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import layout.StepByStepActivity;

import org.chromium.chrome.browser.ChromeApplication;
import org.cybergarage.upnp.Device;

public class HomeFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, MaterialSearchBar.OnSearchActionListener, ISitesContract.ISitesView {
    /**
     * UI Fields.
     */
    private View mBtnTestCast;
    MemoTVCastController mController;
    /**
     * Message codes understood by MainHandler: (1 << 20) + 1 = 1048577 asks for a re-run of
     * loading after the server fetch, and (1 << 20) + 2 = 1048578 only refreshes the grid.
     */
    private static final int ACTION_SITES_COMPLETE = (1 << 20) + 1;

    private static final int ACTION_DEFAULT_SITES_COMPLETE = (1 << 20) + 2;

    private RecyclerView mContentRv;

    /**
     * Backing list for SiteAdapter, in insertion order. It grows only through addSite and shrinks
     * only through the long-press delete. It is never cleared, so repeated onResume passes rely on
     * addSite's name check to avoid duplicates.
     */
    private List<Site> mSiteList = new ArrayList<>();

    private GridLayoutManager mLayoutManager;

    private SiteAdapter mSiteAdapter;

    private MainHandler mMainHandler;

    private DefaultSitesManager mSitesManager;
    /**
     * Adult-lock setting, read once in onCreateView; while true, addSite rejects sites whose
     * isSexy flag is set.
     */
    private boolean mAdult;

    private void hideKeyboard() {
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Anything but a key-down returns true and is consumed here; key-down returns false, so
        // the view still gets its normal handling.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }

        // On an "enter" key-down event, hide the keyboard.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
            return false;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_url_btn:
                hideKeyboard();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that refreshData and getSitesComplete can post to it once the
        // view exists.
        mMainHandler = new MainHandler(this);
        mSitesManager = DefaultSitesManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is only created in onCreateView, so it is null if the view was never
        // built.
        if (mSitesPresenter != null)
            mSitesPresenter.onDestroy();
    }

    /**
     * Lists the friendly names of the devices currently held by DeviceContainer. The names array
     * is filled in the same order as deviceList, so the tapped index maps straight to
     * MemoDeviceServiceHelper.selectDevice(which) before playback starts on that device.
     */
    private void selectDevice(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_device_title);
        final List<Device> deviceList = DeviceContainer.getInstance().getDevices();
        String[] deviceNames = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            deviceNames[i] = deviceList.get(i).getFriendlyName();
        }
        builder.setItems(deviceNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Rejects an index outside the captured device list before selecting it.
                if (which < deviceList.size()) {
                    MemoDeviceServiceHelper.getInstance().selectDevice(which);
                    startTestPlay(url);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Prompts the user to connect a device when none is found. It returns early when detached,
     * because the strings come from the activity. Button index 0 opens StepByStepActivity; any
     * other button does nothing here.
     */
    public void showNoDeviceDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String content = activity.getString(R.string.label_no_device_tip);
        String confirmText = activity.getString(R.string.connect);
        String cancelText = activity.getString(R.string.later);
        MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(getActivity(), content);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    startActivity(new Intent(getActivity(), StepByStepActivity.class));
                }
            }
        });
        dialog.setButtonText(confirmText, cancelText);
        dialog.show();
    }

    private void startTestPlay(String url) {
        showControler(url);
    }

    /**
     * Reuses the single TubiRemoteDialogFragment. Arguments can be set only while the fragment is
     * not yet added (the support Fragment rejects setArguments once active), so a dialog already
     * added is told to switch with playNewUrl instead.
     */
    private void showControler(String url) {
        FragmentManager fm = getFragmentManager();
        TubiRemoteDialogFragment dialogFragment = TubiRemoteDialogFragment.getInstance();
        boolean added = false;
        if (dialogFragment.isAdded()) {
            added = true;
        }

        String dialogTitle = "simple";
        if (TextUtils.isEmpty(dialogTitle)) {
            dialogTitle = getString(R.string.video_playing);
        }

        // The bundle carries the URL and title both as plain keys and inside a serializable
        // CastMediaInfo built from the same values; the raw URL and picture URL are empty.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("rawUrl", "");
        args.putString("name", dialogTitle);
        args.putString("picUrl", "");
        args.putBoolean("is_new", true);
        args.putSerializable("cast_media_info", new CastMediaInfo.Builder().setPlayUrl(url)
                .setVideoName(dialogTitle).setRawUrl("").setNew(true).build());

        if (!added) {// 如果没有添加，则设定参数
            dialogFragment.setArguments(args);
        } else {
            dialogFragment.playNewUrl(url, dialogTitle);
        }

        // show is skipped while the dialog is on screen, so the same instance is not shown twice.
        if (!dialogFragment.isVisible()) {
            dialogFragment.show(fm, "");
        }
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);


        // Reads the adult lock from the "SETTING_PRE" preferences, falling back to the key's
        // declared default.
        mAdult = SharePreferenceDataManager.getBoolean(ChromeApplication.getInstance(),
                "SETTING_PRE", SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key,
                SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.defaultValue.booleanValue());

        // The presenter is given this fragment as its view, so it calls back getSitesComplete and
        // getSitesFaild.
        mSitesPresenter = new SitesPresenter();
        mSitesPresenter.init(this);

        mContentRv = view.findViewById(R.id.content_rv);
        // Four tiles per row.
        mLayoutManager = new GridLayoutManager(getActivity(), 4);
        mContentRv.setLayoutManager(mLayoutManager);
        mContentRv.setHasFixedSize(true);
        mSiteAdapter = new SiteAdapter();
        mContentRv.setAdapter(mSiteAdapter);
        mContentRv.setNestedScrollingEnabled(false);

        initToolbar(view);

        configSearchBar(view);

        return view;
    }

    /**
     * Adds a site unless adult lock hides it or a listed site already has the same name
     * (TextUtils.equals, so two null names also match). For example, a default "Youtube" added
     * after the fixed "Youtube" tile is dropped, so whichever source comes first keeps its URL and
     * icon.
     */
    private void addSite(Site site) {
        if (mAdult && site.isSexy) {
            return;
        }
        for (Site listed : mSiteList) {
            if (TextUtils.equals(listed.name,site.name)) {
                return;
            }
        }
        mSiteList.add(site);
    }

    private void refreshData() {
        // Run twice around a fetch: the first call with an empty store sets mDefaultSitesNull and
        // starts getSitesASync. When that completes, getSitesCompleteM calls this again. If the
        // store is still empty, the flag is now true, so the else branch clears it and no second
        // fetch is made.
        List<Site> defaultSites = mSitesManager.getAllDefaultSites();
        // None stored yet: fetch them from the server once; getSitesComplete then refreshes again.
        if (defaultSites.isEmpty() && !mDefaultSitesNull) {
            mDefaultSitesNull = true;
            mSitesPresenter.getSitesASync();
        } else {
            mDefaultSitesNull = false;
        }
        for (Site site : defaultSites) {
            addSite(site);
        }
        // Posted even while a fetch is pending, so any sites just added are shown without waiting
        // for the server.
        mMainHandler.sendEmptyMessage(ACTION_DEFAULT_SITES_COMPLETE);
    }

    /**
     * Builds tiles from the stored manual sites. Each keeps its icon color and stored icon bytes
     * as a bitmap, and is marked fromManual so it offers long-press delete. The "Local Cast" tile
     * follows; its url "local" is the marker that onBindViewHolder and the click handler test for.
     * Fixed partner and video-site tiles are added only in the MoviCast channel build. Since
     * onResume calls this every time, addSite's name check keeps those tiles from repeating.
     */
    public void appendManualSiteList() {
        final Site localOption = new Site("Local Cast", "local", "", false);
        List<SiteBean> manualSite = ManualSiteManager.getInstance().getAllManualSites();
        for (SiteBean site : manualSite) {
            Site newSite = new Site(site.name, site.rowUrl, "", false);
            newSite.domainColor = site.iconColor;
            if (site.picBuffer != null) {
                // The stored bytes are decoded as a bitmap so the tile can show the icon directly
                // instead of loading iconUrl, which is empty for manual sites.
                Bitmap bmp = BitmapFactory.decodeByteArray(site.picBuffer, 0, site.picBuffer.length);
                newSite.setIconBitmap(bmp);
            }
            newSite.fromManual = true;
            addSite(newSite);
        }
        addSite(localOption);

        if (ManifestUtil.isMoviCastChannel(getActivity())) {
            Site moviCastOption = new Site("PartnerTV", "http://partner.example/contents",
                    "http://download.vendor.example/dongle/videosdk/icon/partner.png", false);
            moviCastOption.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.movicast));
            addSite(moviCastOption);
            addSite(new Site("Youtube", "https://www.youtube.com",
                    "http://download.vendor.example/dongle/videosdk/icon/youtube.png", false));
            addSite(new Site("Dailymotion", "https://www.dailymotion.com",
                    "http://download.vendor.example/dongle/videosdk/icon/Dailymotion.png", false));
            addSite(new Site("Vimeo", "https://vimeo.com/",
                    "http://download.vendor.example/dongle/videosdk/icon/vimo.png", false));
            addSite(new Site("TED", "https://www.ted.com",
                    "http://download.vendor.example/dongle/videosdk/icon/TED.png", false));
            addSite(new Site("Indoxxi", "https://xxi.movie",
                    "http://download.vendor.example/dongle/videosdk/icon/Indoxxi.png", false));
        }
    }


    /**
     * Shows the screen title in the toolbar's own TextView and clears the toolbar title so it is
     * not drawn a second time. It then installs the toolbar as the action bar, which requires the
     * host to be an AppCompatActivity.
     */
    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.tb_toolbar);
        if (toolbar != null) {
            TextView toolbarTv = toolbar.findViewById(R.id.tv_title_toolbar);
            toolbarTv.setText(R.string.sites);
            toolbar.setTitle("");
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    private ISitesContract.ISitesPresenter mSitesPresenter;

    /**
     * Reached from MainHandler after the server fetch; it reloads only while refreshData has
     * marked a fetch as pending.
     */
    private void getSitesCompleteM() {
        if (mDefaultSitesNull) {
            refreshData();
        }
    }

    @Override
    public void getSitesComplete() {
        // Only posts a message; reloading and adapter updates happen when MainHandler handles it.
        mMainHandler.sendEmptyMessage(ACTION_SITES_COMPLETE);
    }

    @Override
    public void getSitesFaild() {

    }

    /**
     * Caches the views of one item_site tile so binding does not look them up again.
     */
    class SiteViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mRootRl;
        public TextView mNameTv;
        public ImageView mIconIv;
        public TextView mDomainTv;
        public RelativeLayout mDomainRl;

        public SiteViewHolder(View itemView) {
            super(itemView);
            mRootRl = itemView.findViewById(R.id.root_ll);
            mNameTv = itemView.findViewById(R.id.name_tv);
            mIconIv = itemView.findViewById(R.id.icon_iv);
            mDomainTv = itemView.findViewById(R.id.domain_tv);
            mDomainRl = itemView.findViewById(R.id.domain_rl);
        }

    }

    class SiteAdapter extends RecyclerView.Adapter {

        public SiteAdapter() {
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_site, null);
            return new SiteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final SiteViewHolder itemHolder = (SiteViewHolder) viewHolder;

            // The holder is marked non-recyclable, so RecyclerView does not reuse it for another
            // row.
            itemHolder.setIsRecyclable(false);
            final Site site = mSiteList.get(position);

            // The icon source is chosen in order. The local marker loads through Glide with the
            // folder placeholder. A preloaded bitmap (manual or partner tiles) is set directly.
            // Anything else loads iconUrl through Glide, with the generic site icon until it
            // arrives. Glide is bound to the application context, not to the fragment.
            if (TextUtils.equals(site.url, "local")) {
                Glide.with(ChromeApplication.getInstance())
                        .load(site.iconUrl)
                        .asBitmap()
                        .placeholder(R.drawable.local_folder)
                        .centerCrop()
                        .into(itemHolder.mIconIv);
            } else if (site.iconBitmap != null) {
                itemHolder.mIconIv.setImageBitmap(site.iconBitmap);
                if (site.domainColor != 0) {
                }
            } else {
                Glide.with(ChromeApplication.getInstance())
                        .load(site.iconUrl)
                        .asBitmap()
                        .placeholder(R.drawable.website_default)
                        .centerCrop()
                        .into(itemHolder.mIconIv);
            }

            itemHolder.mNameTv.setText(site.name);

            itemHolder.mRootRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A name ending in "hls" is cast rather than browsed, and the device count
                    // decides the path. With exactly one device it is selected automatically; with
                    // none the connect prompt appears; with more, for example two, the chooser
                    // from selectDevice opens.
                    if (site.name.endsWith("hls")) {
                        List<Device> devices = DeviceContainer.getInstance().getDevices();
                        if (devices.size() == 1) {
                            DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
                            startTestPlay(site.url);
                        } else if (devices.size() == 0) {
                            showNoDeviceDialog();
                        } else {
                            selectDevice(site.url);
                        }
                    } else if (TextUtils.equals(site.url, "local")) {
                        Intent intent = new Intent(getActivity(), LocalActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        // Ordinary tiles are opened by the host, so this path needs the fragment
                        // to be inside MainActivity.
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.loadUrlByHomePage(site.url);
                    }


                }
            });
            // Only manual tiles get the delete prompt; other tiles have any listener cleared.
            if (site.fromManual) {
                itemHolder.mRootRl.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(getActivity(), getString(R.string.label_sure_to_delete));
                        dialog.setButtonText(getString(R.string.yes), getString(R.string.cancel));
                        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Index 1 is the second button, labelled cancel by setButtonText
                                // above; any other index deletes the site from ManualSiteManager
                                // by URL, removes it from the grid and refreshes it.
                                if (which != 1) {
                                    ManualSiteManager.getInstance().delete(site.url);
                                    mSiteList.remove(site);
                                    mSiteAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(R.string.delete_success, true);
                                }
                            }
                        });
                        dialog.show();
                        return true;
                    }
                });
            } else {
                itemHolder.mRootRl.setOnLongClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return mSiteList.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Manual and fixed tiles are appended on every resume and shown at once. The default
        // reload is skipped while mDefaultSitesNull is true, because a server fetch is pending and
        // getSitesComplete will run it.
        appendManualSiteList();
        mSiteAdapter.notifyDataSetChanged();
        if (!mDefaultSitesNull) {
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    MaterialSearchBar searchBar;
    /**
     * Time of the last suggestion query, used to space queries at least 1000 ms apart.
     */
    private long lastEditTime = 0;
    /**
     * Filled by the background search task and read by the suggestion listeners. Suggestions are
     * built from this list in the same order, so a suggestion's position indexes the matching
     * entry.
     */
    List<SearchSiteEntity> mSearchResults = null;
    /**
     * True only while a default-site fetch started by refreshData is pending; see refreshData for
     * how it is set and cleared.
     */
    private boolean mDefaultSitesNull = false;

    private void configSearchBar(View view) {
        searchBar = view.findViewById(R.id.searchBar);
        searchBar.setOnSearchActionListener(this);
        searchBar.setNavButtonEnabled(false);
        searchBar.setCardViewElevation(10);
        searchBar.setSuggstionsClickListener(new SuggestionsAdapter.OnItemViewClickListener() {
            @Override
            public void OnItemClickListener(int position, View v) {
                // The suggestion position is used to look up the entry; a URL that HostUtil
                // rejects shows a toast instead of loading.
                if (!mSearchResults.isEmpty()) {
                    SearchSiteEntity result = mSearchResults.get(position);
                    if (HostUtil.isWebSite(result.url)) {
                        ((MainActivity) getActivity()).loadUrlByHomePage(result.url);
                    } else {
                        Toast.makeText(getActivity(), R.string.valide_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void OnItemDeleteListener(int position, View v) {
                // Removes the entry here first, then lets the search bar drop its suggestion,
                // keeping the two lists aligned by position.
                mSearchResults.remove(position);
                searchBar.OnItemDeleteListener(position, v);
            }
        });
        searchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimmed text decides the path: empty text clears and hides the suggestions
                // without a query.
                final String editText = searchBar.getText().toString().trim();
                if (TextUtils.isEmpty(editText)) {
                    searchBar.clearSuggestions();
                    searchBar.hideSuggestionsList(true);
                } else {

                    // Math.abs keeps the check working if the clock moves back. For example, edits
                    // at 0 ms, 400 ms and 1200 ms query at 0 and 1200; the 400 ms text is never
                    // queried on its own.
                    long now = System.currentTimeMillis();
                    // Query at most once per second while typing
                    if (Math.abs(now - lastEditTime) >= 1000) {
                        lastEditTime = now;
                        // The presenter query runs in the background; the suggestion updates are
                        // posted back to the search bar with View.post, because views are changed
                        // only on their own thread.
                        MyTask.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // The field is replaced from the background thread, and only the
                                // URLs are passed on as suggestion strings.
                                mSearchResults = mSitesPresenter.getSearchSitesResult(editText);
                                final List<String> suggest = new ArrayList<>();
                                if (!mSearchResults.isEmpty()) {
                                    for (SearchSiteEntity siteEntity : mSearchResults) {
                                        suggest.add(siteEntity.url);
                                    }
                                }
                                searchBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchBar.setLastSuggestions(suggest);
                                        if (suggest.isEmpty()) {
                                            searchBar.hideSuggestionsList(true);
                                        } else {
                                            searchBar.showSuggestionsList();
                                        }
                                    }
                                });
                            }
                        }, true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onSearchStateChanged(boolean enabled) {
    }

    @Override
    public void onSearchConfirmed(CharSequence text) {

        String url = text.toString().trim();
        if (!TextUtils.isEmpty(url.trim())) {
            if (HostUtil.isWebSite(url)) {
                ((MainActivity) getActivity()).loadUrlByHomePage(url);
            } else {
                String queryUrl = "https://www.google.com.hk/search?q=%s&tbm=vid";
                url = String.format(queryUrl, URLEncoder.encode(url));
                ((MainActivity) getActivity()).loadUrlByHomePage(url);
            }
        }

    }

    @Override
    public void onButtonClicked(int buttonCode) {
        // Only button code 1 reacts, with a toast; other codes are ignored.
        switch (buttonCode) {
            case 1:
                ToastUtil.showToast("onButtonClicked " + "BUTTON_SPEECH", true);
                break;
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; AbsMainHandler hands the fragment
     * to onHandleMessage.
     */
    public static class MainHandler extends AbsMainHandler<HomeFragment> {

        public MainHandler(HomeFragment homeFragment) {
            super(homeFragment);
        }

        @Override
        public void onHandleMessage(Message msg, HomeFragment homeFragment) {
            // ACTION_SITES_COMPLETE may reload the default sites, while
            // ACTION_DEFAULT_SITES_COMPLETE only redraws the grid from mSiteList.
            switch (msg.what) {

                case ACTION_SITES_COMPLETE:
                    homeFragment.getSitesCompleteM();
                    break;
                case ACTION_DEFAULT_SITES_COMPLETE:
                    homeFragment.mSiteAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

}
