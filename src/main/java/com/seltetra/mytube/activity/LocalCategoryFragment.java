/*
 * Builds the phone-media home screen as a three-column grid of four fixed entries: image, video,
 * audio and one web entry. onCreateView fills mCategoryList, and initView binds it through
 * SiteAdapter. SiteAdapter reads that list and the parallel icons array by adapter position. A tap
 * on a native entry starts LocalResActivity with the fragment class to show. A tap on the entry
 * that carries a URL hands it to the host MainActivity instead.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.util.Utils;
import com.seltetra.view.GridSpaceItemDecoration;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地媒体分类条目
 */

public class LocalCategoryFragment extends Fragment
{
    private RecyclerView mContentRv;
    private SiteAdapter mSiteAdapter;
    private GridLayoutManager mLayoutManager;
    private Handler mMainHandler;
    private Context mContext = null;
    /**
     * Indexed by adapter position, in the same order as mCategoryList: image, video, audio, then
     * the web entry reusing the video icon. It must hold at least as many entries as
     * mCategoryList.
     */
    private int icons[] = new int[]{
            R.drawable.home_various_image, R.drawable.home_various_video, R.drawable.home_various_audio,
            R.drawable.home_various_video
    };
    /**
     * This is the single source for the adapter's count and labels. Its order must match icons and
     * the position checks in the click handler.
     */
    private List<LocalCategoryFragment.LocalCategoryItem> mCategoryList = new ArrayList<LocalCategoryFragment.LocalCategoryItem>();

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
        mMainHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_local_category, container, false);

        // Cleared first, because onCreateView runs again whenever the view is recreated while the
        // fragment instance is kept; without this the four entries would be appended again.
        mCategoryList.clear();
        TextView titleTv = view.findViewById(R.id.tv_title_toolbar);
        titleTv.setText(R.string.phone_media);
        mCategoryList.add(new LocalCategoryFragment.LocalCategoryItem(0, getActivity().getString(R.string.home_item_local_content_image)));
        mCategoryList.add(new LocalCategoryFragment.LocalCategoryItem(1, getActivity().getString(R.string.home_item_local_content_video)));
        mCategoryList.add(new LocalCategoryFragment.LocalCategoryItem(2, getActivity().getString(R.string.home_item_local_content_audio)));
        // Only this entry gets a URL, which makes the click handler open it as a page rather than
        // a local media screen.
        mCategoryList.add(new LocalCategoryFragment.LocalCategoryItem(3, getActivity().getString(R.string.home_item_local_content_xstream), "http://www.tvguide.example/tvinfo"));

        initView(view);
        return view;
    }

    private void initView(View view)
    {
        mContentRv = view.findViewById(R.id.content_rv);

        // The 3 dp spacing is converted to pixels with the attached context, so initView relies on
        // onAttach having set mContext first.
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(Utils.dip2px(mContext, 3));
        mContentRv.addItemDecoration(gridSpaceItemDecoration);
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mContentRv.setLayoutManager(mLayoutManager);
        mContentRv.setHasFixedSize(true);

        mSiteAdapter = new SiteAdapter();
        mContentRv.setAdapter(mSiteAdapter);
    }

    public class SiteViewHolder extends RecyclerView.ViewHolder
    {
        public ViewGroup mRootRl;
        public TextView mNameTv;
        public ImageView mIconIv;

        public SiteViewHolder(View itemView)
        {
            super(itemView);
            mRootRl = itemView.findViewById(R.id.root_ll);
            mNameTv = itemView.findViewById(R.id.name_tv);
            mIconIv = itemView.findViewById(R.id.icon_iv);
        }
    }

    class SiteAdapter extends RecyclerView.Adapter
    {

        /**
         * Ids are just the row positions, which stay stable here because the list is fixed after
         * onCreateView.
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_category,
                    null);
            LocalCategoryFragment.SiteViewHolder holder = new SiteViewHolder(view);
            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            SiteViewHolder siteViewHolder = (SiteViewHolder) holder;
            siteViewHolder.setIsRecyclable(false);
            LocalCategoryFragment.LocalCategoryItem item = mCategoryList.get(position);
            siteViewHolder.mNameTv.setText(item.name);
            siteViewHolder.mIconIv.setImageResource(icons[position]);
            // The position is stored on the row view so the listener reads it at click time. The
            // value is then used for both the list entry and the category choice.
            siteViewHolder.mRootRl.setTag(position);
            siteViewHolder.mRootRl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int position = (int) view.getTag();
                    LocalCategoryFragment.LocalCategoryItem item = mCategoryList.get(position);
                    // Entries with a non-empty URL require the host activity to be a MainActivity,
                    // since the cast is unconditional.
                    if (!TextUtils.isEmpty(item.url))
                    {
                        ((MainActivity) getActivity()).loadUrlByHomePage(item.url);
                    } else
                    {
                        // The photo fragment is the default for every position other than 1
                        // (video) and 2 (audio). Position 0 therefore opens photos; the web entry
                        // at 3 never gets here because it has a URL.
                        String className = LocalPhotoFragment.class.getName();
                        if (position == 1)
                        {
                            className = LocalVideoFragment.class.getName();
                        } else if (position == 2)
                        {
                            className = LocalMusicFragment.class.getName();
                        }
                        // The fragment class name is nested in a Bundle under "local_category"
                        // with key "class_name". The receiving activity has to read the same two
                        // keys.
                        Intent intent = new Intent(mContext, LocalResActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("class_name", className);
                        intent.putExtra("local_category", bundle);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return mCategoryList.size();
        }
    }

    /**
     * For the built-in entries, id equals the list index, but the click handler goes by adapter
     * position, not by id.
     */
    public static class LocalCategoryItem
    {
        public int id;
        public String name;
        public String url;

        public LocalCategoryItem(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public LocalCategoryItem(int id, String name, String url)
        {
            this(id, name);
            this.url = url;
        }
    }
}
