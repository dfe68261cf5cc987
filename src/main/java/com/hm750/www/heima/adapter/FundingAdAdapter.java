/*
 * Supplies banner pages to a pager through RecyclingPagerAdapter. setAds copies the incoming ads,
 * getCount reports how many there are, and getView builds or reuses a page and passes it to
 * bindAd. Pages are built in code rather than inflated, and each page keeps its image view in an
 * AdViewHolder tag, so a reused page skips creation. Tapping a page's image reports that ad and
 * its position to the OnAdClickListener, if one is set.
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.FundingAdModel;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FundingAdAdapter extends RecyclingPagerAdapter {

    /**
     * Starts empty and is replaced only by setAds, which always passes a new list, so getCount has
     * a list to read.
     */
    private List<FundingAdModel.DataBean> ads=new ArrayList<>();
    private Context context;
    private OnAdClickListener listener;
    private int backgroundColor;
    private int paddingPx;
    private int marginPx;
    private int adHeight;
    private int screenHeight;
    private int screenWidth;

    public FundingAdAdapter(Context context) {
        this.context = context;
        // Sizes are computed once here, so pages use whatever AppConfig values are present at
        // construction.
        initSizes();
    }

    private void initSizes() {
        // AppConfig.screenWidth is used as the width and AppConfig.availableHeight as the height.
        screenWidth = AppConfig.screenWidth;
        screenHeight = AppConfig.availableHeight;

        marginPx = CommonUtils.dpToPx(context,15.0F);
        // Gives a 16:9 banner height: a width of 1080 px gives 607, since 9720/16 = 607.5 is
        // truncated.
        adHeight = screenWidth*9/16;
        paddingPx = CommonUtils.dpToPx(context,15.0F);
        backgroundColor = context.getResources().getColor(R.color.app_white);
    }

    public void setAds(List<FundingAdModel.DataBean> ads) {
        // Copies into a new list, so later changes to the caller's list don't alter the pages. A
        // null argument leaves the list empty and getCount returns 0.
        List<FundingAdModel.DataBean> l=new ArrayList<>();
        if (ads != null) {
            l.addAll(ads);
        }
        this.ads = l;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Logs every page request together with its position.
        Logger.error("ada","广告条幅:"+position);

        AdViewHolder holder = null;
        // Pages are built in code: a RelativeLayout matching the parent's width and adHeight
        // tall, holding one image of screenWidth by adHeight stretched with FIT_XY.
        if (convertView == null) {
            holder = new AdViewHolder();
            RelativeLayout container = new RelativeLayout(context);
            convertView=container;
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,adHeight));

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, adHeight));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(Color.WHITE);
            container.addView(imageView);
            holder.adImage = imageView;
            convertView.setTag(holder);
        } else {
            holder = (AdViewHolder) convertView.getTag();
        }
        bindAd(holder,position);
        return convertView;
    }

    private void bindAd(AdViewHolder holder, final int position) {
        // Any exception while binding is printed and not rethrown, so a failing bind leaves the
        // page as it was instead of stopping the pager.
        try {
            if (ads != null) {
                final FundingAdModel.DataBean ad = ads.get(position);
                if (ad != null) {
                    // Image paths from the model get the CDN prefix from AppConfig before loading,
                    // and the loader is given the full screen width.
                    String url= AppConfig.addCdnPrefix(ad.getImage());
                    ImageLoader2.loadCenterCropImage(context,url,holder.adImage,screenWidth);
                    // ad and position are final, so the listener reports the ad bound here; a
                    // reused page gets a new listener on every bind.
                    holder.adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAdClick(ad,position);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class AdViewHolder {
        ImageView adImage;
    }

    public interface OnAdClickListener{

        void onAdClick(FundingAdModel.DataBean ad, int position);

    }

    public void setOnAdClickListener(OnAdClickListener listener){
        this.listener = listener;
    }

}
