/*
 * Binds a list of MusicInfo entries to song rows in a RecyclerView. The list is kept as passed in,
 * not copied. onCreateViewHolder inflates a row and caches its views in ItemHolder.
 * onBindViewHolder fills them from the entry and hands a tap to LocalVideoAdapter.castLocalFile,
 * which chooses the device and starts playback.
 */
package com.seltetra.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.entity.MusicInfo;
import com.tubicast.R;

import java.util.List;

/**
 * Rows of local songs (type icon, title, artist, duration); a tap casts the file to the TV the
 * same way as a local video.
 */
public class LocalMusicAdapter extends RecyclerView.Adapter {

    private AppCompatActivity mActivity;
    private List<MusicInfo> mMusicList;

    public LocalMusicAdapter(AppCompatActivity activity, List<MusicInfo> list) {
        this.mActivity = activity;
        this.mMusicList = list;
    }

    /**
     * The icon for an audio file, chosen by its suffix (case-insensitive): FLAC files get
     * ic_audio_flac, every other file the generic audio icon.
     */
    public static int getFileType(String path) {
        // Example: "Song.FLAC" is lowercased to "song.flac" and gets the FLAC icon, while a null
        // or empty path falls through to the generic icon.
        if (!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".flac")) {
            return R.drawable.ic_audio_flac;
        }
        return R.drawable.home_various_audio;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MusicInfo music = mMusicList.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.mIconIv.setImageResource(getFileType(music.data));
        itemHolder.mNameTv.setText(music.musicName);
        itemHolder.mArtistTv.setText(music.artist);
        // duration is in milliseconds; 245000 / 1000 = 245 seconds, which formatElapsedTime shows
        // as "04:05".
        itemHolder.mDurationTv.setText(DateUtils.formatElapsedTime(music.duration / 1000));
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file path in data is cast with the song title as its name.
                LocalVideoAdapter.castLocalFile(mActivity, music.data, music.musicName);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mMusicList == null ? 0 : mMusicList.size();
    }

    /**
     * Looks up the row's four views once per inflated row, so rebinding only sets their content.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView mIconIv;
        TextView mNameTv;
        TextView mArtistTv;
        TextView mDurationTv;

        public ItemHolder(View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.icon_iv);
            mNameTv = itemView.findViewById(R.id.name_tv);
            mArtistTv = itemView.findViewById(R.id.artist_tv);
            mDurationTv = itemView.findViewById(R.id.duration_tv);
        }
    }
}
