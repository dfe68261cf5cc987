/*
 * Binds a RecyclerView of hot columns, each row showing an image, a title and a subscribe toggle.
 * The adapter keeps the list it is given and treats each DataBean's subscriber field as the toggle
 * state: 0 shows the un_subscribe drawable, any other value the subscribe one. Taps on the toggle
 * or the row are ignored when CommonUtils2.isRapidClick(500) reports true. The toggle also needs a
 * non-empty UserSession guid, otherwise it opens the login screen. Accepted actions reach the
 * single OnClumActionListener as an action string through notifyClumAction.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.HotClumModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 *首页：热门栏目适配器
 */
public class HotClumAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List<HotClumModel.DataBean> clums = new ArrayList<>();

    public HotClumAdapter(Context context, List<HotClumModel.DataBean> clums) {
        this.context = context;
        this.clums = clums;
    }
    /**
     * Swaps in the caller's list by reference, with no copy, and redraws every row; a null list
     * gives zero items.
     */
    public void updateClums(List<HotClumModel.DataBean> clums) {
        this.clums = clums;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((HotClumViewHolder) holder, position);
    }

    /**
     * Inflates against parent with attachToRoot false, so the row gets the RecyclerView's layout
     * params without being attached here.
     */
    public HotClumViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HotClumViewHolder(LayoutInflater.from(context).inflate(R.layout.adp_hotclum, parent, false));
    }

    public void bindHolder(final HotClumViewHolder holder, final int position) {
        try {
            // Guards against a list that was replaced or shortened between layout and bind; the
            // holder then keeps whatever it last showed.
            if (clums == null || position >= clums.size()) {
                return;
            }

            final HotClumModel.DataBean clum = clums.get(position);
            if (clum == null) {
                return;
            }
            ImageLoader2.loadCenterCropImage(context, clum.getImage(), holder.icon, holder.icon.getWidth());
            holder.nameText.setText(clum.getTitle());
            if (clum.getSubscriber() == 0) {
                holder.statusIcon.setImageResource(R.drawable.un_subscribe);
            } else {
                holder.statusIcon.setImageResource(R.drawable.subscribe);
            }
            // Both click handlers capture position at bind time and reread clums.get(position)
            // when tapped, so they act on whatever item sits at that index then.
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils2.isRapidClick(500)) {
                        return;
                    }
                    if (TextUtils.isEmpty(UserSession.getUserGuid())) {
                        ActivityNavigator.startLoginActivity(context, "CF", 0);
                    } else {
                        HotClumModel.DataBean clum = clums.get(position);
                        if (clum != null) {
                            // The flag is flipped on the list's own item before notifying, so the
                            // listener receives clum already holding the new value, e.g. 1 after a
                            // subscribe tap.
                            if (clum.getSubscriber() == 0) {
                                clums.get(position).setSubscriber(1);
                                holder.statusIcon.setImageResource(R.drawable.subscribe);

                                notifyClumAction(view, position, "subscribe", clum);

                            } else {
                                clums.get(position).setSubscriber(0);
                                holder.statusIcon.setImageResource(R.drawable.un_subscribe);

                                notifyClumAction(view, position, "un_subscribe", clum);
                            }
                        }
                    }
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils2.isRapidClick(500)) {
                        return;
                    }
                    HotClumModel.DataBean clum = clums.get(position);
                    if (clum != null) {
                        notifyClumAction(view, position, "item", clum);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure while binding is printed and not rethrown, leaving the row partly bound.
            e.printStackTrace();
        }

    }

    /**
     * Single exit for the subscribe, un_subscribe and item actions; with no listener set they are
     * dropped.
     */
    public void notifyClumAction(View view, int position, String action, HotClumModel.DataBean clum) {
        if (listener != null) {
            listener.onClumAction(view, position, action, clum);
        }
    }

    @Override
    public int getItemCount() {
        return clums == null ? 0 : clums.size();
    }

    private OnClumActionListener listener;
    public void setOnClumActionListener(OnClumActionListener listener) {
        this.listener = listener;
    }

    public interface OnClumActionListener {

        public void onClumAction(View view, int position, String action, HotClumModel.DataBean clum);
    }

    class HotClumViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView icon;
        private TextView nameText;
        private ImageView statusIcon;

        public HotClumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            statusIcon = itemView.findViewById(R.id.iv_status);
        }
    }
}
