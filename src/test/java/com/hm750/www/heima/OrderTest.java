/*
 * Drives the order, address, project-application and My orders screens under Robolectric against
 * the test backend. It checks what each screen shows, which toast each input check raises and what
 * reaches the server. Each test first seeds data with the same ApiRequests calls the screens make
 * (the helpers at the bottom). It then opens a screen through ActivityNavigator from the bare host
 * activity and builds the real activity from the intent that call started. Taps are spaced 600 ms
 * apart, and asynchronous answers are awaited with idleUntil. UserSession carries the picked
 * address and WeChat id from one screen to the next, and PaidAnswer decides whether the payment
 * step answers paid or unpaid.
 */
package com.hm750.www.heima;

import static com.hm750.www.heima.FundingTest.assertStarted;
import static com.hm750.www.heima.FundingTest.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.beecloud.PaidAnswer;

import com.hm750.www.heima.activitys.AddressEditActivity;
import com.hm750.www.heima.activitys.AddressManagerActivity;
import com.hm750.www.heima.activitys.ConfirmPaymentActivity;
import com.hm750.www.heima.activitys.CreateCrowdfundingActivity;
import com.hm750.www.heima.activitys.CrowdFundingDetailActivity;
import com.hm750.www.heima.activitys.MainActivity;
import com.hm750.www.heima.activitys.MineOrderActivity;
import com.hm750.www.heima.activitys.MineProjectActivity;
import com.hm750.www.heima.activitys.PayCompleteActivity;
import com.hm750.www.heima.models.AddressManagerModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.models.TradeListModel;
import com.hm750.www.heima.models.TradeModel;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Orders and payment, payment complete, addresses, starting a project, my projects and my orders. */
public class OrderTest extends AppTestBase {

    /**
     * Bare running activity that every ActivityNavigator call in this class launches from; the
     * intent it starts is read back and used to build the screen under test.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Reset before each test, next to PaidAnswer, so a value left behind by an earlier test
        // cannot change how this one runs.
        AppConfig.timeout = 0;          // the pay channel chosen last (Alipay), kept across screens
        // False makes the payment step answer unpaid, which the first test relies on; the
        // paid-card test turns it on for itself.
        PaidAnswer.set(false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unpaid() {
        // Also cleared after each test, so a test that set it to true does not hand paid answers
        // to the tests that follow.
        PaidAnswer.set(false);
    }

    @Test
    public void newOrderChecksItsInputsThenThePaymentAnswersUnpaid() throws Exception {
        String user = signIn("13900000011");
        addAddress(user, "王小二", "13900000011", "北京市海淀区一号");
        // Confirm screen for funding 101, tier 1002, titled 一只板凳 at 199; the asserts below check
        // that title and amount are shown as passed and that no address is chosen yet.
        ActivityNavigator.startConfirmPaymentActivity(host, "", "101", "1002", "", "一只板凳", 199, 0);
        // The controller is kept, not just the activity, because the picked address only shows
        // after the pause and resume further down.
        ActivityController<ConfirmPaymentActivity> controller = startedController(ConfirmPaymentActivity.class);
        ConfirmPaymentActivity confirm = controller.get();
        assertEquals("一只板凳", text(confirm, "tv_name"));
        assertEquals("199", text(confirm, "tv_pay_amount"));
        assertEquals("请选择收货地址:", text(confirm, "tv_address"));

        // no address yet
        runFor(600);
        // With no address in the session, the address check refuses the order first, even though
        // the WeChat id is also still empty.
        assertTrue(tap(findById(confirm, "tv_pay")));
        assertEquals("地址不能为空", lastToast());

        // the address row opens the address book; a row picks the address
        runFor(600);
        assertTrue(tap(findById(confirm, "tv_address")));
        // The address row starts the address book, which openStarted builds from the started
        // intent.
        AddressManagerActivity book = openStarted(AddressManagerActivity.class);
        // Rows come from the server asynchronously, so the name is awaited before it is tapped.
        idleUntil(() -> findByText(book, "王小二") != null, 10_000);
        // Waits out the 500 ms tap guard so the row tap is not dropped.
        runFor(600);
        assertTrue(tap(findByText(book, "王小二")));
        // Picking a row closes the book and, as the address-book test shows, writes that row into
        // UserSession.
        assertTrue(book.isFinishing());
        // Pause and resume imitate returning from the book; the three user fields are checked only
        // after this cycle.
        controller.pause().resume();
        assertEquals("王小二", text(confirm, "tv_user_name"));
        assertEquals("13900000011", text(confirm, "tv_user_phone"));
        assertEquals("北京市海淀区一号", text(confirm, "tv_user_address"));

        // the WeChat id is needed
        runFor(600);
        assertTrue(tap(findById(confirm, "tv_pay")));
        // With the address present, the WeChat id is the next field checked.
        assertEquals("微信号不能为空", lastToast());

        // the order is made, then the payment service answers unpaid: the screen says so and stays
        type(confirm, "et_wx_content", "wang_xiaoer");
        type(confirm, "et_remark_content", "周末送");
        runFor(600);
        assertTrue(tap(findById(confirm, "tv_pay")));
        // The failure toast joins code, name and message with " # ", so a "#" in the latest toast
        // means the payment answer has arrived.
        idleUntil(() -> lastToast().contains("#"), 10_000);
        assertEquals("-1 # NO_PAYMENT_SERVICE # no payment service can be reached", lastToast());
        // An unpaid answer leaves the screen open and starts nothing, although the order already
        // exists on the server.
        assertFalse(confirm.isFinishing());
        assertNull(nextStartedActivity());
        // The typed WeChat id is stored in the session even though the payment failed.
        assertEquals("wang_xiaoer", UserSession.getNormalWxId());
        // Type "0" lists unpaid orders; the single order carries the title and the amount 199 from
        // this screen.
        List<TradeListModel.DataBean> unpaid = orders(user, "0");
        assertEquals(1, unpaid.size());
        assertEquals("待付款", unpaid.get(0).getStatus_text());
        assertEquals(199, unpaid.get(0).getAmount());
        assertEquals("一只板凳", unpaid.get(0).getItem_title());

        // an order without an amount is refused at once
        ActivityNavigator.startConfirmPaymentActivity(host, "", "101", "1001", "", "无偿支持", 0, 0);
        // openStarted suffices here because this screen needs no lifecycle steps.
        ConfirmPaymentActivity free = openStarted(ConfirmPaymentActivity.class);
        runFor(600);
        assertTrue(tap(findById(free, "tv_pay")));
        assertEquals("交易金额有误", lastToast());
    }

    @Test
    public void paidAnswerOpensPaymentCompleteWithTheCardToShare() throws Exception {
        String user = signIn("13900000012");
        // pickAddress writes the session directly instead of going through the book, so the
        // confirm screen opens with 李四 already filled in.
        pickAddress(addAddress(user, "李四", "13900000012", "上海市徐汇区二号"));
        // Only this test wants a paid answer; the @After method clears it again.
        PaidAnswer.set(true);
        ActivityNavigator.startConfirmPaymentActivity(host, "", "102", "1005", "", "笔袋一只", 128, 0);
        ConfirmPaymentActivity confirm = openStarted(ConfirmPaymentActivity.class);
        assertEquals("李四", text(confirm, "tv_user_name"));
        type(confirm, "et_wx_content", "lisi");
        runFor(600);
        assertTrue(tap(findById(confirm, "tv_pay")));
        // A paid answer finishes the confirm screen and starts PayCompleteActivity, with the trade
        // number under "tid".
        idleUntil(confirm::isFinishing, 10_000);
        assertEquals("用户支付成功", lastToast());
        IntentForResult started = nextStartedActivity();
        assertEquals(PayCompleteActivity.class.getName(), started.intent.getComponent().getClassName());
        String tradeNo = started.intent.getStringExtra("tid");
        // the payment service tells the server
        assertTrue(backend.state().pay(tradeNo));

        // Built from that exact intent, so the screen loads the order by its trade number.
        PayCompleteActivity complete = Robolectric.buildActivity(PayCompleteActivity.class, started.intent).setup().get();
        idleUntil(() -> "128".equals(text(complete, "tv_amount")), 10_000);
        assertEquals("128", text(complete, "tv_amount"));
        // The title comes from the server's funding 102 (手缝皮革笔袋), not from the item title 笔袋一只
        // passed to the confirm screen.
        assertEquals("手缝皮革笔袋", text(complete, "tv_content_title"));
        assertTrue(findById(complete, "ll_content_pc").isShown());
        runFor(600);
        assertTrue(tap(findById(complete, "tv_share")));
        assertTrue(showingDialogs(complete).get(0) instanceof ShareDialog);
        // After pay(), the same order is listed under type "1" as 已付款.
        assertEquals("已付款", orders(user, "1").get(0).getStatus_text());
    }

    @Test
    public void addressBookListsPicksAndSetsTheDefault() throws Exception {
        String user = signIn("13900000013");
        // Both addresses are sent with isdefault "0", yet the first one a user adds is shown as
        // the default.
        addAddress(user, "张三", "13900000013", "广州市天河区三号");
        addAddress(user, "赵六", "13900000016", "深圳市南山区六号");
        ActivityNavigator.startAddressManagerActivity(host, "", "101", 0);
        AddressManagerActivity book = openStarted(AddressManagerActivity.class);
        idleUntil(() -> findByText(book, "赵六") != null, 10_000);
        // defaultButtonOf reads the default label found in each name's row.
        assertEquals("此为默认地址", defaultButtonOf(book, "张三"));
        assertEquals("设置默认地址", defaultButtonOf(book, "赵六"));

        // the second becomes the default
        runFor(600);
        // At this point only 赵六's row shows 设置默认地址, so this text finds that row's button.
        assertTrue(tap(findByText(book, "设置默认地址")));
        // The change goes to the server, so the swap of the two labels is awaited rather than read
        // at once.
        idleUntil(() -> "此为默认地址".equals(defaultButtonOf(book, "赵六")), 10_000);
        assertEquals("此为默认地址", defaultButtonOf(book, "赵六"));
        assertEquals("设置默认地址", defaultButtonOf(book, "张三"));

        // a row is picked for the order
        runFor(600);
        // Tapping the address text picks the row: the book closes and the session receives name,
        // phone, address and a non-empty id.
        assertTrue(tap(findByText(book, "深圳市南山区六号")));
        assertTrue(book.isFinishing());
        assertEquals("赵六", UserSession.getNormalName());
        assertEquals("13900000016", UserSession.getNormalPhone());
        assertEquals("深圳市南山区六号", UserSession.getNormalAddress());
        assertFalse(UserSession.getNormalAddressId().isEmpty());
    }

    @Test
    public void newAddressChecksItsFields() throws Exception {
        String user = signIn("13900000014");
        ActivityNavigator.startAddressManagerActivity(host, "", "101", 0);
        AddressManagerActivity book = openStarted(AddressManagerActivity.class);
        runFor(600);
        // tv_add_address opens the edit form.
        assertTrue(tap(findById(book, "tv_add_address")));
        AddressEditActivity edit = openStarted(AddressEditActivity.class);

        runFor(600);
        // Checks run in the order name, name length, address, phone; each later tap fills one more
        // field and meets the next message.
        assertTrue(tap(findById(edit, "tv_save")));
        assertEquals("名称不能为空", lastToast());
        // Eleven characters, one over the limit of ten, so the length message is shown.
        type(edit, "et_user_name", "一二三四五六七八九十一");
        runFor(600);
        assertTrue(tap(findById(edit, "tv_save")));
        assertEquals("名称不要超过10个字", lastToast());
        type(edit, "et_user_name", "孙七");
        runFor(600);
        assertTrue(tap(findById(edit, "tv_save")));
        assertEquals("地址不能为空", lastToast());

        // the phone check keeps the first commit's empty pattern: a real phone is refused (its
        // message is empty too) and nothing is sent
        type(edit, "et_user_phone", "13900000014");
        type(edit, "et_user_address", "杭州市西湖区七号");
        // Counting shown toasts proves a toast appeared even though its text is empty.
        int toasts = ShadowToast.shownToastCount();
        runFor(600);
        assertTrue(tap(findById(edit, "tv_save")));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("", lastToast());
        // Gives a request, had one been sent, time to reach the server before the address list is
        // read.
        runFor(500);
        assertFalse(edit.isFinishing());
        assertTrue(addresses(user).isEmpty());

        // without the phone the address is saved and the form closes
        type(edit, "et_user_phone", "");
        runFor(600);
        // With the phone cleared, the save goes through and the form finishes once the server
        // answers.
        assertTrue(tap(findById(edit, "tv_save")));
        idleUntil(edit::isFinishing, 5000);
        // The address just saved is the user's first listed address.
        assertEquals("杭州市西湖区七号", addresses(user).get(0).getAddress());
    }

    @Test
    public void startingAProjectFromTheMineTabChecksItsFields() throws Exception {
        String user = signIn("13900000015");
        // MainActivity is built directly; its Mine tab holds the become-sponsor row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(600);
        assertTrue(tap(findById(main, "ll_mine")));
        runFor(600);
        assertTrue(tap(findById(main, "rl_become_sponsor")));
        CreateCrowdfundingActivity create = openStarted(CreateCrowdfundingActivity.class);

        runFor(600);
        // Checks run in the order summary, phone, contact, each with its own toast.
        assertTrue(tap(findById(create, "tv_create_project")));
        assertEquals("内容简介不能为空！", lastToast());
        type(create, "et_summary", "想做一套手工木勺");
        // The counter shows the characters left: 8 typed out of 500 leaves 492.
        assertEquals("492", text(create, "tv_summary_count"));
        runFor(600);
        assertTrue(tap(findById(create, "tv_create_project")));
        assertEquals("联系电话不能为空！", lastToast());
        type(create, "et_phone", "13900000015");
        runFor(600);
        assertTrue(tap(findById(create, "tv_create_project")));
        assertEquals("联系人不能为空！", lastToast());
        type(create, "et_name", "周八");
        runFor(600);
        assertTrue(tap(findById(create, "tv_create_project")));
        // Once all three fields are filled, the form is sent and the screen finishes with the
        // success toast.
        idleUntil(create::isFinishing, 10_000);
        assertEquals("发起众筹成功\n请等待工作人员与你联系", lastToast());
        List<Map<String, String>> applications = backend.state().applications();
        // The newest application is the last one in the backend's list, and its four fields are
        // compared with what was typed.
        Map<String, String> sent = applications.get(applications.size() - 1);
        assertEquals(user, sent.get("userid"));
        assertEquals("想做一套手工木勺", sent.get("content"));
        assertEquals("周八", sent.get("contact"));
        assertEquals("13900000015", sent.get("phone"));
    }

    @Test
    public void myProjectsListsSupportedAndStartedProjects() throws Exception {
        // the seed user with phone 13800000001 started 101, 102, 104 and 106
        String maker = signIn("13800000001");
        // Ordering funding 108 makes the seed user a supporter of one project, alongside the four
        // projects they started.
        order(maker, addAddress(maker, "老李", "13800000001", "成都市武侯区八号"), "108", "1017");
        ActivityNavigator.startMineProjectActivity(host, "mineF", 0);
        MineProjectActivity projects = openStarted(MineProjectActivity.class);
        // Both tab lists load asynchronously, so the wait needs one title from each of them.
        idleUntil(() -> findByText(projects, "纪录片《最后的渡口》") != null && findByText(projects, "实木小板凳") != null, 10_000);

        ListView supported = listOf(projects, "支持的项目");
        ListView started = listOf(projects, "发起的项目");
        // Header and footer views are subtracted so that only data rows count.
        assertEquals(1, supported.getAdapter().getCount() - supported.getHeaderViewsCount() - supported.getFooterViewsCount());
        assertEquals(4, started.getAdapter().getCount() - started.getHeaderViewsCount() - started.getFooterViewsCount());
        assertNotNull(findByText(projects, "手拉坯茶杯"));

        runFor(600);
        // A supported project's row opens its funding detail with vid 108.
        assertTrue(tap(findByText(projects, "纪录片《最后的渡口》")));
        assertStarted(CrowdFundingDetailActivity.class, "vid", "108");
    }

    @Test
    public void myOrdersTabsAndThePayButtonOfAnUnpaidOrder() throws Exception {
        String user = signIn("13900000017");
        String address = addAddress(user, "吴九", "13900000017", "南京市鼓楼区九号");
        // Two orders for this user; only the second one is marked paid on the backend.
        String unpaidOrder = order(user, address, "101", "1002");
        String paid = order(user, address, "103", "1007");
        assertTrue(backend.state().pay(paid));
        ActivityNavigator.startMineOrderActivity(host, "mineF", 0);
        // The controller is kept so the screen can later be taken through stop and restart.
        ActivityController<MineOrderActivity> screen = startedController(MineOrderActivity.class);
        MineOrderActivity orders = screen.get();
        // rows gives -1 while a tab's list is not made yet, so the wait keeps polling instead of
        // throwing.
        idleUntil(() -> rows(listOf(orders, "全部")) == 2 && rows(listOf(orders, "待付款")) == 1, 10_000);
        assertEquals(2, rows(listOf(orders, "全部")));
        assertEquals(1, rows(listOf(orders, "待付款")));

        runFor(600);
        // The 已付款 tab's page may not exist before its tab is opened, which is why the wait below
        // also checks for null.
        assertTrue(tap(findByText(orders, "已付款")));
        idleUntil(() -> listOf(orders, "已付款") != null && rows(listOf(orders, "已付款")) == 1, 10_000);
        ListView paidList = listOf(orders, "已付款");
        assertEquals(1, rows(paidList));
        // The first data row sits right after the header views.
        View paidRow = paidList.getChildAt(paidList.getHeaderViewsCount());
        assertEquals("已付款", ((android.widget.TextView) paidRow.findViewById(R.id.tv_order_state)).getText().toString());
        // On a paid row tv_delete is hidden; on an unpaid row it serves as the pay button.
        assertFalse(paidRow.findViewById(R.id.tv_delete).isShown());

        // the unpaid order's pay button opens the order to pay
        runFor(600);
        assertTrue(tap(findByText(orders, "待付款")));
        runFor(600);
        ListView unpaidList = listOf(orders, "待付款");
        View unpaidRow = unpaidList.getChildAt(unpaidList.getHeaderViewsCount());
        assertTrue(unpaidRow.findViewById(R.id.tv_delete).isShown());
        runFor(600);
        // Starts ConfirmPaymentActivity for the existing order, passing its trade number.
        assertTrue(tap(unpaidRow.findViewById(R.id.tv_delete)));
        Intent pay = assertStarted(ConfirmPaymentActivity.class, "tid", unpaidOrder);
        assertEquals("一只板凳", pay.getStringExtra("title"));
        // order() sent amount "0", yet 199 arrives, the same amount as the first test's tier 1002
        // order.
        assertEquals(199, pay.getIntExtra("amount", 0));
        // it shows the order as the server keeps it, not to be edited (its address block stays
        // hidden: the first commit sets the address id of an existing order to "")
        ConfirmPaymentActivity confirm = Robolectric.buildActivity(ConfirmPaymentActivity.class, pay).setup().get();
        // The same WeChat id order() sent: "wx" followed by the first four characters of the user
        // id.
        String wechat = "wx" + user.substring(0, 4);
        idleUntil(() -> wechat.equals(text(confirm, "et_wx_content")), 10_000);
        assertEquals(wechat, text(confirm, "et_wx_content"));
        assertEquals("一只板凳", text(confirm, "tv_name"));
        assertEquals("199", text(confirm, "tv_pay_amount"));
        // Neither field takes focus, so the existing order's WeChat id and remark cannot be
        // edited.
        assertFalse(findById(confirm, "et_wx_content").isFocusable());
        assertFalse(findById(confirm, "et_remark_content").isFocusable());

        // the order gets paid elsewhere: back on My orders, 待付款 has nothing left
        assertTrue(backend.state().pay(unpaidOrder));
        // A full trip through stop and restart, as when the user returns to the screen, so that it
        // loads its lists again.
        screen.pause().stop().restart().start().resume();
        idleUntil(() -> rows(listOf(orders, "待付款")) == 0, 10_000);
        assertEquals(0, rows(listOf(orders, "待付款")));
        // Paying moves the order out of 待付款 but leaves it in 全部.
        assertEquals(2, rows(listOf(orders, "全部")));
    }

    // ---- helpers: the app's own requests, as the screens send them -----------------------------

    /** Adds an address as AddressEditActivity sends it; returns its id. */
    private static String addAddress(String user, String name, String phone, String address) throws InterruptedException {
        // The same fields the edit form sends; isdefault is "0" on every call.
        Map<String, String> params = new HashMap<>();
        params.put("userid", user);
        params.put("address", address);
        params.put("name", name);
        params.put("phone", phone);
        params.put("isdefault", "0");
        AtomicReference<NetBean> reply = new AtomicReference<>();
        // The error callback does nothing, so a failed request leaves reply null until the wait
        // gives up.
        ApiRequests.submitAddress("Submitaddress", params, reply::set, error -> { });
        idleUntil(() -> reply.get() != null, 10_000);
        // A ret of 0 means the server accepted the address.
        assertEquals(0, reply.get().getRet());
        // The id is taken from the address list by matching the address text; if two addresses
        // share that text, the first one listed wins.
        for (AddressManagerModel.DataBean row : addresses(user)) {
            if (row.getAddress().equals(address)) {
                return row.getId();
            }
        }
        // Reached when no listed address has the text that was just sent.
        throw new AssertionError("address not kept");
    }

    private static List<AddressManagerModel.DataBean> addresses(String user) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("userid", user);
        AtomicReference<AddressManagerModel> reply = new AtomicReference<>();
        ApiRequests.getAddresses("Getaddress", params, reply::set, error -> { });
        idleUntil(() -> reply.get() != null, 10_000);
        // A reply without data becomes an empty list, so callers can call isEmpty or loop over it
        // without a null check.
        return reply.get().getData() == null ? new java.util.ArrayList<>() : reply.get().getData();
    }

    /** The address picked in the address book, as AddressManagerActivity keeps it. */
    private static void pickAddress(String id) {
        // Writes the four session fields the book writes on a pick; the values match what the
        // paid-card test stored with addAddress.
        UserSession.setNormalAddressId(id);
        UserSession.setNormalAddress("上海市徐汇区二号");
        UserSession.setNormalName("李四");
        UserSession.setNormalPhone("13900000012");
    }

    /** Creates an order as ConfirmPaymentActivity does; returns its trade number. */
    private static String order(String user, String addressId, String fundingId, String itemId) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("userid", user);
        params.put("address_id", addressId);
        params.put("funding_id", fundingId);
        params.put("item_id", itemId);
        // substring(0, 4) throws StringIndexOutOfBoundsException for user ids shorter than four
        // characters.
        params.put("wechat", "wx" + user.substring(0, 4));
        params.put("remark", "");
        params.put("amount", "0");
        AtomicReference<TradeModel> reply = new AtomicReference<>();
        ApiRequests.createTrade("Tradeinfo", params, reply::set, error -> { });
        idleUntil(() -> reply.get() != null, 10_000);
        // A reply without a trade number fails here instead of returning null.
        assertNotNull(reply.get().getTrade_no());
        return reply.get().getTrade_no();
    }

    /** The user's orders of a type, as My orders asks for them. */
    private static List<TradeListModel.DataBean> orders(String user, String type) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        // In these tests "0" gives unpaid orders and "1" gives paid ones.
        params.put("type", type);
        params.put("userid", user);
        AtomicReference<TradeListModel> reply = new AtomicReference<>();
        ApiRequests.getUserTrades("Getitemlistbyuser", params, reply::set, error -> { });
        idleUntil(() -> reply.get() != null, 10_000);
        return reply.get().getData();
    }

    private static <T extends Activity> ActivityController<T> startedController(Class<T> screen) {
        // Takes the intent the latest navigator call started, asserts that it targets the expected
        // screen, and builds that screen; returning the controller lets tests pause, stop and
        // resume it.
        IntentForResult started = nextStartedActivity();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    /** The list of the tab page (fragment) with this title, or null while it isn't made. */
    private static ListView listOf(Activity activity, String title) {
        // Pages are matched by their "title" argument. Pages without arguments, or whose view is
        // not made yet, are skipped, so a tab that has not been opened yields null.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && title.equals(f.getArguments().getString("title")) && f.getView() != null) {
                // Each tab page keeps its list under mnlv_project.
                return (ListView) f.getView().findViewById(R.id.mnlv_project);
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        // Example: 3 adapter items with one header and no footer give 2 rows. A null list gives
        // -1, so polling conditions compare false instead of throwing.
        return list == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String defaultButtonOf(Activity activity, String name) {
        // Walks up from the view showing the name; the first ancestor that contains a cntv_nomal
        // view supplies the label.
        View row = findByText(activity, name);
        for (View v = row; v != null; v = (View) v.getParent()) {
            View button = v.findViewById(R.id.cntv_nomal);
            if (button != null) {
                return ((android.widget.TextView) button).getText().toString();
            }
        }
        // Also reached when the name is not on screen, because a null start skips the loop.
        throw new AssertionError("no address row " + name);
    }
}
