/*
 * Shows a list shared through WeakDataHolder as a three-column grid, with the toolbar titled from
 * the "name" extra. intentTo sets only the title, so the list must be stored in the holder before
 * the screen starts.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.seltetra.adapter.LocalImageWallAdapter;
import com.seltetra.util.WeakDataHolder;
import com.tubicast.R;

import java.util.ArrayList;

public class LocalPictureWallActivity extends Activity{

    private LocalImageWallAdapter mWallAdapter;
    private Toolbar mToolbar;
    private RecyclerView mContentRv;

    public static void intentTo(Context context, String fileName) {
        Intent intent = new Intent(context, LocalPictureWallActivity.class);
        intent.putExtra("name", fileName);
        context.startActivity(intent);
    }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_recycleview);
            mToolbar = findViewById(R.id.toolbar);
            mContentRv = findViewById(R.id.content_rv);
            Intent intent = getIntent();
            if (intent != null) {
                // The list is read from the holder under key "2", not from the intent. Only the
                // title arrives as an extra.
                ArrayList imageVideoInfos = (ArrayList) WeakDataHolder.getInstance().getData("2");
                String name = intent.getStringExtra("name");
                mToolbar.setTitle(name);
                mWallAdapter = new LocalImageWallAdapter(this, imageVideoInfos);
                // GridLayoutManager with span count 3 puts three items in each row.
                GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                mContentRv.setLayoutManager(layoutManager);
                mContentRv.setAdapter(mWallAdapter);
            }
        }
}
