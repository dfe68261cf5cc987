/*
 * Checks that each share path hands the right content to the WeChat, Weibo and QQ SDK classes,
 * whose static lastRequest, lastShareParams and lastShareTarget fields the tests read back. Page
 * tests open a detail screen through ActivityNavigator, tap its share button and then a channel in
 * the ShareDialog. WeChat channels send at once, while Weibo, QQ and QZone start ToShareActivity,
 * which the test builds from its intent and which must finish after the SDK answers. Pay-card
 * tests first create an order for the seed buyer through ApiRequests, mark it paid on the backend
 * or not, and then share the card's saved screenshot. The @Before method clears those static
 * fields and the backend image so each test sees only its own share.
 */
package com.hm750.www.heima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hm750.www.heima.activitys.ToShareActivity;
import com.hm750.www.heima.models.AddressManagerModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.models.TradeModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.views.ShareDialog;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing (issue 11): a video, article, funding, column or category page from its screen's share
 * sheet to WeChat friends/Moments (WeixinShare) and to Weibo/QQ/QZone (ToShareActivity), and the
 * payment-complete card as an image to the same five places.
 */
public class ShareTest extends AppTestBase {

    /**
     * Package name whose presence in the shadow package manager decides whether QQ and QZone
     * shares go ahead.
     */
    private static final String QQ = "com.tencent.mobileqq";
    /** The seed's first user, who buys in the pay-card tests. */
    private static final String BUYER = "5f0c1e2a9b3d4c7e8a6f1b2c3d4e5f60";

    @Before
    public void nothingSharedYet() {
        // Cleared so that a request left by an earlier test cannot satisfy this test's waits.
        WXAPIFactory.lastRequest = null;
        WeiboShareSDK.lastRequest = null;
        Tencent.lastShareParams = null;
        Tencent.lastShareTarget = null;
        // null undoes the "" and https image values that some tests set on the backend.
        backend.state().setImage(null);
    }

    // ---- 1. a page to WeChat friends and Moments -------------------------------------------------

    @Test
    public void videoPageGoesToWeixinFriendsAndMomentsWithItsLinkAndItsPictureAsThumb() throws Exception {
        // Opens video 1 and waits until its title is shown before sharing.
        Activity video = open(host -> ActivityNavigator.startVideoDetailActivity(host, "HF", "1", 0), "一把椅子的诞生");

        SendMessageToWX.Req friends = shareToWeixin(video, "iv_share", "bt_weixing");
        // Friends gets WXSceneSession, with title and description kept apart.
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals("https://share.example/video.php?id=1", ((WXWebpageObject) friends.message.mediaObject).webpageUrl);
        assertEquals("一把椅子的诞生", friends.message.title);
        assertEquals("从原木到成品的七天", friends.message.description);
        assertPageThumb(friends.message.thumbData, 10);
        // Run after the first share, so a sheet that stayed open would show up here before the
        // second share reopens it.
        assertFalse(showingDialogs(video).stream().anyMatch(d -> d instanceof ShareDialog));   // the sheet closes after a share

        SendMessageToWX.Req moments = shareToWeixin(video, "iv_share", "bt_pengyouquan");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("https://share.example/video.php?id=1", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
        // Moments has no separate description: title and description are joined with one space
        // into the title.
        assertEquals("一把椅子的诞生 从原木到成品的七天", moments.message.title);
        assertPageThumb(moments.message.thumbData, 10);
    }

    @Test
    public void articleFundingColumnAndCategoryPagesGoToWeixinWithTheirOwnLinks() throws Exception {
        Activity article = open(host -> ActivityNavigator.startArticleDetailActivity(host, "HF", "3", 0), "开一家咖啡馆要多少钱");
        assertEquals("https://share.example/article.php?id=3", webpageUrl(shareToWeixin(article, "iv_share", "bt_weixing")));

        Activity funding = open(host -> ActivityNavigator.startCrowdfundingDetailActivity(host, "HF", "101", 0), "实木小板凳");
        // The funding detail's share button is iv_next, not iv_share.
        assertEquals("https://share.example/funding.php?id=101", webpageUrl(shareToWeixin(funding, "iv_next", "bt_pengyouquan")));

        // a column or category shares the page link its detail carries
        Activity column = open(host -> ActivityNavigator.startColumnDetailActivity(host, "CF", 1, false, 0), "匠人手记");
        // Columns and categories share through tv_share; the false/true argument picks a column or
        // a category, as the link's type parameter shows.
        SendMessageToWX.Req columnReq = shareToWeixin(column, "tv_share", "bt_weixing");
        // Unlike the video, article and funding links, this link sits on the backend's own base
        // URL.
        assertEquals(backend.baseUrl() + "/files/page.html?type=column&id=1", webpageUrl(columnReq));
        assertPageThumb(columnReq.message.thumbData, 10);

        Activity category = open(host -> ActivityNavigator.startColumnDetailActivity(host, "CF", 1, true, 0), "手工");
        assertEquals(backend.baseUrl() + "/files/page.html?type=category&id=1",
                webpageUrl(shareToWeixin(category, "tv_share", "bt_pengyouquan")));
    }

    @Test
    public void aPageWithoutACoverGoesToWeixinWithTheLogoAndAnHttpsCoverIsLoaded() throws Exception {
        backend.state().setImage("");                                       // no cover: the logo is the thumb
        Activity video = open(host -> ActivityNavigator.startVideoDetailActivity(host, "HF", "1", 0), "一把椅子的诞生");
        SendMessageToWX.Req friends = shareToWeixin(video, "iv_share", "bt_weixing");
        assertNotNull(friends);
        assertEquals("https://share.example/video.php?id=1", webpageUrl(friends));
        byte[] thumb = friends.message.thumbData;
        // Only the widths are compared: the thumb has the width of the logo decoded from the app's
        // resources.
        assertEquals(BitmapFactory.decodeResource(video.getResources(), R.drawable.logo_icon).getWidth(),
                BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());

        backend.state().setImage(backend.httpsBaseUrl() + "/files/placeholder.png");
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.tls().getSocketFactory());   // the phone trusts that host
        Activity article = open(host -> ActivityNavigator.startArticleDetailActivity(host, "HF", "3", 0), "开一家咖啡馆要多少钱");
        // A cover served over https is still downloaded and becomes the thumb.
        assertPageThumb(shareToWeixin(article, "iv_share", "bt_pengyouquan").message.thumbData, 10);
    }

    // ---- 2. a page to Weibo, QQ and QZone (ToShareActivity) --------------------------------------

    @Test
    public void videoPageGoesToWeiboQqAndQzoneWithItsLinkAndImageAndTheShareScreenCloses() throws Exception {
        // QQ must be installed, or the QQ and QZone shares stop at once (see the no-QQ test).
        installQq(true);
        Activity video = open(host -> ActivityNavigator.startVideoDetailActivity(host, "HF", "1", 0), "一把椅子的诞生");

        Activity weibo = shareThrough(video, "iv_share", "bt_weibo");
        // Waits for both the request and the screen finishing, since the share screen closes on
        // the SDK's answer.
        idleUntil(() -> WeiboShareSDK.lastRequest != null && weibo.isFinishing(), 10_000);
        WeiboMultiMessage post = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage;
        assertEquals("https://share.example/video.php?id=1", post.mediaObject.actionUrl);
        assertEquals("一把椅子的诞生 从原木到成品的七天", post.textObject.text);
        // Weibo allows a 30 KB thumb, where WeChat allows 10.
        assertPageThumb(post.mediaObject.thumbData, 30);
        // Besides the thumb, Weibo also receives the full picture as image data.
        assertNotNull(BitmapFactory.decodeByteArray(post.imageObject.imageData, 0, post.imageObject.imageData.length));
        assertTrue(weibo.isFinishing());                        // Weibo's "done" closes the share screen

        Activity qq = shareThrough(video, "iv_share", "bt_qq");
        idleUntil(() -> Tencent.lastShareParams != null && qq.isFinishing(), 10_000);
        assertEquals("qq", Tencent.lastShareTarget);
        Bundle toQq = Tencent.lastShareParams;
        // req_type 1 for a page link; the card image below uses 5.
        assertEquals(1, toQq.getInt("req_type"));
        assertEquals("https://share.example/video.php?id=1", toQq.getString("targetUrl"));
        assertEquals("一把椅子的诞生", toQq.getString("title"));
        assertEquals("从原木到成品的七天", toQq.getString("summary"));
        // QQ receives a local file path, and that file decodes to the page picture's size.
        assertPagePicture(BitmapFactory.decodeFile(toQq.getString("imageLocalUrl")));
        assertTrue(qq.isFinishing());

        Tencent.lastShareParams = null;
        Activity qzone = shareThrough(video, "iv_share", "bt_qqzone");
        idleUntil(() -> Tencent.lastShareParams != null && qzone.isFinishing(), 10_000);
        assertEquals("qzone", Tencent.lastShareTarget);
        assertEquals("https://share.example/video.php?id=1", Tencent.lastShareParams.getString("targetUrl"));
        // QZone takes a list of image paths; here it holds one.
        List<String> images = Tencent.lastShareParams.getStringArrayList("imageUrl");
        assertEquals(1, images.size());
        assertPagePicture(BitmapFactory.decodeFile(images.get(0)));
        assertTrue(qzone.isFinishing());
    }

    @Test
    public void articleFundingColumnAndCategoryPagesGoToWeiboQqAndQzoneWithTheirOwnLinks() throws Exception {
        installQq(true);
        Activity article = open(host -> ActivityNavigator.startArticleDetailActivity(host, "HF", "3", 0), "开一家咖啡馆要多少钱");
        assertEquals("https://share.example/article.php?id=3", qqTargetUrl(shareThrough(article, "iv_share", "bt_qqzone")));

        Activity funding = open(host -> ActivityNavigator.startCrowdfundingDetailActivity(host, "HF", "101", 0), "实木小板凳");
        // The funding page again shares through iv_next, this time to QQ.
        assertEquals("https://share.example/funding.php?id=101", qqTargetUrl(shareThrough(funding, "iv_next", "bt_qq")));

        Activity column = open(host -> ActivityNavigator.startColumnDetailActivity(host, "CF", 1, false, 0), "匠人手记");
        // The column's Weibo share carries the backend-hosted page link as its actionUrl.
        Activity weibo = shareThrough(column, "tv_share", "bt_weibo");
        idleUntil(() -> WeiboShareSDK.lastRequest != null && weibo.isFinishing(), 10_000);
        assertEquals(backend.baseUrl() + "/files/page.html?type=column&id=1",
                ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.mediaObject.actionUrl);

        Activity category = open(host -> ActivityNavigator.startColumnDetailActivity(host, "CF", 1, true, 0), "手工");
        assertEquals(backend.baseUrl() + "/files/page.html?type=category&id=1",
                qqTargetUrl(shareThrough(category, "tv_share", "bt_qq")));
    }

    @Test
    public void withoutQqThePageAndTheCardAreNotSentAndTheShareScreenSaysSo() throws Exception {
        installQq(false);
        Activity page = started(host -> ActivityNavigator.startShareActivity(host, "share_qq", "video", "1", "t", "d",
                backend.baseUrl() + "/files/placeholder.png", 0));
        // Without QQ, the share screen finishes as soon as it starts and shows the not-installed
        // toast.
        assertTrue(page.isFinishing());
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());

        Activity photo = started(host -> ActivityNavigator.startSharePhotoActivity(host, "share_qqzone_photo",
                "/nowhere.png", "101", 0));
        // The photo share screen finishes straight away as well.
        assertTrue(photo.isFinishing());
        runFor(1000);                                          // a picture load would have answered by now
        assertNull(Tencent.lastShareParams);
    }

    @Test
    public void aPictureThatCannotBeDownloadedIsSharedAsTheLogoAndTheShareScreenCloses() throws Exception {
        installQq(true);
        // Both targets get missing.png, and each share screen still finishes.
        for (String target : new String[] {"share_weibo", "share_qq"}) {
            Activity page = started(host -> ActivityNavigator.startShareActivity(host, target, "video", "1", "t", "d",
                    backend.baseUrl() + "/files/missing.png", 0));
            idleUntil(page::isFinishing, 10_000);
            assertTrue(target, page.isFinishing());            // the service's answer closes it
        }
        assertEquals("https://share.example/video.php?id=1",
                ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.mediaObject.actionUrl);
        Bitmap logo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.logo_icon);
        // The QQ file decodes to the logo's width, so the logo took the place of the picture that
        // could not be loaded.
        assertEquals(logo.getWidth(), BitmapFactory.decodeFile(Tencent.lastShareParams.getString("imageLocalUrl")).getWidth());
    }

    @Test
    public void weiboCancelFailureOrNoAnswerClosesTheShareScreenToo() throws Exception {
        // (0, done, is the stand-in's answer in the page and card tests)
        for (int code : new int[] {1, 2}) {
            // Codes 1 and 2 are fed straight into onResponse, without going through a share.
            ToShareActivity screen = Robolectric.buildActivity(ToShareActivity.class).setup().get();
            BaseResponse answer = new BaseResponse();
            answer.errCode = code;
            answer.errMsg = "refused";
            screen.onResponse(answer);
            assertTrue("code " + code, screen.isFinishing());
        }
        ToShareActivity none = Robolectric.buildActivity(ToShareActivity.class).setup().get();
        // A null response finishes the screen too.
        none.onResponse(null);
        assertTrue(none.isFinishing());
    }

    @Test
    public void qqErrorAndCancelCloseTheShareScreenWithAToast() throws Exception {
        // The QQ listener is a private field, so it is read by reflection to call onError and
        // onCancel directly.
        Field listenerField = ToShareActivity.class.getDeclaredField("qqListener");
        listenerField.setAccessible(true);

        ToShareActivity failed = Robolectric.buildActivity(ToShareActivity.class).setup().get();
        int toasts = ShadowToast.shownToastCount();
        UiError error = new UiError();
        error.errorMessage = "network";
        ((IUiListener) listenerField.get(failed)).onError(error);
        assertTrue(failed.isFinishing());
        // An error shows exactly one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        ToShareActivity cancelled = Robolectric.buildActivity(ToShareActivity.class).setup().get();
        ((IUiListener) listenerField.get(cancelled)).onCancel();
        assertTrue(cancelled.isFinishing());
        // A cancel adds one more toast, for two in all since the count was taken.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    // ---- 3. the payment-complete card as an image ------------------------------------------------

    @Test
    public void paidCardGoesToWeixinFriendsAndMomentsAsTheSavedScreenshot() throws Exception {
        // A paid order of funding 101 at 199 supplies the card's title and amount.
        Activity card = openPayCard(order(true));
        assertEquals("实木小板凳", ((TextView) findById(card, "tv_content_title")).getText().toString());
        assertEquals("199", ((TextView) findById(card, "tv_amount")).getText().toString());

        SendMessageToWX.Req friends = shareToWeixin(card, "tv_share", "bt_weixing");
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        // The card goes out as a WXImageObject file path, not as a web page.
        String path = ((WXImageObject) friends.message.mediaObject).imagePath;
        assertCardImage(card, path);
        assertEquals("来自示例应用的分享", friends.message.title);
        // The card thumb must stay within 10 KB.
        assertThumb(friends.message.thumbData, 10);
        assertFalse(showingDialogs(card).stream().anyMatch(d -> d instanceof ShareDialog));

        SendMessageToWX.Req moments = shareToWeixin(card, "tv_share", "bt_pengyouquan");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertCardImage(card, ((WXImageObject) moments.message.mediaObject).imagePath);
    }

    @Test
    public void paidCardGoesToWeiboQqAndQzoneAsTheSavedScreenshot() throws Exception {
        installQq(true);
        Activity card = openPayCard(order(true));

        Activity weibo = shareThrough(card, "tv_share", "bt_weibo");
        idleUntil(weibo::isFinishing, 10_000);
        WeiboMultiMessage post = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage;
        // Weibo gets the screenshot by path, with a thumb of at most 30 KB.
        assertCardImage(card, post.imageObject.imagePath);
        assertThumb(post.imageObject.thumbData, 30);
        assertTrue(weibo.isFinishing());

        Activity qq = shareThrough(card, "tv_share", "bt_qq");
        idleUntil(qq::isFinishing, 10_000);
        assertEquals("qq", Tencent.lastShareTarget);
        // req_type 5 for a local image, where a page link uses 1.
        assertEquals(5, Tencent.lastShareParams.getInt("req_type"));
        assertCardImage(card, Tencent.lastShareParams.getString("imageLocalUrl"));
        assertTrue(qq.isFinishing());

        Activity qzone = shareThrough(card, "tv_share", "bt_qqzone");
        idleUntil(qzone::isFinishing, 10_000);
        assertEquals("qzone", Tencent.lastShareTarget);
        // QZone sends the funding's page link alongside the screenshot.
        assertEquals("https://share.example/funding.php?id=101", Tencent.lastShareParams.getString("targetUrl"));
        List<String> images = Tencent.lastShareParams.getStringArrayList("imageUrl");
        assertEquals(1, images.size());
        assertCardImage(card, images.get(0));
        assertTrue(qzone.isFinishing());
    }

    @Test
    public void unpaidOrderShowsNoCardAndItsShareButtonDoesNothing() throws Exception {
        Activity card = openPayCard(order(false));            // the backend answers 订单未支付
        assertFalse(card.findViewById(R.id.ll_content_pc).isShown());
        runFor(600);
        // The tap's result is not asserted; the check is only that no sheet opens.
        tap(findById(card, "tv_share"));
        assertFalse(showingDialogs(card).stream().anyMatch(d -> d instanceof ShareDialog));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Starts a screen the way the app does (through the navigator from a running activity) and waits for a text it shows. */
    private static Activity open(Consumer<Activity> navigate, String shown) throws Exception {
        // Waits until the screen shows the given text, so later share taps act on loaded content.
        Activity screen = started(navigate);
        idleUntil(() -> findByText(screen, shown) != null, 10_000);
        assertNotNull(shown, findByText(screen, shown));
        return screen;
    }

    /** Runs the activity that the navigator call starts. */
    private static Activity started(Consumer<Activity> navigate) throws Exception {
        // Each call launches from a fresh bare activity; the intent it started is then run as the
        // real screen.
        navigate.accept(Robolectric.buildActivity(Activity.class).setup().get());
        return run(nextStartedActivity().intent);
    }

    private static Activity run(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the started class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen's share sheet and taps a channel; the taps are apart as a finger's are (500 ms tap guard). */
    private static void tapShare(Activity screen, String shareButton, String channel) throws Exception {
        // 600 ms before each tap keeps it clear of the 500 ms guard.
        runFor(600);
        assertTrue(shareButton, tap(findById(screen, shareButton)));
        // The sheet must be showing before a channel can be tapped.
        assertTrue(showingDialogs(screen).stream().anyMatch(d -> d instanceof ShareDialog));
        runFor(600);
        assertTrue(channel, tap(findById(screen, channel)));
    }

    private static SendMessageToWX.Req shareToWeixin(Activity screen, String shareButton, String channel) throws Exception {
        // Cleared first so the wait sees this share's request, not one left by an earlier share in
        // the same test.
        WXAPIFactory.lastRequest = null;
        tapShare(screen, shareButton, channel);
        idleUntil(() -> WXAPIFactory.lastRequest != null, 10_000);
        return (SendMessageToWX.Req) WXAPIFactory.lastRequest;
    }

    /** A Weibo/QQ/QZone share: the share screen the channel starts. */
    private static Activity shareThrough(Activity screen, String shareButton, String channel) throws Exception {
        // Both fields are cleared so the caller's wait cannot be met by an earlier Weibo or QQ
        // share.
        WeiboShareSDK.lastRequest = null;
        Tencent.lastShareParams = null;
        tapShare(screen, shareButton, channel);
        // Weibo, QQ and QZone start ToShareActivity instead of calling the SDK from the sheet.
        Intent intent = nextStartedActivity().intent;
        assertEquals(ToShareActivity.class.getName(), intent.getComponent().getClassName());
        return run(intent);
    }

    private static String qqTargetUrl(Activity toShare) throws Exception {
        // The parameters appear when the SDK is called, and the screen finishes on its answer;
        // both are awaited.
        idleUntil(() -> Tencent.lastShareParams != null && toShare.isFinishing(), 10_000);
        assertTrue(toShare.isFinishing());
        return Tencent.lastShareParams.getString("targetUrl");
    }

    private static String webpageUrl(SendMessageToWX.Req req) {
        // Throws ClassCastException when the request carries an image object instead of a web
        // page.
        return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    private static void installQq(boolean installed) {
        if (installed) {
            // Installing a PackageInfo under the QQ package name makes QQ present; removePackage
            // makes it absent.
            PackageInfo qq = new PackageInfo();
            qq.packageName = QQ;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        } else {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(QQ);
        }
    }

    /** A thumbnail: an image of at most maxKb whole kilobytes (the app counts length / 1024). */
    private static void assertThumb(byte[] thumb, int maxKb) {
        assertNotNull(thumb);
        // Integer division: 10,239 bytes gives 9 and passes with maxKb 10, 11,264 bytes gives 11
        // and fails, and anything up to 11,263 bytes still passes.
        assertTrue(thumb.length + " bytes", thumb.length > 0 && thumb.length / 1024 <= maxKb);
        assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
    }

    /**
     * A page's thumbnail: the page's picture as the backend serves it (same size; the watermark is
     * drawn on a copy of that size), not the logo the app falls back to, within maxKb.
     */
    private static void assertPageThumb(byte[] thumb, int maxKb) {
        assertThumb(thumb, maxKb);
        assertPagePicture(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
    }

    private static void assertPagePicture(Bitmap sent) {
        // The reference picture is read from the test resources, and only its width and height are
        // compared.
        Bitmap picture = BitmapFactory.decodeStream(ShareTest.class.getResourceAsStream("/backend/placeholder.png"));
        assertEquals(picture.getWidth(), sent.getWidth());
        assertEquals(picture.getHeight(), sent.getHeight());
    }

    private static void assertImageFile(String path) {
        assertNotNull(path);
        // The path must name an existing file that decodes as an image.
        assertTrue(path, new File(path).isFile());
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    /** The card's screenshot: a file with the card's size. */
    private static void assertCardImage(Activity card, String path) {
        assertImageFile(path);
        View content = card.findViewById(R.id.ll_content_pc);
        Bitmap shot = BitmapFactory.decodeFile(path);
        // The screenshot's size equals the card's measured size, so the whole card was drawn.
        assertEquals(content.getMeasuredWidth(), shot.getWidth());
        assertEquals(content.getMeasuredHeight(), shot.getHeight());
    }

    /** An order of the seed's funding 101 (tier 1002) by the buyer, paid by the payment service or not. */
    private static String order(boolean paid) throws Exception {
        Map<String, String> address = new HashMap<>();
        address.put("userid", BUYER);
        address.put("name", "老李");
        address.put("phone", "13800000001");
        address.put("address", "城南路 1 号");
        NetBean[] added = new NetBean[1];
        // The address comes first because the order needs an address id.
        ApiRequests.submitAddress("t", address, r -> added[0] = r, e -> { });
        idleUntil(() -> added[0] != null, 10_000);

        Map<String, String> user = new HashMap<>();
        user.put("userid", BUYER);
        AddressManagerModel[] list = new AddressManagerModel[1];
        ApiRequests.getAddresses("t", user, r -> list[0] = r, e -> { });
        idleUntil(() -> list[0] != null, 10_000);

        Map<String, String> trade = new HashMap<>(user);
        // Uses the buyer's first listed address, which may be one added by an earlier call.
        trade.put("address_id", list[0].getData().get(0).getId());
        trade.put("funding_id", "101");
        trade.put("item_id", "1002");
        // The amount 199 is what the card later shows.
        trade.put("amount", "199");
        TradeModel[] made = new TradeModel[1];
        ApiRequests.createTrade("t", trade, r -> made[0] = r, e -> { });
        idleUntil(() -> made[0] != null, 10_000);
        String tradeNo = made[0].getTrade_no();
        // On failure, the message carries the server's ret and message.
        assertNotNull(made[0].getRet() + " " + made[0].getMessage(), tradeNo);
        if (paid) {
            // An unpaid order makes the card screen answer 订单未支付, as the unpaid test expects.
            assertTrue(backend.state().pay(tradeNo));
        }
        return tradeNo;
    }

    /** The payment-complete screen as the navigator starts it after a paid answer, its card shown. */
    private static Activity openPayCard(String tradeNo) throws Exception {
        Activity card = started(host -> ActivityNavigator.startPayCompleteActivity(host, "CPA", tradeNo, 0));
        // The card is shown only after the order has loaded, which is awaited for up to 2 s.
        idleUntil(() -> card.findViewById(R.id.ll_content_pc).isShown(), 2_000);
        return card;
    }
}
