/*
 * Groups one home-list section under a title and a type code, with three list slots. All fields
 * are set through setters. Fields left unset stay null, so readers pick the list by getType. It
 * does not extend NetBean and so has no ret or message.
 */
package com.hm750.www.heima.models;

import java.util.List;

/**
 * 首页列表的一栏, built in code from HomeInfoModel (never parsed).
 * type: 0 众筹, 2 为你推荐, 1 短视频; only the list of that type is set.
 */
public class HomeInfoMixModel {

    private String title;

    private int type;

    /**
     * All three slots reuse the nested bean types of HomeInfoModel.DataBean, so a list taken from
     * HomeInfoModel fits here as is.
     */
    private List<HomeInfoModel.DataBean.FundingBean> funList;

    private List<HomeInfoModel.DataBean.MoreListBean> moreList;

    private List<HomeInfoModel.DataBean.VideoListBean> videoList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<HomeInfoModel.DataBean.FundingBean> getFunList() {
        return funList;
    }

    public void setFunList(List<HomeInfoModel.DataBean.FundingBean> funList) {
        this.funList = funList;
    }

    public List<HomeInfoModel.DataBean.MoreListBean> getMoreList() {
        return moreList;
    }

    public void setMoreList(List<HomeInfoModel.DataBean.MoreListBean> moreList) {
        this.moreList = moreList;
    }

    public List<HomeInfoModel.DataBean.VideoListBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<HomeInfoModel.DataBean.VideoListBean> videoList) {
        this.videoList = videoList;
    }
}
