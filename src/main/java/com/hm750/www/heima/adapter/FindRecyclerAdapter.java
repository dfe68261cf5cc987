/*
 * Feeds a RecyclerView with the same item rows as the list adapter, plus one trailing footer row.
 * getItemCount always reserves a slot for the footer, and getItemViewType marks that last slot as
 * type 1. onCreateViewHolder and onBindViewHolder use that type to build and fill either a
 * NoDataViewHolder or a FindViewHolder. setItems replaces the data, appendItems adds a page at the
 * end, and setNoMoreData switches the footer between a hidden loading text and a visible
 * end-of-list message. Item taps reach the OnItemClickListener as the item's id.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.FindItemModel;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class FindRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FindItemModel.DataBean> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener clickListener;
    /**
     * Read only when the footer is bound; false until setNoMoreData(true) is called.
     */
    private boolean noMoreData;
    private int imageWidth;

    public FindRecyclerAdapter(Context context) {
        this.context = context;
        // Item image width is AppConfig.screenWidth minus 12 dp, computed once here. FindViewHolder
        // derives the image height from it.
        imageWidth = AppConfig.screenWidth-CommonUtils.dpToPx(context,12.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the footer slot picked by getItemViewType; every other type becomes an item
        // row.
        if (viewType == 1) {
            return new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.tab_item_no_data,parent,false));
        } else {
            return new FindViewHolder(LayoutInflater.from(context).inflate(R.layout.item_find_tab_item,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FindViewHolder) {
           bindFindItem((FindViewHolder )holder,position);
        } else if (holder instanceof NoDataViewHolder) {
            // While more data may still arrive, the footer text is set but the view is GONE, so
            // the row takes no space. Once there is no more data, the end-of-list message is
            // shown.
            if (noMoreData) {
                ((NoDataViewHolder) holder).noDataText.setText("没有更多内容");
                ((NoDataViewHolder) holder).noDataText.setVisibility(View.VISIBLE);
            } else {
                ((NoDataViewHolder) holder).noDataText.setText("正在努力加载中...");
                ((NoDataViewHolder) holder).noDataText.setVisibility(View.GONE);
            }
        }
    }

    private void bindFindItem(FindViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // Only type 0 positions reach here, and those are all below items.size(), so the index is
        // in range.
        final FindItemModel.DataBean item = items.get(position);
        ImageLoader2.loadCircleAvatar(context,item.getHeadimg(),holder.userIcon,holder.userIcon.getWidth());
        holder.userName.setText(item.getUsername());
        ImageLoader2.loadCenterCropImage(context,item.getImage(),holder.image,holder.image.getWidth());
        holder.title.setText(item.getTitle());
        holder.summary.setText(item.getSummry());
        // A rate between 0 and 1 is shown as 1 on the bar, and the cast drops fractions: 0.5
        // becomes 1 and 72.9 becomes 72.
        double progress = item.getRate();
        if(0<progress && progress<1){
            progress = 1;
        }
        holder.progressBar.setProgress((int) (progress));
        holder.rateText.setText("进度"+item.getRate()+"%");
        holder.amountText.setText("认筹额"+item.getAmount()+"元");
        // Zero or fewer remaining days shows the ended label instead of a count: 0 shows 已结束,
        // while 5 shows 剩余5天.
        if(item.getRemaining() <= 0){
            holder.remainText.setText("已结束");
        }else{
            holder.remainText.setText("剩余"+item.getRemaining()+"天");
        }
        // item is final, so each bind attaches a listener for the item bound now, replacing the
        // previous one on a reused holder.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item.getId());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, and a null list still yields 1 so the footer alone is
        // shown. For example, 4 items give a count of 5.
        return items != null ? items.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items the count is 1, and its only position is the footer. Otherwise position
        // items.size() is the footer: with 4 items, positions 0 to 3 are type 0 and position 4 is
        // type 1.
        if (getItemCount() > 1) {
            if (position == getItemCount() - 1) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }

    /**
     * Only the footer position is refreshed, because noMoreData affects that row alone.
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        //使最后一项无效
        notifyItemChanged(getItemCount()-1);
    }

    public void setItems(List<FindItemModel.DataBean> items) {
        // Holds the caller's list itself, and appendItems later adds into this same list object.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * start must be the item count before the append, which is the old footer position. addAll
     * always puts the new items at the end, while the notification says they were inserted at
     * start. For example, 10 items plus 5 needs start 10: positions 10 to 14 are inserted and the
     * footer moves to 15.
     */
    public void appendItems(int start, List<FindItemModel.DataBean> items) {
        // A null or empty page changes nothing and sends no notification.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }

    class FindViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout root;
        private ImageView userIcon;
        private TextView userName;
        private ImageView image;
        private TextView title;
        private TextView summary;
        private SeekBar progressBar;
        private TextView rateText;
        private TextView amountText;
        private TextView remainText;

        public FindViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            userIcon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            image = (ImageView) itemView.findViewById(R.id.iv_img);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            summary = (TextView) itemView.findViewById(R.id.tv_summary);
            progressBar = (SeekBar) itemView.findViewById(R.id.seekbar);
            rateText = (TextView) itemView.findViewById(R.id.tv_rate);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            remainText = (TextView) itemView.findViewById(R.id.tv_remain);

            // This inner class reads the adapter's imageWidth. The image height is fixed at 9/16
            // of that width once, when the holder is created, not on each bind.
            CommonUtils2.setLinearSize(image,imageWidth,imageWidth*9/16);
        }
    }

    class NoDataViewHolder extends RecyclerView.ViewHolder {

        private TextView noDataText;

        public NoDataViewHolder(View itemView) {
            super(itemView);
            noDataText = (TextView) itemView.findViewById(R.id.tv_no_data);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int id);

    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
