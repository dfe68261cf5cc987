/*
 * Feeds a list view with address rows, each showing name, phone, address and a default-address
 * button, and reports taps to one registered listener together with a click type. setAddresses
 * swaps in a new list and refreshes. getView builds a row and hands it to bindItem, which fills
 * the texts and attaches the click handlers. getItem and getItemId return the position, not the
 * address, so callers get the data from the listener callback or from the public list.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.AddressManagerModel;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.views.CircleNumBgNTextView;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private OnAddressClickListener listener;
    private int borderWidth;
    /**
     * setAddresses stores the caller's list itself, not a copy, and getCount calls size() on it,
     * so it must not be set to null.
     */
    public List<AddressManagerModel.DataBean> addresses =
            new ArrayList<AddressManagerModel.DataBean>();
    private int greenColor;

    public AddressAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // 绿色
        greenColor = context.getResources().getColor(R.color.app_green);
        // 1 dp converted to pixels for the default button's border, e.g. 3 px at 3x density.
        borderWidth = CommonUtils.dpToPx(context, 1.0F);
    }

    public void setAddresses(List<AddressManagerModel.DataBean> list) {
        this.addresses = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Each call inflates a new row instead of reusing convertView, so the click handlers
        // attached in bindItem always start from a fresh view.
        convertView = inflater.inflate(R.layout.adp_address_manager, null);
        holder.itemLayout = (RelativeLayout) convertView
                .findViewById(R.id.rl_address);
        holder.nameText = (TextView) convertView
                .findViewById(R.id.tv_user_name);
        holder.phoneText = (TextView) convertView
                .findViewById(R.id.tv_user_phone);
        holder.addressText = (TextView) convertView
                .findViewById(R.id.tv_user_address);
        holder.defaultButton = (CircleNumBgNTextView) convertView
                .findViewById(R.id.cntv_nomal);
        holder.defaultButton.setBoundWidth(borderWidth);
        // A color int of 0 is fully transparent, so the button has no fill of its own.
        holder.defaultButton.setPaintColor(0);
        convertView.setTag(holder);
        bindItem(holder, position);
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout itemLayout;
        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;
        private CircleNumBgNTextView defaultButton;
    }

    private void bindItem(ViewHolder holder, final int position) {
        try {
            // With a null or empty list the inflated row is returned unbound.
            if (addresses == null || addresses.size() <= 0) {
                return;
            }
            final AddressManagerModel.DataBean item = addresses.get(position);
            if (item != null) {
                String address = item.getAddress();
                String name = item.getName();
                String phone = item.getPhone();
                holder.nameText.setText(name);
                holder.phoneText.setText(phone);
                holder.addressText.setText(address);
                // Only isdefault 1 marks the default address: it gets a transparent border, the
                // text "this is the default address" and no click handler. Any other value gets a
                // green border, the text "set default address" and reports the click type "nomal".
                if (item.getIsdefault()==1) {
                    holder.defaultButton.setText("此为默认地址");
                    holder.defaultButton.setBoundColor(0);
                } else {
                    holder.defaultButton.setText("设置默认地址");
                    holder.defaultButton.setBoundColor(greenColor);
                    holder.defaultButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAddressClick(item, position, "nomal");
                            }
                        }
                    });
                }

                // A tap anywhere on the row reports the click type "item", whether or not the
                // address is the default.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddressClick(item, position, "item");
                        }
                    }
                });

            }
        } catch (Exception e) {

        }
    }

    /**
     * clickType is "nomal" for the default button and "item" for the whole row; position indexes
     * the adapter's list.
     */
    public interface OnAddressClickListener {
        void onAddressClick(AddressManagerModel.DataBean data, int position, String clickType);
    }

    public void setOnAddressClickListener(OnAddressClickListener listener) {
        this.listener = listener;
    }

}
