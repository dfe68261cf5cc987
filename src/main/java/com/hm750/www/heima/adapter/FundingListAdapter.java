/*
 * Fills a two-column grid with funding items. Each getView call inflates adp_homesp and sizes its
 * image and two text views to one column's width. It then fills them from the funding at that
 * position. Tapping a cell passes its FundingBean to the OnFundingClickListener set through
 * setOnFundingClickListener. HomeInfoAdapter creates one of these adapters for each funding
 * section.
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
import com.hm750.www.heima.models.HomeInfoModel;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for funding items. Each cell is half of AppConfig.screenWidth after removing 10 dp of
 * spacing.
 */
public class FundingListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself, not a copy.
     */
    public List<HomeInfoModel.DataBean.FundingBean> fundings=new ArrayList<>();
    private Context context;
    private OnFundingClickListener listener;
    private int itemWidth;
    private int spacing;
    private LayoutInflater inflater;

    public FundingListAdapter(Context context,List<HomeInfoModel.DataBean.FundingBean> fundings) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fundings = fundings;
        spacing = CommonUtils.dpToPx(this.context,10.0F);
        // For example, a 1080 px screen with 30 px spacing gives (1080-30)/2 = 525 px per cell.
        itemWidth=(AppConfig.screenWidth-spacing)/2;
    }

    @Override
    public int getCount() {
        return fundings.size();
    }

    @Override
    public Object getItem(int position) {
        // Both getItem and getItemId return the position itself rather than the funding.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view and holder are created on every call without using convertView, so each
        // cell's sizes and listener are set from scratch.
        FundingViewHolder holder=new FundingViewHolder();
        View v=inflater.inflate(R.layout.adp_homesp,null);
        ImageView iv=(ImageView) v.findViewById(R.id.iv_ahsp);
        TextView tvtitle=(TextView) v.findViewById(R.id.tv_ahsp);
        TextView tvdate=(TextView) v.findViewById(R.id.tv_date_ahsp);

        // The image is 16:9 at the cell width: 525 px wide gives 295 px tall, since 4725/16 =
        // 295.3.
        CommonUtils2.setLinearSizeAndMargins(iv,itemWidth,itemWidth*9/16,spacing/3,10000);
        CommonUtils2.setLinearSizeAndMargins(tvtitle,itemWidth,-1,spacing/3,10000);
        CommonUtils2.setLinearSizeAndMargins(tvdate,itemWidth,-1,spacing/3,10000);

        holder.image=iv;
        holder.title=tvtitle;
        holder.date=tvdate;
        v.setTag(holder);
        if (fundings != null && fundings.size() > 0) {
            final HomeInfoModel.DataBean.FundingBean funding = fundings.get(position);
            if (funding != null) {
                String url=funding.getImage();
                ImageLoader2.loadCenterCropImage(context,url,holder.image,itemWidth);
                String title=funding.getTitle();
                holder.title.setText(title);
                holder.date.setText(funding.getDate());
                // funding is final, so the click listener reports the item bound to this cell.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFundingClick(funding);
                        }
                    }
                });
            }
        }
        return v;
    }

    class FundingViewHolder {
        private ImageView image;
        private TextView title;
        private TextView date;
    }

    public interface OnFundingClickListener{

        void onFundingClick(HomeInfoModel.DataBean.FundingBean funding);

    }

    public void setOnFundingClickListener(OnFundingClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
