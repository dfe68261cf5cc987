/*
 * Lays out a list of MoreVideoModel items two per row, so row r shows item 2r on the left and item
 * 2r + 1 on the right. setItems copies the incoming list into the adapter's own ArrayList, and
 * appendItems adds to that copy; both then refresh the list. getView reuses rows through the
 * holder stored in the view tag and rewires both halves' click listeners for the current row.
 * bindRow then fills the titles and CDN-prefixed images, hiding the right half when the item count
 * is odd. Clicks report the item's type, its index in the flat list and the item itself.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.MoreVideoModel;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class MoreVideoAdapter2 extends BaseAdapter {
    private Context context;
    private List<MoreVideoModel.DataBean> items = new ArrayList<>();
    private OnMoreVideoClickListener listener;
    private int rowWidth;
    private int cellWidth;
    private int cellHeight;

    public MoreVideoAdapter2(Context context) {
        this.context = context;
        // The row spans the screen width minus 5 dp, split evenly; if that dp value converts to 15
        // px on a 1080 px screen, rowWidth is 1065, cellWidth is 532 after integer division and
        // cellHeight is 532 * 9 / 16 = 299.
        rowWidth = AppConfig.screenWidth - CommonUtils.dpToPx(context, 5.0F);
        cellWidth = rowWidth / 2;
        cellHeight = cellWidth * 9 / 16;
    }

    @Override
    public int getCount() {

        if (items == null) {
            return 0;
        }
        // Rows needed is the item count rounded up to pairs: 4 items give 2 rows, 5 items give 2 +
        // 1 = 3.
        if (items.size() % 2 == 0) {
            return items.size() / 2;
        }
        return items.size() / 2 + 1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setItems(List<MoreVideoModel.DataBean> items) {
        // Copying into a fresh ArrayList lets appendItems grow this list without altering the
        // caller's, even if the caller passed an unmodifiable list; null becomes an empty list.
        List<MoreVideoModel.DataBean> ls = new ArrayList<>();
        if (items != null) {
            ls.addAll(items);
        }

        this.items = ls;
        notifyDataSetChanged();
    }

    public void appendItems(List<MoreVideoModel.DataBean> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        MoreVideoViewHolder holder;
        if (view == null) {
            holder = new MoreVideoViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adp_morevideo, viewGroup, false);
            holder.rootLayout = view.findViewById(R.id.ll_root);
            holder.contentLayout = view.findViewById(R.id.rl_content_item);
            holder.leftLayout = view.findViewById(R.id.ll_left);
            holder.leftImage = view.findViewById(R.id.iv_ahsp_left);
            holder.leftTitle = view.findViewById(R.id.tv_ahsp_left);

            holder.rightLayout = view.findViewById(R.id.ll_right);
            holder.rightImage = view.findViewById(R.id.iv_ahsp_right);
            holder.rightTitle = view.findViewById(R.id.tv_ahsp_right);

            //根据分辨率调整大小和边距
            CommonUtils2.setRelativeSize(holder.leftLayout, cellWidth, -1);
            // Sizes are applied only when a row is inflated; a recycled row keeps them, which
            // holds because every row uses the same cell size.
            CommonUtils2.setLinearSize(holder.leftImage, cellWidth, cellHeight);

            CommonUtils2.setRelativeSize(holder.rightLayout, cellWidth, -1);
            CommonUtils2.setLinearSize(holder.rightImage, cellWidth, cellHeight);
            view.setTag(holder);

        } else {
            holder = (MoreVideoViewHolder) view.getTag();
        }


        // Listeners are replaced on every bind so a recycled row reports its new position; the
        // left item index is 2 * position and the right is 2 * position + 1, e.g. row 2 maps to
        // items 4 and 5.
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onMoreVideoClick(items.get(2 * position).getType(), 2 * position, items.get(2 * position));
                }
            }
        });
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onMoreVideoClick(items.get(1 + 2 * position).getType(), 1 + 2 * position, items.get(1 + 2 * position));
                }
            }
        });
        bindRow(position, holder);
        return view;
    }

    private void bindRow(final int position, MoreVideoViewHolder holder) {
        if (items == null || items.size() <= 0) {
            return;
        }
        // A null first item stops binding for every row, not only row 0.
        MoreVideoModel.DataBean item = items.get(0);
        if (item == null) {
            return;
        }

        final MoreVideoModel.DataBean itemLeft = items.get(2 * position);
        String imageUrl;
        if (itemLeft != null) {
            holder.leftTitle.setText(itemLeft.getTitle());
            imageUrl = AppConfig.addCdnPrefix(itemLeft.getImage());
            ImageLoader2.loadCenterCropImage(context, imageUrl, holder.leftImage, cellWidth);
        }
        int rightPosition = 1 + 2 * position;
        // For the last row of an odd count, say 5 items, rightPosition is 5 while the last index
        // is 4, so the right half is made invisible; INVISIBLE keeps its width, so the left cell
        // stays at half the row.
        if (rightPosition <= items.size() - 1) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            final MoreVideoModel.DataBean itemRight = items.get(rightPosition);
            if (itemRight != null) {
                holder.rightTitle.setText(itemRight.getTitle());
                imageUrl = AppConfig.addCdnPrefix(itemRight.getImage());
                ImageLoader2.loadCenterCropImage(context, imageUrl, holder.rightImage, cellWidth);
            }
        } else {
            holder.rightLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnMoreVideoClickListener(OnMoreVideoClickListener listener) {
        this.listener = listener;
    }

    public interface OnMoreVideoClickListener {

        void onMoreVideoClick(String type, int position, MoreVideoModel.DataBean item);

    }

    private class MoreVideoViewHolder {
        private LinearLayout rootLayout;
        private RelativeLayout contentLayout;
        private LinearLayout leftLayout;
        private ImageView leftImage;
        private TextView leftTitle;
        private LinearLayout rightLayout;
        private ImageView rightImage;
        private TextView rightTitle;
    }
}
