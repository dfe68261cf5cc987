/*
 * Shows the user's subscriptions as rows with an icon, title, summary and a red number badge of
 * pending updates. getView recycles rows through the holder kept in the view tag and hides the
 * divider on the last row. bindView then fills the row and attaches a click handler. A click
 * clears the item's update count in the model and hides the badge, then passes the item's id to
 * the OnSubscriberClickListener.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.MySubscriberModel;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.views.CircleNumBgNTextView;

import java.util.ArrayList;
import java.util.List;

public class MySubscriberAdapter extends BaseAdapter {
    private Context context;
    private OnSubscriberClickListener listener;


    private List<MySubscriberModel.DataBean> subscribers = new ArrayList<>();

    public MySubscriberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return subscribers == null ? 0 : subscribers.size();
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


        SubscriberViewHolder holder;
        if (view == null) {
            holder = new SubscriberViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_my_sub, viewGroup, false);
            holder.icon = view.findViewById(R.id.iv_create_icon);
            holder.summaryText = view.findViewById(R.id.tv_summary);
            holder.titleText = view.findViewById(R.id.tv_create);
            holder.dividerLine = view.findViewById(R.id.v_line);
            holder.subscriberNumView = view.findViewById(R.id.tv_subscriber_num);
            // The badge colour is set once at inflation, so recycled rows keep it without setting
            // it again.
            holder.subscriberNumView.setPaintColor(Color.RED);
            view.setTag(holder);
        } else {
            holder = (SubscriberViewHolder) view.getTag();
        }
        // Both branches set visibility because a recycled view may have been the last row before.
        if(i==getCount()-1){
            holder.dividerLine.setVisibility(View.GONE);
        }else{
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        bindView(holder, i, view);
        return view;
    }

    private void bindView(final SubscriberViewHolder holder, final int position, View view) {
        try {
            final MySubscriberModel.DataBean subcriber = subscribers.get(position);
            ImageLoader2.loadCenterCropImage(context, subcriber.getImage(), holder.icon, holder.icon.getWidth());
            holder.titleText.setText(subcriber.getTitle());
            holder.summaryText.setText(subcriber.getSummary());
            int updateNum = subcriber.getUpdate_num();
            // Only a positive update_num shows the badge, e.g. 3 shows the text 3; zero or a
            // negative count hides it but keeps its space, since INVISIBLE is used rather than
            // GONE.
            if (updateNum > 0) {
                holder.subscriberNumView.setVisibility(View.VISIBLE);
                holder.subscriberNumView.setText(updateNum + "");
            } else {
                holder.subscriberNumView.setVisibility(View.INVISIBLE);
                holder.subscriberNumView.setText("");
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Zeroing the count on the list item keeps the badge hidden on later rebinds
                    // of this row, not only on the view currently shown.
                    subscribers.get(position).setUpdate_num(0);
                    holder.subscriberNumView.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        listener.onSubscriberClick(subcriber.getId());
                    }
                }
            });

        } catch (Exception e) {
            // A bad position or a null entry throws inside the try and is only printed, leaving a
            // recycled row with its previous content.
            e.printStackTrace();
        }

    }

    /**
     * Stores the list by reference and redraws; a null list gives a count of zero.
     */
    public void setSubscribers(List<MySubscriberModel.DataBean> subscribers) {
        this.subscribers = subscribers;
        notifyDataSetChanged();
    }

    public void setOnSubscriberClickListener(OnSubscriberClickListener listener) {
        this.listener = listener;
    }

    public interface OnSubscriberClickListener {
        public void onSubscriberClick(int id);
    }


    class SubscriberViewHolder {

        private ImageView icon;
        private TextView summaryText;
        private TextView titleText;
        private View dividerLine;
        private CircleNumBgNTextView subscriberNumView;
    }
}
