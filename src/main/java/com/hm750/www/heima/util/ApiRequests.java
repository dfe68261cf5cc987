/*
 * Wraps each server endpoint in one static method that builds the URL with ApiUrl.buildUrl, logs
 * it, and passes the request to the VolleyManager singleton. Each call carries the caller's tag,
 * the model class the reply should be parsed into, and the success and error listeners. Every
 * method that takes a params map sends it through postJson. The others use getJson: those taking a
 * single id or update time append it to the URL as one more path segment, and the rest use the
 * bare endpoint path. The class holds no state, so calls need no order, and every method returns
 * void, leaving the outcome to the listener pair it forwards.
 */
package com.hm750.www.heima.util;

import android.text.TextUtils;

import com.android.volley.Response;
import com.hm750.www.heima.config.ApiUrl;
import com.hm750.www.heima.models.AddressManagerModel;
import com.hm750.www.heima.models.AllColumnModel;
import com.hm750.www.heima.models.ArticalDetailModel;
import com.hm750.www.heima.models.CmmtModel;
import com.hm750.www.heima.models.ColumnDetailModel;
import com.hm750.www.heima.models.CrowdFundingModel;
import com.hm750.www.heima.models.FindItemModel;
import com.hm750.www.heima.models.FundingAdModel;
import com.hm750.www.heima.models.FundingCategoryModel;
import com.hm750.www.heima.models.HomeInfoModel;
import com.hm750.www.heima.models.HotCategoryModel;
import com.hm750.www.heima.models.HotClumModel;
import com.hm750.www.heima.models.ISupportModel;
import com.hm750.www.heima.models.LoginModel;
import com.hm750.www.heima.models.MoreVideoModel;
import com.hm750.www.heima.models.MySubscriberModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.models.PayCompleteModel;
import com.hm750.www.heima.models.SplashADModel;
import com.hm750.www.heima.models.TradeInfoModel;
import com.hm750.www.heima.models.TradeListModel;
import com.hm750.www.heima.models.TradeModel;
import com.hm750.www.heima.models.VersionModel;
import com.hm750.www.heima.models.VideoDetailModel;
import com.hm750.www.heima.network.VolleyManager;

import java.util.HashMap;
import java.util.Map;

public class ApiRequests {

    //首页数据
    public static void getHomeData(String tag, Response.Listener<HomeInfoModel> listener,
                                   Response.ErrorListener errorlistener) {
        // No arguments reach the URL, so every call requests the same fixed path; only the tag and
        // the listener pair differ between callers.
        String url = ApiUrl.buildUrl("/gethomedata");
        Logger.info("TAG", "热门列表地址:" + url);
        VolleyManager.getInstance().getJson(tag, url, HomeInfoModel.class, listener, errorlistener);
    }

    //获取视频详情
    public static void getVideoDetail(String tag,Map<String,String> params,Response.Listener<VideoDetailModel> listener,
                                      Response.ErrorListener errorListener){
        // The params map is handed to postJson untouched; nothing here checks or adds keys, so the
        // caller must supply whatever fields the endpoint expects.
        String url = ApiUrl.buildUrl("/getvideoinfo");
        Logger.info("TAG", "视频详情:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,VideoDetailModel.class,
                listener,errorListener);
    }

    //获取文章详情
    public static void getArticleDetail(String tag,Map<String,String> params,Response.Listener<ArticalDetailModel> listener,
                                      Response.ErrorListener errorListener){
        String url = ApiUrl.buildUrl("/getarticleinfo");
        Logger.info("TAG", "文章详情:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,ArticalDetailModel.class,
                listener,errorListener);
    }

    //获取视频干货列表
    public static void getContentList(String tag,int fromType,Map<String,String> params,Response.Listener<MoreVideoModel
            > listener,
                                      Response.ErrorListener errorListener){
        // Builds the default endpoint first and overwrites it only for the special case, so both
        // branches share the logging and request below.
        String url = ApiUrl.buildUrl("/getcontentlist");
        // Only fromType 2 switches to /lovecontentlist. For example, fromType 0 or 1 keeps
        // /getcontentlist, and both results are parsed into MoreVideoModel.
        if (fromType == 2){
            url = ApiUrl.buildUrl("/lovecontentlist");
        }
        Logger.info("TAG", "获取视频干货列表:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,MoreVideoModel.class,
                listener,errorListener);
    }

    //用户登录
    public static void userLogin(String tag,Map<String,String> params,Response.Listener<LoginModel> listener,
                                 Response.ErrorListener errorListener){
        String url = ApiUrl.buildUrl("/userlogin");
        // params.toString() runs before the request is sent, so a null map throws here and no
        // request is made; the whole map is written to the log.
        Logger.info("TAG", "登录:" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag,params,url,LoginModel.class,
                listener,errorListener);
    }

    //获取所有栏目列表
    public static void getAllColumns(String tag,String updateTime,Response.Listener<AllColumnModel> listener,
                                 Response.ErrorListener errorListener){
        // TextUtils.isEmpty treats both null and "" as empty, so the URL always gets a final
        // segment. For example, null gives buildUrl("/getcolumnlist") + "/0", while "1500" gives
        // buildUrl("/getcolumnlist") + "/1500".
        String url = ApiUrl.buildUrl("/getcolumnlist")+"/"+ (TextUtils.isEmpty(updateTime) ? "0" :updateTime);
        Logger.info("TAG", "获取所有栏目列表:" + url);
        VolleyManager.getInstance().getJson(tag, url, AllColumnModel.class,
                listener, errorListener);
    }

    //获取栏目详情
    public static void getColumnDetail(String tag,boolean isCategory,Map<String,String> params,
                                       Response.Listener<ColumnDetailModel> listener,
                                     Response.ErrorListener errorListener){
        // isCategory picks between listing contents by column (false) and by category (true); both
        // replies parse into ColumnDetailModel, so the caller's listener type is the same either
        // way.
        String url = ApiUrl.buildUrl("/getcontentlistbycolumn");
        if (isCategory){
            url = ApiUrl.buildUrl("/getcontentlistbycategory");
        }
        // As in userLogin, params is logged through toString before the request, so it must not be
        // null.
        Logger.info("TAG", "获取栏目详情:" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag,params,url,ColumnDetailModel.class,
                listener,errorListener);
    }

    //发布评论
    public static void publishComment(String tag,Map<String,String> params,
                                               Response.Listener<NetBean> listener,
                                            Response.ErrorListener errorListener){
        // Parses into NetBean, the result type shared with the other write calls here:
        // subscription change, like, funding application, profile change and both address updates.
        String url = ApiUrl.buildUrl("/publishcomment");
        Logger.error("TAG", "发布评论信息接口:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,NetBean.class,
                listener,errorListener);
    }

    //获取评论列表
    public static void getComments(String tag,Map<String,String> params,
                                          Response.Listener<CmmtModel> listener,
                                                         Response.ErrorListener errorListener){
        // Returns CmmtModel; the paging or target fields are taken entirely from params, since
        // this method adds nothing of its own.
        String url = ApiUrl.buildUrl("/getcommentlist");
        Logger.error("TAG", "获取评论:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,CmmtModel.class,
                listener,errorListener);
    }

    //获取热门栏目
    public static void getHotColumns(String tag,String updateTime,Response.Listener<HotClumModel> listener,
                                     Response.ErrorListener errorListener){
        // updateTime is appended exactly as given. Unlike getAllColumns and getHotCategories,
        // there is no "0" substitute here, so the caller must pass a usable value.
        String url = ApiUrl.buildUrl("/getcolumnhotlist")+"/"+updateTime;
        Logger.info("TAG", "获取热门栏目列表:" + url);
        VolleyManager.getInstance().getJson(tag, url, HotClumModel.class,
                listener, errorListener);
    }

    //获取热门分类
    public static void getHotCategories(String tag,boolean isAll,String updateTime,Response.Listener<HotCategoryModel>
            listener,
                                     Response.ErrorListener errorListener){
        // isAll chooses the full category list over the hot-only one; the chosen base is then
        // extended once with the time segment below.
        String url = ApiUrl.buildUrl("/getcategoryhotlist");
        if (isAll){
            url = ApiUrl.buildUrl("/getcategorylist");
        }
        // Runs after the endpoint choice, so both paths get the same suffix. For example, isAll
        // true with updateTime "" yields buildUrl("/getcategorylist") + "/0".
        url = url + "/" + (TextUtils.isEmpty(updateTime) ? "0" : updateTime);
        Logger.info("TAG", "获取热门分类列表:" + url);
        VolleyManager.getInstance().getJson(tag, url, HotCategoryModel.class,
                listener, errorListener);
    }

    //取消订阅或订阅
    public static void changeSubscription(String tag,boolean isSubscribe,Map<String,String> params,
                                          Response.Listener<NetBean> listener,
                                        Response.ErrorListener errorListener){
        // The cancel endpoint is the default, so only isSubscribe == true subscribes; false
        // unsubscribes. Both post the same params and parse into NetBean.
        String url = ApiUrl.buildUrl("/usersubscribercancel");
        if (isSubscribe){
            url = ApiUrl.buildUrl("/usersubscriber");
        }
        Logger.error("TAG", "取消订阅和订阅:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,NetBean.class,
                listener,errorListener);
    }

    //点赞
    public static void submitLove(String tag,Map<String,String> params,
                                  Response.Listener<NetBean> listener,
                                          Response.ErrorListener errorListener){
        String url = ApiUrl.buildUrl("/submitlove");
        Logger.error("TAG", "点赞:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,NetBean.class,
                listener,errorListener);
    }

    //获取我的订阅
    public static void getMySubscribers(String tag,String uid,Response.Listener<MySubscriberModel> listener,
                                     Response.ErrorListener errorListener){
        // uid is concatenated into the path without encoding, so it must already be a valid single
        // path segment.
        String url = ApiUrl.buildUrl("/usersubscriberlist")+"/"+uid;
        Logger.info("TAG", "获取我的订阅:" + url);
        VolleyManager.getInstance().getJson(tag, url, MySubscriberModel.class,
                listener, errorListener);
    }

    //发起众筹
    public static void applyFunding(String tag,Map<String,String> params,
                                        Response.Listener<NetBean> listener,
                                          Response.ErrorListener errorListener){
        // The funding application fields come solely from params; the reply is the shared NetBean
        // result.
        String url = ApiUrl.buildUrl("/fundingapply");
        Logger.error("TAG", "发起众筹:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,NetBean.class,
                listener,errorListener);
    }

    //修改用户信息
    public static void changeProfile(String tag,HashMap<String,String> params,
                                     Response.Listener<NetBean> listener,
                                                Response.ErrorListener errorListener){
        // This method requires a HashMap rather than any Map, so callers holding another Map type
        // must copy into a HashMap first.
        String url = ApiUrl.buildUrl("/changeprofile");
        Logger.info("TAG", "修改用户信息:" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag,params,url,NetBean.class,
                listener,errorListener);
    }

    //获取用户信息
    public static void getProfile(String tag,String uid,Response.Listener<LoginModel> listener,
                                    Response.ErrorListener errorListener){
        // Parses the profile reply with LoginModel, the same type userLogin returns, so one
        // listener shape can serve both.
        String url = ApiUrl.buildUrl("/getprofile")+"/"+uid;
        Logger.info("TAG", "获取用户信息:" + url);
        VolleyManager.getInstance().getJson(tag, url, LoginModel.class,
                listener, errorListener);
    }

    //获取发现页列表
    public static void getFundingList(String tag,Map<String,String> params,Response.Listener<FindItemModel> listener,
                               Response.ErrorListener errorListener){
        // Parses into FindItemModel, the same type getUserFundings uses, so both funding lists
        // deliver the same item model.
        String url = ApiUrl.buildUrl("/getfundinglist");
        Logger.error("TAG", "发现页分类详情:" + url+"  :"+params.toString());
        VolleyManager.getInstance().postJson(tag,params,url,FindItemModel.class,
                listener,errorListener);
    }

    //获取发现页分类
    public static void getFundingCategories(String tag,Response.Listener<FundingCategoryModel> listener,
                                     Response.ErrorListener errorListener){
        String url = ApiUrl.buildUrl("/getfundingcategory");
        Logger.info("TAG", "发现页众筹分类:" + url);
        VolleyManager.getInstance().getJson(tag, url, FundingCategoryModel.class,
                listener, errorListener);
    }

    //获取众筹详情
    public static void getFundingInfo(String tag,Map<String,String> params,Response.Listener<CrowdFundingModel>
            listener,
                                     Response.ErrorListener errorListener){
        // params is logged through toString before posting, so it must be non-null.
        String url = ApiUrl.buildUrl("/getfundinginfo");
        Logger.info("TAG", "众筹详细信息 :" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag, params,url,CrowdFundingModel.class,
                listener, errorListener);
    }

    //获取众筹轮播图
    public static void getFundingBanners(String tag,Response.Listener<FundingAdModel>
            listener,
                                      Response.ErrorListener errorListener){
        // Fixed URL with no arguments; the banner list comes back as FundingAdModel.
        String url = ApiUrl.buildUrl("/getfundingscollpic");
        Logger.info("TAG", "众筹轮播图" + url);
        VolleyManager.getInstance().getJson(tag, url, FundingAdModel.class,
                listener, errorListener);
    }

    //获取众筹的项目列表
    public static void getFundingItems(String tag,String fundingId,Response.Listener<ISupportModel>
            listener,
                                    Response.ErrorListener errorListener){
        // fundingId becomes the last path segment unchanged; the items parse into ISupportModel.
        String url = ApiUrl.buildUrl("/getfundingitems")+"/"+fundingId;
        Logger.info("TAG", "获取众筹的项目列表" + url);
        VolleyManager.getInstance().getJson(tag, url, ISupportModel.class,
                listener, errorListener);
    }

    //获取收货地址列表
    public static void getAddresses(String tag,Map<String,String> params,Response.Listener<AddressManagerModel>
            listener,
                                       Response.ErrorListener errorListener){
        // The address list is requested by POST with params, not by a uid path segment as in
        // getProfile, and it parses into AddressManagerModel.
        String url = ApiUrl.buildUrl("/getaddress");
        Logger.info("TAG", "获取用户收获地址 :" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag, params,url,AddressManagerModel.class, listener,
                errorListener);
    }

    //新增收货地址
    public static void submitAddress(String tag,Map<String,String> params,Response.Listener<NetBean>
            listener,
                                    Response.ErrorListener errorListener){
        // Both address writes (add here, set default below) return only NetBean, so callers must
        // refetch with getAddresses to see the new list.
        String url = ApiUrl.buildUrl("/submitaddress");
        Logger.info("TAG", "新增用户收获地址 :" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag, params,url,NetBean.class, listener,
                errorListener);
    }

    //修改默认地址
    public static void setDefaultAddress(String tag,Map<String,String> params,Response.Listener<NetBean>
            listener,
                                     Response.ErrorListener errorListener){
        String url = ApiUrl.buildUrl("/setdefaultaddress");
        Logger.info("TAG", "修改默认地址 :" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag, params,url,NetBean.class, listener,
                errorListener);
    }

    //生成订单
    public static void createTrade(String tag,Map<String,String> params,Response.Listener<TradeModel>
            listener,
                                         Response.ErrorListener errorListener){
        // Creating a trade parses into TradeModel, which differs from the TradeInfoModel that
        // getTradeDetail fetches by id from /gettradeinfo.
        String url = ApiUrl.buildUrl("/tradeinfo");
        Logger.info("TAG", "生成订单地址 :" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag, params,url,TradeModel.class, listener,
                errorListener);
    }

    //获取版本信息
    public static void getVersion(String tag,String versionCode,Response.Listener<VersionModel> listener,
                             Response.ErrorListener errorListener){
        // versionCode is appended unchanged as the last path segment.
        String url = ApiUrl.buildUrl("/android_version")+"/"+versionCode;
        Logger.info("msgmsg", "获取版本信息:" + url);
        VolleyManager.getInstance().getJson(tag, url, VersionModel.class, listener,
                errorListener);
    }

    //我发起或支持的众筹
    public static void getUserFundings(String tag,Map<String,String> params,Response.Listener<FindItemModel>
            listener,
                                  Response.ErrorListener errorListener){
        // Shares FindItemModel with getFundingList; which of the user's fundings come back is
        // decided only by params.
        String url = ApiUrl.buildUrl("/getfundinglistbyuser");
        Logger.info("TAG", "我发起或支持的众筹 :" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag, params,url,FindItemModel.class, listener,
                errorListener);
    }

    //我的订单
    public static void getUserTrades(String tag,Map<String,String> params,Response.Listener<TradeListModel>
            listener,
                                       Response.ErrorListener errorListener){
        // The user's orders parse into TradeListModel, and the filter fields come from params.
        String url = ApiUrl.buildUrl("/getitemlistbyuser");
        Logger.info("TAG", "用户订单 :" + url+"   :"+params.toString());
        VolleyManager.getInstance().postJson(tag, params,url,TradeListModel.class, listener,
                errorListener);
    }

    //获取订单详情
    public static void getTradeDetail(String tag,String orderId,Response.Listener<TradeInfoModel>
            listener,
                                     Response.ErrorListener errorListener){
        // orderId is appended unchanged as the path segment; getPayComplete builds its URL the
        // same way with its own endpoint.
        String url = ApiUrl.buildUrl("/gettradeinfo")+"/"+orderId;
        Logger.info("msgmsg", "获取订单信息:" + url);
        VolleyManager.getInstance().getJson(tag, url, TradeInfoModel.class, listener,
                errorListener);
    }

    //搜索
    public static void searchVideos(String tag,Map<String,String> params,Response.Listener<MoreVideoModel> listener,
                                    Response.ErrorListener errorListener){
        // Search results reuse MoreVideoModel, the type getContentList returns, so both listeners
        // receive the same list model.
        String url = ApiUrl.buildUrl("/searchresult");
        Logger.info("TAG", "搜索接口:" + url);
        VolleyManager.getInstance().postJson(tag,params,url,MoreVideoModel.class,
                listener,errorListener);
    }

    //支付完成
    public static void getPayComplete(String tag,String orderId,Response.Listener<PayCompleteModel> listener,
                                 Response.ErrorListener errorListener){
        // The orderId segment is added without encoding, so it must already be safe to use in a
        // path.
        String url = ApiUrl.buildUrl("/getpayokinfo")+"/"+orderId;
        Logger.info("msgmsg", "黑马项目支付完成接口信息:" + url);
        VolleyManager.getInstance().getJson(tag, url, PayCompleteModel.class, listener,
                errorListener);
    }

    //开屏页面广告接口
    public static void getSplashAd(String tag,Response.Listener<SplashADModel> listener,
                                 Response.ErrorListener errorListener){
        // Fixed URL with no parameters; the splash data parses into SplashADModel.
        String url = ApiUrl.buildUrl("/getinitad_test");
        Logger.info("msgmsg", "开屏页面广告接口:" + url);
        VolleyManager.getInstance().getJson(tag, url, SplashADModel.class, listener,
                errorListener);
    }

}
