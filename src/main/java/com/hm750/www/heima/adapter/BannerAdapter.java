/*
 * Builds carousel pages in code, without a layout file. Each page is a RelativeLayout holding a
 * screen-wide image at 16:9, a gradient over the lower half of the image, a centred play icon and
 * a title aligned to the bottom. Views are stacked in the order they are added, so the title sits
 * on top of the gradient, which sits on top of the image. Sizes are worked out once in initSizes
 * from AppConfig. setBanners copies the list and refreshes. getView builds the view tree only when
 * no recycled page is given, then loads the image with the CDN prefix and sends taps on the image
 * to the listener.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.HomeInfoModel;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclingPagerAdapter {

    /**
     * Never null: setBanners always replaces it with a fresh copy, which is empty when the caller
     * passes null.
     */
    private List<HomeInfoModel.DataBean.ScollpicBean> items = new ArrayList<>();
    private Context context;
    private int imageHeight;
    private int titlePadding;
    private int titleTextSize;
    private int titleColor;
    private int screenWidth;
    private int screenHeight;

    private OnBannerClickListener listener;

    public BannerAdapter(Context context) {
        this.context = context;
        initSizes();
    }

    /**
     * All sizes are in pixels and are fixed once, at construction. A later change to
     * AppConfig.screenWidth is not picked up.
     */
    private void initSizes() {
        screenWidth = AppConfig.screenWidth;
        screenHeight = AppConfig.availableHeight;
        titlePadding = CommonUtils.dpToPx(context, 15.0F);
        // Height for a 16:9 image at full screen width, using integer division, e.g. 1080 * 9 / 16
        // = 607 px.
        imageHeight = screenWidth * 9 / 16;
        // The text size is already converted to pixels, so it is applied with COMPLEX_UNIT_PX and
        // not scaled a second time.
        titleTextSize = CommonUtils.dpToPx(context, 15.0F);
        titleColor = context.getResources().getColor(R.color.app_white);

    }

    public void setBanners(List<HomeInfoModel.DataBean.ScollpicBean> items) {
        // Copying means later changes to the caller's list do not reach the pager until setBanners
        // is called again.
        List<HomeInfoModel.DataBean.ScollpicBean> banners = new ArrayList<HomeInfoModel.DataBean.ScollpicBean>();
        if (items != null) {
            banners.addAll(items);
        }
        this.items = banners;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        Logger.error("ada", "广告条幅:" + position);
        ViewHolder holder = null;
        // The view tree is built only for a page that has not been recycled; a recycled page gets
        // its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new RelativeLayout(context);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    imageHeight));
            // ImageView
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    screenWidth, imageHeight));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(Color.WHITE);

            // 添加渐变效果
            View view_shape = new View(context);
            // The gradient covers the bottom half of the image, e.g. 303 px of 607, so the white
            // title stays readable.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, imageHeight/2);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view_shape.setLayoutParams(params);
            view_shape.setBackgroundResource(R.drawable.bg_atlas_bottom_v);

            // 添加中间的播放图标
            final ImageView iv_to_player = new ImageView(context);
            // The play icon is a square a quarter of the image height, e.g. 151 px, centred on the
            // page.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    imageHeight/4, imageHeight/4);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_to_player.setLayoutParams(p);
            iv_to_player.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv_to_player.setImageResource(R.drawable.scrollplay);

            // TextView
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textView.setLayoutParams(titleParams);
            textView.setTextColor(titleColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            textView.setShadowLayer(1, 0, 1, Color.BLACK);
            // The bottom padding is 1.5 times the others, e.g. 45 px on three sides and 67 px
            // below at 3x density.
            textView.setPadding(titlePadding, titlePadding,
                    titlePadding, titlePadding+titlePadding/2);

            ((RelativeLayout) convertView).addView(imageView);
            ((RelativeLayout) convertView).addView(view_shape);
            ((RelativeLayout) convertView).addView(iv_to_player);
            ((RelativeLayout) convertView).addView(textView);

            // Only the image and the title change from one banner to the next; the gradient and
            // the play icon are set up once.
            holder.imageView = imageView;
            holder.titleView = textView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // A position beyond the list throws an exception, which is caught and printed, and the
            // page is returned without new content.
            if (items != null) {
                final HomeInfoModel.DataBean.ScollpicBean item = items.get(position);
                if (item != null) {
                    String imageurl = AppConfig.addCdnPrefix(item.getImage());
                    ImageLoader2.loadCenterCropImage(context, imageurl, holder.imageView,
                            screenWidth);
                    String title = item.getTitle();
                    holder.titleView.setText(title);
                    // Only the image takes taps. The listener is read when the tap happens, so a
                    // listener registered after binding still gets the tap.
                    holder.imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onBannerClick(item, position);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public interface OnBannerClickListener {
        void onBannerClick(HomeInfoModel.DataBean.ScollpicBean item, int position);
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView titleView;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

}
