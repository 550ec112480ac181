/*
 * Shows local images as Glide thumbnails, one per row item. Tapping one stores the whole image
 * list in WeakDataHolder under the key "3" and opens LocalPictureCastActivity at the tapped index.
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
import com.seltetra.mytube.activity.LocalPictureCastActivity;
import com.seltetra.util.WeakDataHolder;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

public class LocalImageWallAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Kept by reference and cast to ArrayList at click time, so callers must pass an ArrayList or
     * the tap throws ClassCastException.
     */
    private List<LocalImage> mImageList;

    public LocalImageWallAdapter(Context context, List<LocalImage> list) {
        this.mContext = context;
        this.mImageList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_image_wall, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LocalImage idInfo = mImageList.get(position);

        ItemHolder itemHolder = (ItemHolder) holder;
        Glide.with(mContext).load(idInfo.filePath).centerCrop().crossFade().into(itemHolder.imgIv);

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WeakDataHolder.getInstance().saveData("3", (ArrayList<LocalImage>) mImageList);

                // Uses the position captured when the row was bound, which matches the stored list
                // only as long as that list has not changed since.
                LocalPictureCastActivity.intentTo(mContext, position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mImageList != null ? mImageList.size() : 0;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView imgIv;

        public ItemHolder(View itemView) {
            super(itemView);
            imgIv = itemView.findViewById(R.id.local_iv);
        }
    }
}
