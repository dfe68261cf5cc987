/*
 * Feeds a two-column grid of home-page videos from a caller-owned list of VideoListBean items. The
 * constructor derives one column width from AppConfig.screenWidth and a 10 dp spacing. Each
 * getView call uses that width to size a freshly inflated row's cover, title and date, then fills
 * them from the item at that position. It also wires a row click that hands the item to the
 * listener set through setClickListener. Nothing is cached between calls, so a changed list or
 * listener takes effect on the next getView.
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
 *首页：视频适配器
 */
public class HomeVideoAdapter extends BaseAdapter {
    private Context context;
    private int spacing;
    private int itemWidth;
    /**
     * Public, and replaced by the constructor's list reference, so the adapter reads whatever that
     * list holds at each getCount and getView call.
     */
    public List<HomeInfoModel.DataBean.VideoListBean> videos = new ArrayList<HomeInfoModel.DataBean.VideoListBean>();
    private LayoutInflater inflater;
    private OnVideoClickListener clickListener;

    public HomeVideoAdapter(Context context, List<HomeInfoModel.DataBean.VideoListBean> videos) {
        this.context = context;
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
        spacing = CommonUtils.dpToPx(context, 10.0F);
        // Two columns share the width left after one gap, so each gets half of AppConfig.screenWidth
        // minus spacing. For example, 1080 with a 30 px spacing gives (1080 - 30) / 2 = 525, and
        // the cover height is then 525 * 9 / 16 = 295.
        itemWidth = (AppConfig.screenWidth - spacing) / 2;
    }

    public int getCount() {
        return videos.size();
    }

    /**
     * Returns the position itself rather than the video; callers that need the model receive it
     * through OnVideoClickListener.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        VideoViewHolder holder = new VideoViewHolder();
        // A new row is inflated on every call and the recycled view argument is not read, so each
        // row is laid out and bound from scratch.
        View convertView = inflater.inflate(R.layout.adp_homesp, null);
        holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_ahsp);
        holder.titleText = (TextView) convertView.findViewById(R.id.tv_ahsp);
        holder.dateText = (TextView) convertView.findViewById(R.id.tv_date_ahsp);
        /** 根据分辨率调整大小和边距 */
        CommonUtils2.setLinearSizeAndMargins(holder.coverImage,  itemWidth, itemWidth * 9 / 16, spacing / 3, 10000);
        // Title and date take the cover's width and the same spacing / 3 margin (10 px for a 30 px
        // spacing), so the three views line up in one column.
        CommonUtils2.setLinearSizeAndMargins(holder.titleText, itemWidth, -1, spacing / 3, 10000);
        CommonUtils2.setLinearSizeAndMargins(holder.dateText, itemWidth, -1, spacing / 3, 10000);
        convertView.setTag(holder);
        if(videos != null && videos.size() > 0) {
            final HomeInfoModel.DataBean.VideoListBean video = videos.get(position);
            // A null entry leaves the row unfilled and without a click listener.
            if (video != null) {
                String coverImageUrl = video.getImage();
                ImageLoader2.loadCenterCropImage(context, coverImageUrl, holder.coverImage, itemWidth);
                String title = video.getTitle();
                holder.titleText.setText(title);
                holder.dateText.setText(video.getDate());
                // The listener field is read at click time, not bind time, so a listener set after
                // rows are shown still receives clicks; with none set the click is dropped.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onVideoClick(video);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    public void setClickListener(OnVideoClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnVideoClickListener {
        void onVideoClick(HomeInfoModel.DataBean.VideoListBean video);
    }

    class VideoViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView dateText;
    }
}
