/*
 * Lists columns as cards with an icon, title, summary and a subscribe tag, and lets a signed-in
 * user toggle their subscription from the tag. getView binds each card and passes the tag to
 * bindSubscribeButton. At tap time that sends a user with an empty session guid to the login
 * screen, and otherwise calls updateSubscription. updateSubscription posts the change through
 * ApiRequests and, on success, flips the item's subscriber flag and refreshes, so the tag icon
 * changes. A tap elsewhere on the card reports only the column id to the listener.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.models.AllColumnModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnAdapter extends BaseAdapter {
    private Context context;
    private int itemWidth;
    /**
     * setColumns stores the caller's list itself and accepts null, which is why getCount and
     * getView check for null; updateSubscription changes the items of that same list.
     */
    private List<AllColumnModel.DataBean> columns = new ArrayList<>();
    private OnColumnClickListener listener;

    public ColumnAdapter(Context context) {
        this.context = context;
        // AppConfig.screenWidth minus 45 dp, halved. For example, 1080 px at 3x density gives (1080 -
        // 135) / 2 = 472.
        itemWidth = (AppConfig.screenWidth - CommonUtils.dpToPx(
                context, 45.0F)) / 2;
    }

    @Override
    public int getCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_all_column, parent, false);

            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tagView = (ImageView) convertView.findViewById(R.id.iv_tag);

            // The icon's height is set to itemWidth once, at inflation, so icons in both columns
            // share the same height.
            CommonUtils2.setRelativeSize(holder.iconView, -1, itemWidth);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (columns != null && columns.size() > 0) {
            final AllColumnModel.DataBean item = columns.get(position);
            ImageLoader2.loadCenterCropImage(context, item.getImage(),
                    holder.iconView, holder.iconView.getWidth());
            holder.titleView.setText(item.getTitle());
            holder.descView.setText(item.getSummary());
            // A subscriber value of 0 means not subscribed and shows the add icon; any other value
            // shows the ok icon.
            if (item.getSubscriber() == 0) {
                holder.tagView.setImageResource(R.drawable.add1);
            } else {
                holder.tagView.setImageResource(R.drawable.ok);
            }

            // The handlers are replaced on every bind, so a recycled card never reports the column
            // it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onColumnClick(item.getId());
                }
            });

            bindSubscribeButton(holder, item);

        }

        return convertView;
    }

    /**
     * The login state and the item's flag are read at tap time, not at bind time, so a change made
     * after binding is taken into account.
     */
    private void bindSubscribeButton(final ViewHolder holder,
                                     final AllColumnModel.DataBean item) {
        holder.tagView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty session guid is treated as not logged in, and no request is sent.
                if (TextUtils.isEmpty(UserSession.getUserGuid())) {
                    ActivityNavigator.startLoginActivity(context, "CF", 0);
                } else {
                    // isSub is true, meaning subscribe, when the item is not subscribed yet;
                    // otherwise the request unsubscribes.
                    if (item.getSubscriber() == 0) {
                        updateSubscription(holder, item, true);
                    } else {
                        updateSubscription(holder, item, false);
                    }
                }
            }
        });
    }

    class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;
        ImageView tagView;
    }

    public void setColumns(List<AllColumnModel.DataBean> columns) {
        this.columns = columns;
        notifyDataSetChanged();
    }

    public interface OnColumnClickListener {
        void onColumnClick(int columnId);
    }

    public void setOnColumnClickListener(OnColumnClickListener listener) {
        this.listener = listener;
    }

    // 订阅/取消订阅栏目
    private void updateSubscription(final ViewHolder holder,
                                    final AllColumnModel.DataBean item, final boolean isSub) {
        String userid = UserSession.getUserGuid();
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("userid", userid);
        // The column id is sent as its decimal string, e.g. 12 becomes "12".
        postParams.put("column", "" + item.getId());
        ApiRequests.changeSubscription("userSub", isSub, postParams,
                new Response.Listener<NetBean>() {
                    @Override
                    public void onResponse(NetBean response) {
                        handleResponse(response);
                    }

                    public void handleResponse(NetBean response) {
                        if (response != null) {
                            Logger.info("msgmsg",
                                    "订阅、取消订阅的数据:" + response.toString());
                            // Only ret 0 counts as success. The item's flag then flips locally and
                            // the rows are bound again (the tapped cell may show another column by
                            // now), so the next tap sends the opposite request. Any other ret, and
                            // network errors, change nothing and show no toast.
                            if (response.getRet() == 0) {
                                if (isSub) {
                                    ToastUtil.show("订阅成功");
                                    item.setSubscriber(1);
                                } else {
                                    item.setSubscriber(0);
                                    ToastUtil.show("取消订阅成功");
                                }
                                notifyDataSetChanged();
                            }
                        } else {
                            // A null response is only logged; the flag and the tag icon stay as
                            // they were.
                            Logger.error("msgmsg", "订阅、取消订阅数据存在问题，待查:");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged, with the cause when there is one; the
                        // user sees no message.
                        Logger.error("msgmsg", "订阅、取消订阅的数据失败");
                        if (error != null) {
                            Logger.error("msgmsg", "订阅、取消订阅的数据原因"
                                    + error.getMessage(), error);
                        }
                    }
                });
    }
}
