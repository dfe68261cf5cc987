/*
 * Shows the "more" videos of a video detail page as fixed-size cards, one per MoreListBean. Sizes
 * are converted from dp to pixels once in the constructor. bindMoreItem then sets each card's
 * spacer and content width, fills title and cover, and wires a tap that dispatchItemClick forwards
 * to the OnMoreItemClickListener. onCreateViewHolder and onBindViewHolder only delegate to the
 * public inflateMoreHolder and bindMoreItem, and setItems swaps the list and redraws everything.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.models.VideoDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情"更多"列表适配器
 */
public class VideoMoreAdapter extends RecyclerView.Adapter {
    /**
     * The constructor and setItems store the caller's list itself; it may be null, which
     * getItemCount and bindMoreItem treat as empty.
     */
    private List<VideoDetailModel.MoreListBean> items = new ArrayList<>();
    /**
     * Spacer width before the first card, wider than the spacer before every later card.
     */
    private int firstItemMargin;
    private int itemMargin;
    private int itemHeight;
    private int itemWidth;

    private final Context context;
    private OnMoreItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder is a MoreViewHolder, since onCreateViewHolder creates no other type.
        bindMoreItem((MoreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateMoreHolder(parent, viewType);
    }

    public VideoMoreAdapter(Context context, List<VideoDetailModel.MoreListBean> items) {
        this.context = context;
        this.items = items;
        // Runs after context is assigned, because the dp conversion reads it.
        initSizes();
    }

    private void initSizes() {

        firstItemMargin = CommonUtils.dpToPx(context, 15.0F);
        itemMargin = CommonUtils.dpToPx(context, 5.0F);

        itemHeight = CommonUtils.dpToPx(context, 120.0F);
        // Width is 16/9 of height in integer math, e.g. a height of 360px gives 640px.
        itemWidth = itemHeight * 16 / 9;
    }

    public void setItems(List<VideoDetailModel.MoreListBean> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    public MoreViewHolder inflateMoreHolder(ViewGroup parent, int viewType) {
        return new MoreViewHolder(LayoutInflater.from(context).inflate(R.layout.adp_vedio_detail_more, parent, false));
    }

    public void bindMoreItem(MoreViewHolder holder, final int position) {
        try {

            if (position == 0) {
                // The first card gets a 15dp spacer and later cards get 5dp; -1 is passed for the
                // other dimension.
                CommonUtils2.setLinearSize(holder.spacerView, firstItemMargin, -1);
            } else {
                CommonUtils2.setLinearSize(holder.spacerView, itemMargin, -1);
            }

            // Sizes are applied before the data checks, so the card keeps its layout even when no
            // bean is bound.
            CommonUtils2.setLinearSize(holder.infoLayout, itemWidth, -1);
            // Stops binding when the list is null or shorter than the position.
            if (items == null || position >= items.size())
                return;

            final VideoDetailModel.MoreListBean bean = items.get(position);
            if (bean == null)
                return;

            final String type = bean.getType();
            holder.titleText.setText(bean.getTitle());
            // The image path goes through AppConfig.addCdnPrefix before loading, and the image is
            // loaded for itemWidth.
            String coverUrl = AppConfig.addCdnPrefix(bean.getImage());
            ImageLoader2.loadImage(context, coverUrl, holder.coverImage, itemWidth, R.drawable.iv_trans_bg);

            /**
             * 小图的点击事件
             */
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and bean are the values captured when this card was bound.
                    dispatchItemClick(v, position, type, bean);
                }
            });


        } catch (Exception ex) {
            // Any exception while binding is printed and swallowed, which can leave the card
            // partly bound.
            ex.printStackTrace();
        }
    }

    public void dispatchItemClick(View v, int position, String type, VideoDetailModel.MoreListBean bean) {
        // With no listener set, taps are ignored.
        if (clickListener != null) {
            clickListener.onItemClick(v, position, type, bean);
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        private View spacerView;
        private View rootView;
        private LinearLayout infoLayout;
        private ImageView coverImage;
        private TextView titleText;

        public MoreViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            spacerView = itemView.findViewById(R.id.v_m);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.ll_avdm);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_avdm);
            titleText = (TextView) itemView.findViewById(R.id.tv_avdm);
        }
    }

    public void setClickListener(OnMoreItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnMoreItemClickListener {
        void onItemClick(View v, int position, String type, VideoDetailModel.MoreListBean bean);
    }
}
