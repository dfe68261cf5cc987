/*
 * Builds a home feed in which each row is a section described by a HomeInfoMixModel. A row shows a
 * title plus either a grid or a horizontal list, backed by a child adapter created for that row.
 * The section type picks the layout: 0 is a funding grid using FundingListAdapter, and 2 is a
 * horizontal RecyclerView using MoreVideoAdapter. Any other value is a video grid using
 * HomeVideoAdapter. Taps from every child adapter and from the two more buttons pass through
 * dispatchClick to a single OnHomeInfoClickListener as a pair of strings, type and id.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.HomeInfoMixModel;
import com.hm750.www.heima.models.HomeInfoModel;
import com.hm750.www.heima.views.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeInfoAdapter extends BaseAdapter {

    /**
     * setItems replaces this with the caller's list, and getCount reads its size.
     */
    public List<HomeInfoMixModel> items=new ArrayList<>();
    private Context context;
    private OnHomeInfoClickListener listener;
    private LayoutInflater inflater;

    public HomeInfoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<HomeInfoMixModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Each call inflates a new adp_homeinfo row and builds new child adapters, so nothing
        // carries over from an earlier row.
        HomeInfoViewHolder holder=new HomeInfoViewHolder();
        View v=inflater.inflate(R.layout.adp_homeinfo,null);
        NoScrollGridView gv=(NoScrollGridView) v.findViewById(R.id.nsg_collection);
        RecyclerView moreList=(RecyclerView) v.findViewById(R.id.rv_more_vedio);
        // The more-videos list scrolls horizontally, in left-to-right order.
        moreList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        TextView tvtitle=(TextView) v.findViewById(R.id.tv_title);
        TextView tvmore=(TextView) v.findViewById(R.id.tv_more);
        TextView tvbmore=(TextView) v.findViewById(R.id.tv_btm_more);

        holder.moreList = moreList;
        holder.grid=gv;
        holder.title=tvtitle;
        holder.moreButton=tvmore;
        holder.bottomMoreButton=tvbmore;
        v.setTag(holder);
        if (items != null && items.size() > 0) {
            final HomeInfoMixModel model = items.get(position);
            // A null model leaves the row as inflated, with no title and no listeners.
            if (model != null) {

                final int type = model.getType();
                final String title = model.getTitle();
                // Visibility is set before the data check, so a section whose list is null or
                // empty still shows its title and buttons, but its grid gets no adapter.
                if (type==0) {
                    holder.grid.setVisibility(View.VISIBLE);
                    holder.moreList.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.bottomMoreButton.setVisibility(View.GONE);

                    List<HomeInfoModel.DataBean.FundingBean> fundingList = model.getFunList();
                    if (fundingList != null && fundingList.size() > 0) {
                        FundingListAdapter adapt = new FundingListAdapter(context, fundingList);
                        adapt.setOnFundingClickListener(new FundingListAdapter.OnFundingClickListener() {
                            @Override
                            public void onFundingClick(HomeInfoModel.DataBean.FundingBean funding) {
                                if (funding != null) {
                                    // Child taps are turned into strings: the child's own type,
                                    // plus its numeric id appended to "", so id 42 becomes "42".
                                    dispatchClick(funding.getType(), funding.getId() + "");
                                }
                            }
                        });
                        holder.grid.setAdapter(adapt);
                    }
                }else if(type==2){
                    // Type 2 hides both more buttons, leaving only the title and the horizontal
                    // list.
                    holder.grid.setVisibility(View.GONE);
                    holder.moreList.setVisibility(View.VISIBLE);
                    holder.moreButton.setVisibility(View.GONE);
                    holder.bottomMoreButton.setVisibility(View.GONE);

                    List<HomeInfoModel.DataBean.MoreListBean> moreListModel = model.getMoreList();
                    if (moreListModel != null && moreListModel.size() > 0) {
                        MoreVideoAdapter adapt = new MoreVideoAdapter(context, moreListModel);
                        adapt.setOnMoreItemClickListener(new MoreVideoAdapter.OnMoreItemClickListener() {
                            @Override
                            public void onMoreItemClick(View view, int position, String type, HomeInfoModel.DataBean.MoreListBean bean) {
                                if (bean != null) {
                                    dispatchClick(bean.getType(), bean.getId() + "");
                                }
                            }
                        });
                        holder.moreList.setAdapter(adapt);

                    }
                }else {
                    // Every type other than 0 and 2 lands here: a video grid with both more
                    // buttons visible.
                    holder.grid.setVisibility(View.VISIBLE);
                    holder.moreList.setVisibility(View.GONE);
                    holder.bottomMoreButton.setVisibility(View.VISIBLE);
                    holder.moreButton.setVisibility(View.VISIBLE);

                    List<HomeInfoModel.DataBean.VideoListBean> videoList = model.getVideoList();
                    if (videoList != null && videoList.size() > 0) {
                        HomeVideoAdapter adapt = new HomeVideoAdapter(context, videoList);
                        adapt.setClickListener(new HomeVideoAdapter.OnVideoClickListener() {
                            @Override
                            public void onVideoClick(HomeInfoModel.DataBean.VideoListBean video) {
                                if (video != null) {
                                    dispatchClick(video.getType(), video.getId() + "");
                                }
                            }
                        });
                        holder.grid.setAdapter(adapt);
                    }
                }
                holder.title.setText(title);
                // The top button sends "more" with the section type as text, so a funding section
                // sends ("more", "0").
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchClick("more",type+"");
                    }
                });
                // The bottom button sends "more" with a fixed text label instead of a section
                // type, which lets a listener tell the two buttons apart.
                holder.bottomMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchClick("more","底部加载更多");
                    }
                });
            }
        }

        return v;
    }

    class HomeInfoViewHolder{

        TextView title;
        TextView moreButton;
        TextView bottomMoreButton;
        private NoScrollGridView grid;
        RecyclerView moreList;
    }

    public void dispatchClick(String type, String id) {
        // Taps that happen before setOnHomeInfoClickListener is called are dropped.
        if (listener != null) {
            listener.onHomeInfoClick(type, id);
        }
    }

    public interface OnHomeInfoClickListener {

        /**
         * type is either a child item's type string or "more". id is an item id, a section type,
         * or the bottom button's label.
         */
        void onHomeInfoClick(String type, String id);

    }

    public void setOnHomeInfoClickListener(OnHomeInfoClickListener listener) {
        this.listener = listener;
    }

}
