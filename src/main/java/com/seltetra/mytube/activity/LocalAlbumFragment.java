/*
 * Shows locally found image albums in a vertical list once another component hands over the
 * scanned data. The view is created with its progress bar and list; nothing is bound until
 * showContent is called. Each call builds a new LocalAlbumAdapter from the given map and gallery
 * list.
 */
package com.seltetra.mytube.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.seltetra.adapter.LocalAlbumAdapter;
import com.seltetra.entity.LocalImage;
import com.seltetra.entity.LocalImageGallery;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.Map;

public class LocalAlbumFragment extends Fragment
{
    private RecyclerView mContentRv;
    private ProgressBar mWaitPb;//等待加载数据
    private LocalAlbumAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_local_album, container, false);
        mContentRv = view.findViewById(R.id.content_rv);
        mWaitPb = view.findViewById(R.id.wait_pb);

        return view;
    }

    /**
     * Does nothing until onCreateView has run, because the progress bar is still null then. Null
     * or empty galleries only hide the progress bar and leave the list without an adapter.
     */
    public void showContent(Map<String, ArrayList<LocalImage>> localImageMap,
                            ArrayList<LocalImageGallery> localImageGalleries)
    {
        if (mWaitPb != null)
        {
            if (localImageGalleries == null || localImageGalleries.isEmpty())
            {
                mWaitPb.setVisibility(View.GONE);
                return;
            }
            mWaitPb.setVisibility(View.GONE);
            // The map and gallery list go to the adapter as given. A later call replaces both the
            // adapter and the layout manager.
            mAdapter = new LocalAlbumAdapter(getActivity(),localImageMap,localImageGalleries);
            LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
            mContentRv.setLayoutManager(layoutManager);
            mContentRv.setAdapter(mAdapter);
        }
    }
}
