/*
 * Shows saved video entries in a RecyclerView with title, last-used time, thumbnail and a playing
 * marker. In edit mode, tapping a row toggles its selected flag instead of opening it.
 * onBindViewHolder fills each row and wires two click paths. The first is the whole row, which
 * either toggles selection or forwards to the registered OnItemClickListener. The second is the
 * check area, handled by this adapter's own onClick using the position stored as that view's tag.
 * Selection lives in each VideoBean, so getData lets the caller read which items were picked.
 */
package com.seltetra.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltetra.databases.VideoBean;
import com.tubicast.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * The caller's list is kept by reference, so outside changes show up only after the caller
     * notifies the adapter.
     */
    private List<VideoBean> mData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Formats lastTime as short weekday, month, day of month and 24-hour time, in the default
     * locale.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("EEE MMM d HH:mm");
    public int longClickPosition = 0;
    /**
     * setEditMode changes this without refreshing rows, so the caller must notify the adapter for
     * visible rows to rebind with the check area shown or hidden.
     */
    public boolean mEditMode;

    public FavoritesAdapter(List<VideoBean> data) {
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_item_check) {
            // The tag is the adapter position written at bind time, so it can go stale if items
            // move without a rebind.
            int position = (int) v.getTag();
            VideoBean bean = mData.get(position);
            bean.selected = !bean.selected;

            View image = v.findViewById(R.id.image_item_check);
            image.setSelected(bean.selected);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_video;
        TextView tv_duration;
        TextView tv_title;
        TextView tv_log;
        ImageView iv_playing;
        ImageView iv_check;
        View layout_check;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_video = itemView.findViewById(R.id.iv_video_pic);
            tv_duration = itemView.findViewById(R.id.tv_video_duration);
            tv_title = itemView.findViewById(R.id.tv_video_title);
            tv_log = itemView.findViewById(R.id.tv_video_log);
            iv_playing = itemView.findViewById(R.id.iv_video_pic_s);

            iv_check = itemView.findViewById(R.id.image_item_check);
            layout_check = itemView.findViewById(R.id.layout_item_check);
        }
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickLitener) {
        this.mOnItemClickListener = onItemClickLitener;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public List<VideoBean> getData() {
        return mData;
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoBean bean = mData.get(position);
        holder.tv_title.setText(bean.name);
        String timeStr = mTimeFormat.format(bean.lastTime);
        holder.tv_log.setText(timeStr);

        Glide.with(ChromeApplication.getInstance()).load(bean.picUrl).centerCrop().dontAnimate().into(holder.iv_video);

        if (bean.playing) {
            holder.iv_playing.setVisibility(View.VISIBLE);
        } else {
            holder.iv_playing.setVisibility(View.GONE);
        }

        // Both click handlers and the check area's visibility are set up only when a listener has
        // been registered; without one, rows ignore taps and keep whatever check state the
        // recycled view had.
        if (mOnItemClickListener != null) {
            //设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Read at click time rather than using the bound position, so the index
                    // matches the row's current place in the layout.
                    int pos = holder.getLayoutPosition();
                    if (mEditMode) {
                        VideoBean bean = mData.get(pos);
                        bean.selected = !bean.selected;

                        // Here v is the row view, so the lookup finds the checkbox image inside
                        // that row.
                        View image = v.findViewById(R.id.image_item_check);
                        image.setSelected(bean.selected);
                    } else {
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                }
            });
            if (mEditMode) {
                holder.layout_check.setVisibility(View.VISIBLE);
                holder.iv_check.setSelected(bean.selected);
            } else {
                holder.layout_check.setVisibility(View.GONE);
            }
            holder.layout_check.setTag(position);
            holder.layout_check.setOnClickListener(this);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
