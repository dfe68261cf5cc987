/*
 * Lists support tiers for a funding item, each with a price, a description, optional rule text, a
 * head-count line and a support button. supportLimit, fixed at construction, gates the whole list:
 * at zero or below every button is gray and clicks are ignored. Above zero, a tier's button is
 * green while places remain or while the tier has no cap (pq of 0), and gray otherwise. A click
 * passes the tier and its position to OnSupportClickListener. Each getView call inflates and binds
 * a new row.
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

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.ISupportModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持项适配器
 */
public class SupportAdapter extends BaseAdapter {
    private Context context;
    public List<ISupportModel.DataBean> items = new ArrayList<ISupportModel.DataBean>();
    private LayoutInflater inflater;
    private OnSupportClickListener listener;
    private int supportLimit;

    public SupportAdapter(Context context, int supportLimit) {
        this.context = context;
        this.supportLimit = supportLimit;

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference and redraws; getCount reads its size directly.
     */
    public void updateItems(List<ISupportModel.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // A fresh row is inflated per call and the passed-in view is not used, so bindView always
        // starts from the layout's defaults.
        View convertView = inflater.inflate(R.layout.adp_isupport, null);
        holder.amountText = convertView.findViewById(R.id.tv_amount);
        holder.amountTypeText = convertView.findViewById(R.id.tv_amount_type);
        holder.lastText = convertView.findViewById(R.id.tv_last);
        holder.contentTitleText = convertView.findViewById(R.id.tv_content_title);
        holder.contentText = convertView.findViewById(R.id.tv_content);

        holder.supportButton = convertView.findViewById(R.id.tv_support);

        holder.ruleTitleIcon = convertView.findViewById(R.id.iv_rule_title);
        holder.ruleTitleText = convertView.findViewById(R.id.tv_rule_title);
        holder.ruleIcon = convertView.findViewById(R.id.iv_rule);
        holder.ruleText = convertView.findViewById(R.id.tv_rule);
        convertView.setTag(holder);
        bindView(holder, position);

        return convertView;
    }

    private void bindView(ViewHolder holder, final int position) {
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            final ISupportModel.DataBean item = items.get(position);

            if (item == null) {
                return;
            }
            int amount = item.getAmount();
            String amountType = item.getAmount_type();
            // A positive amount shows a priced tier with its amount type and the paid support
            // label; zero or less shows a placeholder price, clears the type and switches the
            // button to the unpaid support label.
            if (amount > 0) {
                holder.amountText.setText("¥ " + amount);
                holder.amountTypeText.setText(amountType);

                holder.supportButton.setText("我要支持");
            } else {
                holder.amountText.setText("¥ ......");
                holder.amountTypeText.setText("");

                holder.supportButton.setText("我要无偿支持");
            }
            holder.contentTitleText.setText(item.getTitle());
            holder.contentText.setText(item.getContent());

            int peopleLimit = item.getPq();
            int hasNum = item.getHasnum();
            // Remaining places are clamped at zero, e.g. pq 10 with 12 takers gives -2, shown as
            // 0; with pq 0 the tier counts as unlimited whatever hasnum is.
            int remaining = peopleLimit - hasNum;
            if (remaining < 0) {
                remaining = 0;
            }
            boolean isUnlimited = peopleLimit == 0;
            if (supportLimit <= 0) {
                holder.supportButton.setBackgroundResource(R.drawable.corners_nobund_gray_fill_bg);
            } else {
                // With remaining at 0 the button stays green only for an unlimited tier; pq 0 with
                // hasnum 5 gives remaining 0 and still a green button.
                if (remaining <= 0) {
                    if (isUnlimited) {
                        holder.supportButton.setBackgroundResource(R.drawable.corners_nobund_green_fill_bg);
                    } else {
                        holder.supportButton.setBackgroundResource(R.drawable.corners_nobund_gray_fill_bg);
                    }
                } else {
                    holder.supportButton.setBackgroundResource(R.drawable.corners_nobund_green_fill_bg);
                }
            }

            String rule = item.getRule();
            if (!TextUtils.isEmpty(rule)) {
                holder.ruleText.setVisibility(View.VISIBLE);
                holder.ruleIcon.setVisibility(View.VISIBLE);
                holder.ruleTitleText.setVisibility(View.VISIBLE);
                holder.ruleTitleIcon.setVisibility(View.VISIBLE);
                holder.ruleText.setText(rule);
            } else {
                // INVISIBLE rather than GONE keeps the four rule views' space in the layout when a
                // tier has no rule.
                holder.ruleText.setVisibility(View.INVISIBLE);
                holder.ruleIcon.setVisibility(View.INVISIBLE);
                holder.ruleTitleText.setVisibility(View.INVISIBLE);
                holder.ruleTitleIcon.setVisibility(View.INVISIBLE);
                holder.ruleText.setText("");
            }

            // The head-count line shows hasnum against either no limit or the remaining places,
            // e.g. 3 takers out of 10 shows 3 and 7.
            if (isUnlimited) {
                holder.lastText.setText("认筹"+hasNum+"人/无限制");
            } else {
                holder.lastText.setText("认筹"+hasNum+"人/剩余名额"+remaining+"人");
            }
            holder.supportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click checks only supportLimit, not remaining places, so a tier with a
                    // gray full-quota button still reaches the listener.
                    if (supportLimit > 0) {
                        if (listener != null) {
                            listener.onSupportClick(item, position);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while binding is printed, and the row is returned filled as far as
            // binding got.
            e.printStackTrace();
        }

    }

    public void setOnSupportClickListener(OnSupportClickListener listener) {
        this.listener = listener;
    }

    public interface OnSupportClickListener {
        void onSupportClick(ISupportModel.DataBean item, int position);
    }

    class ViewHolder {

        private TextView amountText;
        private TextView amountTypeText;
        private TextView lastText;
        private TextView contentTitleText;
        private TextView contentText;

        private TextView supportButton;

        private ImageView ruleTitleIcon;
        private TextView ruleTitleText;
        private ImageView ruleIcon;
        private TextView ruleText;
    }
}
