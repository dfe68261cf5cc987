/*
 * Feeds a RecyclerView with a list of column articles followed by one footer row, so the adapter
 * always reports one more item than the list holds. getItemViewType marks the last position as the
 * footer, onCreateViewHolder picks the matching layout, and onBindViewHolder either fills an
 * article card or sets the footer text according to endReached. updateData swaps in a whole list
 * together with the column label shared by every card, addItems appends a page of results, and
 * setEndReached refreshes only the footer. Card taps go to the OnColumnClickListener given to
 * setClickListener, if there is one.
 */
package com.hm750.www.heima.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.models.ColumnDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * ColumnAdapter
 */
public class ColumnAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int ITEM_VIEW_TYPE_ITEM_DATA = 0;
    private final static int ITEM_VIEW_TYPE_FOOTER = 1;
    /**
     * After updateData the adapter reads the caller's list itself, not a copy of it.
     */
    List<ColumnDetailModel.DataBean> items = new ArrayList<>();
    private Activity activity;
    /**
     * When true the footer shows its end-of-list text; otherwise the footer text is hidden.
     */
    private boolean endReached;

    /**
     * Shown under every card; an empty or null label hides that line instead.
     */
    private String columnName = "";
    private int screenWidth;
    private OnColumnClickListener clickListener;

    public ColumnAdapter2(Activity activity) {

        this.activity = activity;
        // screenWidth is read from AppConfig.screenWidth. The cover height is 0.56 of it, e.g. 1080
        // gives 604.
        this.screenWidth = AppConfig.screenWidth;
    }

    /**
     * The footer is always the last position, so only it is rebound; with 10 articles that is
     * position 10.
     */
    public void setEndReached(boolean isEnd) {
        this.endReached = isEnd;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            return new NoDataViewHolder(LayoutInflater.from(activity).inflate(R.layout.tab_item_no_data, parent, false));
        } else {
            return new ColumnViewHolder(LayoutInflater.from(activity).inflate(R.layout.tab_item_data, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The count includes the footer, so a count of 1 or less means there are no articles and
        // the only row is the footer.
        if (getItemCount() > 1) {
            if (position == (getItemCount() - 1))
                return ITEM_VIEW_TYPE_FOOTER;
            else
                return ITEM_VIEW_TYPE_ITEM_DATA;
        } else {
            return ITEM_VIEW_TYPE_FOOTER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ColumnViewHolder) {
            bindDataViewHolder((ColumnViewHolder) holder, position);
        } else if (holder instanceof NoDataViewHolder) {
            // In the loading state the text is still set but kept GONE, so nothing shows until
            // endReached turns true.
            if (endReached) {
                ((NoDataViewHolder) holder).footerText.setText("Hi,返回一下 看更多内容吧");
                ((NoDataViewHolder) holder).footerText.setVisibility(View.VISIBLE);
            } else {
                ((NoDataViewHolder) holder).footerText.setText("正在努力加载中...");
                ((NoDataViewHolder) holder).footerText.setVisibility(View.GONE);
            }
        }
    }

    private void bindDataViewHolder(ColumnViewHolder holder, int position) {

        // position is below items.size() here, because the last position always goes to the footer
        // holder.
        final ColumnDetailModel.DataBean item = items.get(position);

        // 文章标题
        holder.titleText.setText(item.getTitle());

        // 封面
        ImageLoader2.loadImage(activity, item.getImage(), holder.coverImage, holder.coverImage.getWidth(), R.drawable.iv_trans_bg);

        // 底部文字
        if (!TextUtils.isEmpty(columnName)) {
            holder.columnText.setText(columnName);
            holder.columnText.setVisibility(View.VISIBLE);
        } else {
            holder.columnText.setVisibility(View.GONE);
        }

        // 监听点击事件
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured at bind time, so a tap reports that item's type and id;
                // with no listener set the tap is ignored.
                if (clickListener != null) {
                    clickListener.onColumnClick(item.getType(), item.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list still yields 1, so the footer row always exists.
        return items != null ? items.size() + 1 : 1;
    }

    /**
     * New items are always appended to the end; positionStart only tells RecyclerView where they
     * appear, so callers pass the old list size. For example, 10 existing items plus 5 new ones
     * gives a notified range of positions 10 to 14, and the footer moves to 15. Null or empty
     * input does nothing.
     */
    public void addItems(int positionStart, List<ColumnDetailModel.DataBean> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyItemRangeInserted(positionStart, items.size());
        }
    }

    /**
     * Replaces both list and label and redraws every row, including the footer.
     */
    public void updateData(List<ColumnDetailModel.DataBean> items, String columnName) {
        this.items = items;
        this.columnName = columnName;
        notifyDataSetChanged();
    }

    public void setClickListener(OnColumnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class NoDataViewHolder extends RecyclerView.ViewHolder {
        private TextView footerText;

        public NoDataViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.tv_no_data);
        }
    }


    /**
     * The cover height is set once when the holder is created, so recycled holders keep it.
     */
    class ColumnViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView coverImage;
        private TextView createText;
        private TextView timeText;
        private TextView titleText;
        private TextView columnText;

        public ColumnViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_video_icon);
            createText = (TextView) itemView.findViewById(R.id.tv_create);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            columnText = (TextView) itemView.findViewById(R.id.tv_column);

            // 封面高度
            CommonUtils2.setRelativeSize(coverImage, -1, (int) (screenWidth * 0.56));
        }
    }

    public interface OnColumnClickListener {
        void onColumnClick(String type, int id);
    }
}
