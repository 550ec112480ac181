/*
 * Lists history strings in a RecyclerView, reusing FavoritesAdapter's row layout and ViewHolder
 * and showing each string only in the duration text view. updateData swaps the whole list and
 * redraws every row. Taps are forwarded to a FavoritesAdapter.OnItemClickListener with the row's
 * current layout position.
 */
package com.seltetra.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tubicast.R;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    private ArrayList<String> mData;
    private FavoritesAdapter.OnItemClickListener mOnItemClickListener;

    public HistoryAdapter(ArrayList<String> data) {
        this.mData = data;
    }

    /**
     * Replaces the list reference rather than merging, and notifyDataSetChanged rebinds all rows
     * because no finer change information is kept.
     */
    public void updateData(ArrayList<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public FavoritesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv, parent, false);
        return new FavoritesAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_video;
        TextView tv_duration;
        TextView tv_title;
        TextView tv_log;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_video = itemView.findViewById(R.id.iv_video_pic);
            tv_duration = itemView.findViewById(R.id.tv_video_duration);
            tv_title = itemView.findViewById(R.id.tv_video_title);
            tv_log = itemView.findViewById(R.id.tv_video_log);
        }
    }
    public void setOnItemClickLitener(FavoritesAdapter.OnItemClickListener onItemClickLitener) {
        this.mOnItemClickListener = onItemClickLitener;
    }
    @Override
    public void onBindViewHolder(final FavoritesAdapter.ViewHolder holder, int position) {

        // Only the duration field is filled; title, time and thumbnail keep whatever the recycled
        // row or layout already held.
        holder.tv_duration.setText(mData.get(position));

        // Tap handling is wired only when a listener was set before binding, so rows bound earlier
        // get no click handler until they rebind.
        if (mOnItemClickListener != null) {
            //设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
