/*
 * Adapts a horizontal strip of video cards for a RecyclerView. Each card is a fixed-width
 * container holding a cover image, a title and a date, with a spacer view before it. initSizes
 * computes the sizes once, onCreateViewHolder inflates adp_vedio_detail_more into a
 * MoreVideoViewHolder, and bindMoreItem sizes the spacer and card and fills them from the bean at
 * that position. Card taps go through onItemClicked to the OnMoreItemClickListener, which
 * HomeInfoAdapter uses for its type-2 sections.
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
import com.hm750.www.heima.models.HomeInfoModel;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class MoreVideoAdapter extends RecyclerView.Adapter {

    private List<HomeInfoModel.DataBean.MoreListBean> items=new ArrayList<>();
    private final Context context;
    private OnMoreItemClickListener listener;
    private int firstItemMargin;
    private int itemMargin;
    private int coverHeight;
    private int coverWidth;

    public MoreVideoAdapter(Context context,List<HomeInfoModel.DataBean.MoreListBean> items) {
        this.context = context;
        // Holds the caller's list itself, and getItemCount treats null as empty.
        this.items=items;
        initSizes();
    }

    private void initSizes() {
        firstItemMargin = CommonUtils.dpToPx(context, 5.0F);

        itemMargin = CommonUtils.dpToPx(context,5.0F);
        coverHeight = CommonUtils.dpToPx(context, 120.0F);
        // Covers are 16:9, so a cover height of 360 px gives 360*16/9 = 640 px of width.
        coverWidth = coverHeight * 16 / 9;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MoreVideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new MoreVideoViewHolder(LayoutInflater.from(context).inflate(R.layout.adp_vedio_detail_more, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder always creates a MoreVideoViewHolder, the only
        // holder type this adapter makes.
        bindMoreItem((MoreVideoViewHolder)holder, position);
    }

    public void bindMoreItem(MoreVideoViewHolder holder, final int position) {
        // Any exception while binding is printed and not rethrown, so one bad card does not stop
        // the rest of the strip from drawing.
        try {
            // The spacer before the first card uses firstItemMargin and every other spacer uses
            // itemMargin; initSizes sets both to 5 dp.
            if (position == 0) {
                CommonUtils2.setLinearSize(holder.divider, firstItemMargin, -1);
            } else {
                CommonUtils2.setLinearSize(holder.divider, itemMargin, -1);
            }

            // Each card is exactly coverWidth wide, the same width the image loader is given
            // below.
            CommonUtils2.setLinearSize(holder.container, coverWidth, -1);

            // A position outside the list keeps the spacer and card width but gets no content.
            if (items != null && position < items.size()) {
                final HomeInfoModel.DataBean.MoreListBean bean = items.get(position);
                if (bean != null) {
                    final String type = bean.getType();
                    holder.title.setText(bean.getTitle());
                    // The image path gets the CDN prefix from AppConfig before loading.
                    String imageUrl = AppConfig.addCdnPrefix(bean.getImage());
                    ImageLoader2.loadCenterCropImage(context,imageUrl,holder.image,coverWidth);
                    holder.date.setText(bean.getDate());
                    // position, type and bean are final, so the listener reports the card bound
                    // here; a reused holder gets a new listener.
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClicked(view, position, type, bean);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onItemClicked(View view, int position, String type, HomeInfoModel.DataBean.MoreListBean bean) {
        // The tap is dropped when no listener is registered.
        if (listener != null) {
            listener.onMoreItemClick(view, position, type, bean);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class MoreVideoViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private View divider;
        private LinearLayout container;
        private ImageView image;
        private TextView title;
        TextView date;

        public MoreVideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            divider = itemView.findViewById(R.id.v_m);
            container = (LinearLayout) itemView.findViewById(R.id.ll_avdm);
            image = (ImageView) itemView.findViewById(R.id.iv_avdm);
            title = (TextView) itemView.findViewById(R.id.tv_avdm);
            date= (TextView) itemView.findViewById(R.id.tv_date_avdm);

        }
    }

    public interface OnMoreItemClickListener{

        void onMoreItemClick(View view, int position, String type,HomeInfoModel.DataBean.MoreListBean bean);

    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener listener){
        this.listener = listener;
    }



}
