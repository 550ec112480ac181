/*
 * Shows one row per local image gallery, with a thumbnail loaded by Glide, the gallery name and
 * how many images it holds. The count and the click action both look up the gallery's image list
 * in imageInfos by galleryName, so every gallery in galleryInfos needs a matching key there. A tap
 * stores that list in WeakDataHolder under the key "2" and opens LocalPictureWallActivity with the
 * gallery name.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltetra.entity.LocalImage;
import com.seltetra.entity.LocalImageGallery;
import com.seltetra.mytube.activity.LocalPictureWallActivity;
import com.seltetra.util.WeakDataHolder;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalAlbumAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Image lists keyed by gallery name: galleryInfos sets the row order and count, while this map
     * only supplies each gallery's contents.
     */
    private Map<String, ArrayList<LocalImage>> imageInfos = null;
    private List<LocalImageGallery> galleryInfos = null;

    public LocalAlbumAdapter(Context context, Map<String, ArrayList<LocalImage>> imageInfos, List<LocalImageGallery> galleryInfos) {
        super();
        this.mContext = context;
        this.imageInfos = imageInfos;
        this.galleryInfos = galleryInfos;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_local_album, parent,
                false);

        return new LocalAlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalAlbumViewHolder albumHolder = (LocalAlbumViewHolder) holder;

        // Declared final so the click listener reads the gallery bound to this row at bind time.
        final LocalImageGallery gallery = galleryInfos.get(position);

        Glide.with(mContext).load(gallery.filePath).centerCrop().crossFade().dontAnimate().into(albumHolder.mThumnailIv);

        albumHolder.mNameTv.setText(gallery.galleryName);
        // Throws if the map has no entry for this gallery name, because size is called on the
        // lookup result.
        albumHolder.mNumTv.setText(String.valueOf(imageInfos.get(gallery.galleryName).size()));
        albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is stored before the activity is started, so it is already in place
                // when the next screen opens.
                WeakDataHolder.getInstance().saveData("2", LocalAlbumAdapter.this.imageInfos.get(gallery.galleryName));

                LocalPictureWallActivity.intentTo(mContext, gallery.galleryName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryInfos == null ? 0 : galleryInfos.size();
    }

    static class LocalAlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView mThumnailIv;
        private TextView mNameTv;
        private TextView mNumTv;

        public LocalAlbumViewHolder(View itemView) {
            super(itemView);
            mThumnailIv = itemView.findViewById(R.id.thumnail_iv);
            mNameTv = itemView.findViewById(R.id.name_tv);
            mNumTv = itemView.findViewById(R.id.num_tv);
        }
    }
}
