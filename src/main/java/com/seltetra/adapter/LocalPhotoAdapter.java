/*
 * Shows local photos as a grid of thumbnails in a RecyclerView. Each cell's image is loaded by
 * Glide from the entry's thumbnail path, cropped to fill the cell. A tap passes the tapped
 * LocalImage to the owning LocalPhotoFragment through onItemClick. The list is used as passed in,
 * not copied.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seltetra.entity.LocalImage;
import com.seltetra.mytube.activity.LocalPhotoFragment;
import com.tubicast.R;

import java.util.ArrayList;

/**
 * Grid cells of local photos; a tap hands the photo back to the fragment, which opens the
 * full-screen viewer.
 */
public class LocalPhotoAdapter extends RecyclerView.Adapter {

    /**
     * Glide requests are bound to this context.
     */
    private Context mContext;
    /**
     * The key of the group this grid shows; "" for the whole list.
     */
    private String mKey;
    private ArrayList<LocalImage> mImageList;
    private LocalPhotoFragment mFragment;

    public LocalPhotoAdapter(Context context, String key, ArrayList<LocalImage> list, LocalPhotoFragment fragment) {
        this.mContext = context;
        this.mKey = key;
        this.mImageList = list;
        this.mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_photo, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener below captures the entry of this position at bind
        // time.
        final LocalImage image = mImageList.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        // Uses the thumbnail path rather than the full image, so the grid loads small files;
        // crossFade animates the image in when it arrives.
        Glide.with(mContext).load(image.thumnailPath).centerCrop().crossFade().into(itemHolder.mPhotoIv);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.onItemClick(image);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mImageList == null ? 0 : mImageList.size();
    }

    /**
     * Caches the single photo view so rebinding skips the view lookup.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView mPhotoIv;

        public ItemHolder(View itemView) {
            super(itemView);
            mPhotoIv = itemView.findViewById(R.id.photo_iv);
        }
    }
}
