/*
 * Shows the user's orders as rows with date, funding title and image, item title, price and
 * status. getView recycles rows via the holder in the view tag and hides the divider on the last
 * row before bindView fills it. Two actions leave the adapter through OnTradeActionListener. A tap
 * on the row passes the order's funding id as a string. A tap on the delete text, which is shown
 * for only one status value, passes the whole order.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.TradeListModel;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 *订单适配器
 */
public class TradeListAdapter extends BaseAdapter {
    private Context context;
    private List<TradeListModel.DataBean> orders = new ArrayList<>();
    private OnTradeActionListener listener;

    public TradeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference and redraws; getCount reads its size directly, so the list
     * passed here must be non-null.
     */
    public void updateOrders(List<TradeListModel.DataBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        TradeViewHolder holder;
        if (view == null) {
            holder = new TradeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_mine_order, viewGroup, false);
            holder.createTimeText = view.findViewById(R.id.tv_create_time);
            holder.orderStateText = view.findViewById(R.id.tv_order_state);
            holder.icon = view.findViewById(R.id.iv_icon);
            holder.priceText = view.findViewById(R.id.tv_price);
            holder.titleText = view.findViewById(R.id.tv_title);
            holder.descNumText = view.findViewById(R.id.tv_desc_num);
            holder.descText = view.findViewById(R.id.tv_desc);
            holder.deleteText = view.findViewById(R.id.tv_delete);
            holder.dividerLine = view.findViewById(R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (TradeViewHolder) view.getTag();
        }
        // Set in both branches because a recycled row may have been the last one before.
        if(i==getCount()-1){
            holder.dividerLine.setVisibility(View.GONE);
        }else{
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        bindView(view, holder, i);
        return view;
    }

    private void bindView(View view, TradeViewHolder holder, final int i) {
        try {
            // An empty list or a null entry returns early, leaving a recycled row showing its
            // earlier order and listeners.
            if (orders == null || orders.size() <= 0) {
                return;
            }
            final TradeListModel.DataBean order = orders.get(i);
            if (order == null) {
                return;
            }

            final int fundingId = order.getFunding_id();
            String statusText = order.getStatus_text();
            // The delete text is shown only when status_text matches the pending-payment status
            // string under CommonUtils2.isEqualOrBothEmpty; otherwise GONE removes its space.
            if (CommonUtils2.isEqualOrBothEmpty(statusText, "待付款")) {
                holder.deleteText.setVisibility(View.VISIBLE);
            } else {
                holder.deleteText.setVisibility(View.GONE);
            }
            holder.createTimeText.setText(order.getDate());
            holder.titleText.setText(order.getFunding_title());
            holder.descText.setText(order.getItem_title());
            // The price is the amount prefixed with the yuan sign and a space, e.g. 99 becomes ¥
            // 99.
            holder.priceText.setText("¥ " + order.getAmount());
            String iconUrl = order.getFunding_image();
            ImageLoader2.loadImage(context, iconUrl, holder.icon, holder.icon.getWidth(), R.drawable.morentouxiang);
            holder.orderStateText.setText(order.getStatus_text());
            // The funding id is captured at bind time and turned into a string, so id 42 reaches
            // onTradeFundingClick as 42.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTradeFundingClick("" + fundingId);
                    }
                }
            });
            // The delete tap reports through onTradeItemClick with the full order; listeners are
            // reattached on every bind, so a recycled row reports its current order.
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTradeItemClick(order);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnTradeActionListener(OnTradeActionListener listener) {
        this.listener = listener;
    }

    public interface OnTradeActionListener {
        void onTradeItemClick(TradeListModel.DataBean order);

        void onTradeFundingClick(String fundingId);
    }

    class TradeViewHolder {
        private TextView createTimeText;
        private TextView orderStateText;
        private ImageView icon;
        private TextView priceText;
        private TextView titleText;
        private TextView descNumText;
        private TextView descText;
        private TextView deleteText;
        private View dividerLine;
    }
}
