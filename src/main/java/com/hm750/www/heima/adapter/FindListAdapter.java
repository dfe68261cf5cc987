/*
 * Shows funding items in an adapter-backed list view. setItems stores the list and asks the list
 * to redraw. getView inflates item_find_tab_item for each new row and keeps its child views in a
 * FindListViewHolder stored as the row's tag. bindFindItem then fills that holder from the item at
 * the row's position. Each bind attaches a new click listener that sends the item's id to the
 * OnFindItemClickListener set through setOnItemClickListener, if one is set.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class FindListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before setItems is called. setItems then holds the
     * caller's list itself, so changes the caller makes to that list appear the next time rows are
     * bound.
     */
    private List<FindItemModel.DataBean> items=new ArrayList<>();
    private Context context;
    private OnFindItemClickListener listener;
    /**
     * Pixel width used for every row's main image; getView sets the image height to 9/16 of it.
     */
    private int imageWidth;

    public FindListAdapter(Context context) {
        this.context = context;
        // Same width rule as the recycler adapter: AppConfig.screenWidth minus 12 dp.
        imageWidth = AppConfig.screenWidth-CommonUtils.dpToPx(context,12.0F);
    }

    private void bindFindItem(FindListViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // The position indexes straight into items, so it must be below getCount().
        final FindItemModel.DataBean item = items.get(position);
        ImageLoader2.loadCircleAvatar(context,item.getHeadimg(),holder.userIcon,holder.userIcon.getWidth());
        holder.userName.setText(item.getUsername());
        ImageLoader2.loadCenterCropImage(context,item.getImage(),holder.image,holder.image.getWidth());
        holder.title.setText(item.getTitle());
        holder.summary.setText(item.getSummry());
        // A rate strictly between 0 and 1 is raised to 1, so a small nonzero rate still moves the
        // bar. The int cast then drops the fraction: 0.3 becomes 1 and 45.7 becomes 45. The rate
        // label below still prints the raw value, such as 0.3%.
        double progress = item.getRate();
        if(0<progress && progress<1){
            progress = 1;
        }
        holder.progressBar.setProgress((int) (progress));
        // The three labels show the progress rate in percent, the subscribed amount in yuan and
        // the remaining days.
        holder.rateText.setText("进度"+item.getRate()+"%");
        holder.amountText.setText("认筹额"+item.getAmount()+"元");
        holder.remainText.setText("剩余"+item.getRemaining()+"天");
        // item is final, so the listener reports the item bound here; rebinding a reused row
        // replaces the listener with one for the new item.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item.getId());
                }
            }
        });
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        FindListViewHolder holder = null;
        // Child views are looked up only when a row is first created; reused rows get the holder
        // back from the tag and skip findViewById.
        if (convertView == null) {
            holder = new FindListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find_tab_item,viewGroup,false);
            holder.root = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.summary = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.progressBar = (SeekBar) convertView.findViewById(R.id.seekbar);
            holder.rateText = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.remainText = (TextView) convertView.findViewById(R.id.tv_remain);

            // The image size is set once per created row, not on every bind. For example, a width
            // of 1044 px gives a height of 587 px, since 1044*9/16 = 587.25 is truncated.
            CommonUtils2.setLinearSize(holder.image,imageWidth,imageWidth*9/16);
            convertView.setTag(holder);
        }else{
            holder = (FindListViewHolder) convertView.getTag();
        }
        bindFindItem(holder,position);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Position-based type code. With two or more items, the last position gets 1 and the rest
        // get 0; with zero or one item, every position gets 1. For 3 items, positions 0 and 1 give
        // 0 and position 2 gives 1.
        if (getCount() > 1) {
            if (position == getCount() - 1) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }

    public void setItems(List<FindItemModel.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class FindListViewHolder {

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

    }


    public interface OnFindItemClickListener {

        /**
         * Receives the id of the tapped item.
         */
        void onItemClick(int id);

    }

    public void setOnItemClickListener(OnFindItemClickListener listener) {
        this.listener = listener;
    }
}
