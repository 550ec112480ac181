/*
 * Transparent, undimmed dialog that shows a title, a tip image and a vertical list of strings.
 * Tapping a row or the image is passed, together with the dialog, to an optional
 * ItemClickListener. onCreate sets up the window and calls initView, which creates the inflater
 * the list adapter uses to build row views. initView must therefore run before any rows are laid
 * out.
 */
package com.seltetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tubicast.R;

public class TipCastDialog extends Dialog {

    private ImageView mTipIv;
    private TextView mTipTv;
    private RecyclerView mContentRv;
    private ItemsAdapter mAdapter;
    private String[] mDataList;
    private String mTitle;
    private Drawable mTipDrawable;
    private ItemClickListener mItemClickListner;
    private LayoutInflater mInflater;

    /**
     * onItemClick receives the row index into the constructor's string array and onTipIvClick
     * fires for the tip image; neither dismisses the dialog by itself.
     */
    public interface ItemClickListener{
        void onItemClick(Dialog dialog, int position);
        void onTipIvClick(Dialog dialog);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView mNameTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * Reads the enclosing dialog's array and inflater directly; the item count equals the array
     * length.
     */
    class ItemsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.item_tip_cast, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.mNameTv.setText(mDataList[position]);
            // The row position is captured at bind time and passed on when the row is clicked.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListner != null){
                        mItemClickListner.onItemClick(TipCastDialog.this, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.length;
        }
    }

    public TipCastDialog(@NonNull Context context, String[] dataList, String title, Drawable tipDrawable, ItemClickListener itemClickListner) {
        super(context);
        mTitle = title;
        mTipDrawable = tipDrawable;
        mDataList = dataList;
        mItemClickListner = itemClickListner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip_cast);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A dim amount of zero leaves the screen behind the dialog undimmed.
        getWindow().getAttributes().dimAmount=0;
        initView();
    }

    public void initView() {
        mTipIv = findViewById(R.id.tip_iv);
        mTipTv = findViewById(R.id.tip_tv);
        mContentRv = findViewById(R.id.content_rv);
        // Must be assigned before the adapter creates its first view holder, because
        // onCreateViewHolder inflates rows with it.
        mInflater = LayoutInflater.from(getContext());
        mTipTv.setText(mTitle);
        // The drawable is set as the background, so it is stretched to the view's bounds.
        mTipIv.setBackground(mTipDrawable);
        mAdapter = new ItemsAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mContentRv.setLayoutManager(linearLayoutManager);
        mContentRv.setAdapter(mAdapter);
        mTipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListner != null){
                    mItemClickListner.onTipIvClick(TipCastDialog.this);
                }
            }
        });
    }
}
