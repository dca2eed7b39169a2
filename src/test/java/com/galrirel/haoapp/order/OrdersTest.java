/*
 * Drives the order screens under Robolectric against the shop server returned by
 * ShopServer.data(). Orders are placed through the server's submitorder endpoint, and the server's
 * records are then edited directly to move them into paid, shipped, received or deleted states.
 * Each test opens MyOrderFragment, switches pages with tab(), reads rows as the adapter draws
 * them, and follows started intents into OrderDetail, AddEvaluation, PhoneListActivity, the cart
 * or login. The logIn step runs before each test and stores the delivery address id that submit
 * sends. The server's broken map makes chosen endpoints fail or answer unreadable data, and tests
 * clear it wherever later calls must succeed.
 */
package com.galrirel.haoapp.order;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.account.Accounts;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.PhoneListActivity;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.galrirel.haoapp.widget.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.Store;

/**
 * My orders by state, order detail, cancel/confirm/delete, buy again, evaluate. The
 * stand-in's records are its own fastjson objects (another class loader), so they are read as Maps.
 */
@RunWith(AppTestRunner.class)
public class OrdersTest {
    /**
     * Tab views in pager order, so tab(i) taps TABS[i] and reads page i. The tests use 0 for all
     * orders, 1 for 待付款, 2 for 待收货 and 3 for refunds.
     */
    private static final int[] TABS = { R.id.line_txt1, R.id.line_txt2, R.id.line_txt3, R.id.line_txt4 };
    /**
     * Set by openOrders, or directly by the first test. tab, openDetail and the started() checks
     * on orders.get() need it set first.
     */
    private ActivityController<MyOrderFragment> orders;
    /**
     * Filled by logIn before each test and sent by every submit, so an order is never placed
     * without a saved address.
     */
    private String addressId;

    /**
     * The server's records are live objects. A put or remove here is seen by the next request
     * without any HTTP call, which is how tests change order state.
     */
    private static Store server() {
        return ShopServer.data();
    }

    @Before
    public void logIn() throws Exception {
        // Logs in first, because the address call below sends this session's token.
        UserInfo me = Accounts.login();
        assertTrue(me.isLogin());
        // The name and address are URL-encoded because they are not ASCII. Order detail later
        // asserts them back.
        addressId = post("/home/user/setdeliveryaddress", "user_id=1&tokenid=" + me.tokenid + "&username="
                + URLEncoder.encode("张三", "UTF-8") + "&mobile=13800138000&address_info="
                + URLEncoder.encode("北京市东城区王府井大街1号", "UTF-8")).getString("address_id");
    }

    /** Posts the form to the stand-in and returns the data of its answer, which must be a success. */
    private static JSONObject post(String path, String form) throws Exception {
        // Writing to the output stream turns the request into a POST, and the form body is sent as
        // UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.shop.example" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        JSONObject answer = JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
        // Any code other than "0" fails the test, and the server's message becomes the failure
        // text.
        assertEquals(answer.getString("message"), "0", answer.getString("code"));
        return answer.getJSONObject("data");
    }

    /** The record in the stand-in's list whose key holds the value. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(List<?> list, String key, Object value) {
        for (Object o : list) {
            // Both sides go through String.valueOf, so a numeric order_id of 7 matches the string
            // "7" that the answer carries.
            if (String.valueOf(value).equals(String.valueOf(((Map<String, Object>) o).get(key)))) {
                return (Map<String, Object>) o;
            }
        }
        // No match gives null, so a caller that then calls num or put fails with a
        // NullPointerException rather than a clear assertion.
        return null;
    }

    private static int num(Map<String, Object> m, String key) {
        // The key must hold a Number. A missing key or a string value fails with an exception.
        return ((Number) m.get(key)).intValue();
    }

    /** Places an order as checkout does, through the stand-in's submitorder; goods as "id:num,...". */
    private Map<String, Object> submit(String shopsId, String goods) throws Exception {
        StringBuilder list = new StringBuilder();
        // The string "105:1,102:2" becomes
        // [{"goods_id":"105","goods_num":"1"},{"goods_id":"102","goods_num":"2"}]. An empty
        // builder picks "[" for the first item and "," for the rest.
        for (String g : goods.split(",")) {
            String[] p = g.split(":");
            list.append(list.length() == 0 ? "[" : ",").append("{\"goods_id\":\"" + p[0] + "\",\"goods_num\":\"" + p[1] + "\"}");
        }
        // The closing bracket is added here, and the whole array is URL-encoded as one form field.
        JSONObject d = post("/home/order/submitorder", "user_id=1&pay_type=1&payment_mode=1&version=1.1&address_id="
                + addressId + "&shops_id=" + shopsId + "&goodslist=" + URLEncoder.encode(list + "]", "UTF-8"));
        // Returns the server's own record, not the answer, so tests can read order_sn and change
        // state fields in place.
        return record(server().orders, "order_id", d.getString("order_id"));
    }

    /** An unpaid order at shop 1 (three goods, 51.50). */
    private Map<String, Object> unpaid() throws Exception {
        // One of 105, two of 102 and one of 106 give three distinct goods. The detail screen shows
        // two of them until it is expanded.
        return submit("1", "105:1,102:2,106:1");
    }

    /** A paid order at shop 3 (two goods), sent out by the shop. */
    private Map<String, Object> onItsWay() throws Exception {
        Map<String, Object> o = submit("3", "301:2,302:1");
        // Payment is looked up by order_sn, but shipping is looked up by the numeric order_id.
        server().markPaid((String) o.get("order_sn"));
        server().ship(num(o, "order_id"));
        return o;
    }

    /** A finished (received and reviewed) order at shop 3. */
    private Map<String, Object> finished() throws Exception {
        Map<String, Object> o = onItsWay();
        // The field values match what other tests observe: confirming receipt leaves
        // shipping_status 2, and a saved evaluation leaves comment_status 1.
        o.put("shipping_status", 2);
        o.put("status", 2);
        o.put("comment_status", 1);
        return o;
    }

    private void openOrders() {
        // setup() takes the screen through create, start and resume. The lists are read only after
        // the following Ui.settle call.
        orders = Robolectric.buildActivity(MyOrderFragment.class).setup();
        Ui.settle();
    }

    /** Taps the tab and returns its list once loaded. */
    private XListView tab(int index) {
        MyOrderFragment screen = orders.get();
        screen.findViewById(TABS[index]).performClick();
        // The pager slides to the page frame by frame, and drops the page it leaves when the slide
        // ends; Robolectric draws no frames, so the slide is run here.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pageroder);
        // Moves the main looper clock forward so the slide's time passes. The two computeScroll
        // calls then step the scroller to its end, where the pager settles on the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        Ui.settle();
        // Pages of a FragmentPagerAdapter are tagged "android:switcher:<pager id>:<position>", so
        // the page for tab index is found without reaching into the adapter.
        Fragment page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pageroder + ":" + index);
        // If the page has not been added yet, getView fails here instead of giving an empty list.
        return (XListView) page.getView().findViewById(R.id.lv_list);
    }

    private static int rows(ListView list) {
        // A screen with no adapter counts as empty. XListView's header and footer are not orders,
        // so an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i as the list draws it (i == rows() is the footer). */
    private static View row(ListView list, int i) {
        // The header offset lets row 0 be the first order. A null convertView makes the adapter
        // build a fresh view for each call.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers 确定 on the confirmation dialog that asks the question. */
    private static void confirm(String question) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The question is checked before tapping, so the tap never lands on a different dialog
        // left open by an earlier step.
        assertEquals(question, ((TextView) d.findViewById(R.id.dialog_exit_tv)).getText().toString());
        d.findViewById(R.id.dialog_exit_cancel).performClick();
        Ui.settle();
    }

    private static Intent started(Activity a, Class<?> screen) {
        // Each call takes one started intent off the queue, so checks must follow the order in
        // which activities were started. If none was started, the next line fails.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps row i of the list and opens the order detail that it starts. */
    private OrderDetail openDetail(ListView list, int i) {
        // The click position includes the header offset, the same offset row() uses.
        list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
        Intent intent = started(orders.get(), OrderDetail.class);
        // Pausing the list screen here is what lets a later orders.resume() take it through its
        // resume path again.
        orders.pause();
        // The detail screen is built from the exact intent the list started, so it gets whatever
        // extras the row passed.
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
        Ui.settle();
        return detail;
    }

    @Test
    public void myOrdersListsEachOrderUnderItsState() throws Exception {
        Map<String, Object> a = unpaid();
        // b is placed after a, and the list draws it first. Rows 0 and 1 below are checked in that
        // order.
        Map<String, Object> b = onItsWay();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        home.findViewById(R.id.bn_myorder).performClick();
        // Opens the orders screen through the home button's intent, not by building it directly.
        orders = Robolectric.buildActivity(MyOrderFragment.class, started(home, MyOrderFragment.class)).setup();
        Ui.settle();

        XListView all = tab(0);
        assertEquals(2, rows(all));
        View first = row(all, 0), second = row(all, 1);
        assertEquals(b.get("shops_name"), text(first, R.id.item_name));
        assertEquals("配送中", text(first, R.id.ov_shipping_status));
        assertEquals("确认收货", text(first, R.id.bt_pay));
        assertEquals("待付款", text(second, R.id.ov_shipping_status));
        // The total and the goods count come from unpaid()'s three goods.
        assertEquals("总计:51.50元", text(second, R.id.ov_order_sum));
        assertEquals("3个商品", text(second, R.id.item_counts));
        assertEquals("立即支付", text(second, R.id.bt_pay));

        XListView toPay = tab(1);
        assertEquals(1, rows(toPay));
        assertEquals(a.get("shops_name"), text(row(toPay, 0), R.id.item_name));
        XListView toReceive = tab(2);
        assertEquals(1, rows(toReceive));
        assertEquals(b.get("shops_name"), text(row(toReceive, 0), R.id.item_name));
        assertEquals("确认收货", text(row(toReceive, 0), R.id.bt_pay));
        assertEquals(0, rows(tab(3)));
        // The empty refunds page announces itself with a toast rather than a row.
        assertEquals("您还没有相关订单", ShadowToast.getTextOfLatestToast());

        // The shop's name opens its goods.
        row(tab(0), 0).findViewById(R.id.item_name).performClick();
        Ui.settle();
        // b was placed at shop 3, so tapping its shop name passes that shop's id to GoodsList.
        assertEquals("3", started(orders.get(), GoodsList.class).getStringExtra("shops_id"));
    }

    @Test
    public void orderDetailShowsTheOrderAndWhatCanBeDone() throws Exception {
        Map<String, Object> a = unpaid();
        openOrders();
        OrderDetail detail = openDetail(tab(0), 0);
        assertEquals(a.get("order_sn"), text(detail, R.id.tv_order_id));
        assertEquals("张三", text(detail, R.id.tv_user_name));
        assertEquals("北京市东城区王府井大街1号", text(detail, R.id.tv_user_address));
        assertEquals("￥0.0", text(detail, R.id.tv_coupon));
        assertEquals("￥51.5", text(detail, R.id.tv_sum_price));
        assertEquals("支付宝支付", text(detail, R.id.payment_mode));
        ListView goods = (ListView) detail.findViewById(R.id.lv_goods);
        // The collapsed detail shows two of the three goods, and tv_count tells how many are
        // hidden. Tapping ll_shoplist shows all three.
        assertEquals(2, goods.getAdapter().getCount());
        assertEquals("还有1件", text(detail, R.id.tv_count));
        detail.findViewById(R.id.ll_shoplist).performClick();
        assertEquals(3, goods.getAdapter().getCount());
        assertEquals("取消订单", text(detail, R.id.btn_cancel));
        assertEquals("立即支付", text(detail, R.id.btn_up));

        // Once the order is gone, its detail shows nothing and taps do nothing.
        a.put("deleted", true);
        OrderDetail gone = Robolectric.buildActivity(OrderDetail.class, detail.getIntent()).setup().get();
        Ui.settle();
        // None of these taps may crash when there is no order behind them.
        for (int id : new int[] { R.id.ll_shoplist, R.id.btn_cancel, R.id.btn_up }) {
            gone.findViewById(id).performClick();
        }
        assertEquals("", text(gone, R.id.tv_order_id));
    }

    @Test
    public void cancelConfirmReceiptAndDelete() throws Exception {
        Map<String, Object> a = unpaid();
        Map<String, Object> b = onItsWay();
        openOrders();
        // Cancel the unpaid order in 待付款: it leaves that tab and the whole list.
        XListView toPay = tab(1);
        row(toPay, 0).findViewById(R.id.bt_del).performClick();
        confirm("您确定要取消订单吗?");
        assertTrue(ShadowToast.showedToast("订单取消成功"));
        // Cancelling sets the server record's status to 3. The same list object then redraws with
        // 0 rows, so the page reloads in place.
        assertEquals(3, num(a, "status"));
        assertEquals(0, rows(toPay));
        XListView all = tab(0);
        assertEquals(1, rows(all));

        // Confirm receipt of the delivered one in the list: its row turns to 待评价.
        row(all, 0).findViewById(R.id.bt_pay).performClick();
        confirm("您要确认收货吗?");
        // Confirming receipt sets shipping_status to 2 on the server, and the row's buttons switch
        // to delete and evaluate.
        assertEquals(2, num(b, "shipping_status"));
        View r = row(all, 0);
        assertEquals("待评价", text(r, R.id.ov_shipping_status));
        assertEquals("删除订单", text(r, R.id.bt_del));
        assertEquals("评价", text(r, R.id.bt_pay));

        // Delete it from its detail screen; the list no longer holds it.
        OrderDetail detail = openDetail(all, 0);
        assertEquals("删除订单", text(detail, R.id.btn_cancel));
        detail.findViewById(R.id.btn_cancel).performClick();
        confirm("您确定要删除订单吗?");
        assertEquals(Boolean.TRUE, b.get("deleted"));
        // Deleting closes the detail screen. The list holds the order until the resume below
        // reloads it.
        assertTrue(detail.isFinishing());
        orders.resume();
        Ui.settle();
        assertEquals(0, rows(all));
    }

    @Test
    public void buyAgainMergesTheGoodsIntoTheCart() throws Exception {
        finished();
        // Puts one of goods 301 from shop 3 in the local cart database, which buy again must merge
        // with rather than duplicate.
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
        Produce inCart = new Produce();
        inCart.setShops_id("3");
        inCart.setGoods_id("301");
        inCart.setGoods_count(1);
        db.save(inCart);
        openOrders();
        View r = row(tab(0), 0);
        assertEquals("再次购买", text(r, R.id.bt_pay));
        r.findViewById(R.id.bt_pay).performClick();
        Ui.settle();
        // The cart holds 301 at 1 plus 2 from the order, giving 3, and 302 as a new row with count
        // 1 at the server's price. That makes two rows for shop 3.
        assertEquals(2, db.findAll(Selector.from(Produce.class).where("shops_id", "=", "3")).size());
        assertEquals(3, db.findFirst(Selector.from(Produce.class).where("goods_id", "=", "301")).getGoods_count());
        Produce orange = db.findFirst(Selector.from(Produce.class).where("goods_id", "=", "302"));
        assertEquals(1, orange.getGoods_count());
        assertEquals(6.5, orange.getShop_price(), 0.001);
        Intent cart = started(orders.get(), ShoppingCartActivity.class);
        assertEquals("3", cart.getStringExtra("shops_id"));
        // The cart is opened for the order's shop with action_type 2.
        assertEquals(2, cart.getIntExtra("action_type", 0));
    }

    @Test
    public void evaluateAReceivedOrder() throws Exception {
        Map<String, Object> b = onItsWay();
        // A shipping_status of 2 without an evaluation makes the row offer 评价.
        b.put("shipping_status", 2);
        openOrders();
        View r = row(tab(0), 0);
        assertEquals("评价", text(r, R.id.bt_pay));
        r.findViewById(R.id.bt_pay).performClick();
        Intent intent = started(orders.get(), AddEvaluation.class);
        assertEquals(num(b, "order_id"), intent.getIntExtra("order_id", 0));
        AddEvaluation eva = Robolectric.buildActivity(AddEvaluation.class, intent).setup().get();
        // One photo slot for each of the order's two goods.
        assertEquals(2, ((LinearLayout) eva.findViewById(R.id.item_photos)).getChildCount());
        List<?> comments = server().comments;
        int before = comments.size();

        // Saving with no text is refused before any request, so the comment list keeps its size.
        eva.findViewById(R.id.eva_save).performClick();
        Ui.settle();
        assertEquals("评价内容不可为空哦!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, comments.size());

        int[] stars = { 3, 5, 4 };
        int[] lines = { R.id.shop_one, R.id.shop_two, R.id.shop_three };
        for (int i = 0; i < 3; i++) {
            ((LinearLayout) eva.findViewById(lines[i])).getChildAt(stars[i]).performClick();
        }
        ((EditText) eva.findViewById(R.id.eva_content)).setText("送货很快");
        // An empty answer from the comment endpoint shows the network error and keeps the screen
        // open, so the same screen can retry once the endpoint is restored.
        server().broken.put("/home/order/comment", "");
        eva.findViewById(R.id.eva_save).performClick();
        Ui.settle();
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(eva.isFinishing());
        server().broken.clear();
        eva.findViewById(R.id.eva_save).performClick();
        Ui.settle();
        assertTrue(eva.isFinishing());
        Map<String, Object> c = record(comments, "order_id", b.get("order_id"));
        assertEquals(3, num(c, "packing"));
        assertEquals(5, num(c, "delivery_speed"));
        assertEquals(4, num(c, "delivery_person"));
        assertEquals("送货很快", c.get("content"));
        // A saved evaluation also marks the order as commented.
        assertEquals(1, num(b, "comment_status"));
    }

    @Test
    public void cancelOnItsWayCallsTheShopAndCancelAfterPayIsRefunded() throws Exception {
        Map<String, Object> b = onItsWay();
        // A second order at shop 3, paid but not yet shipped, so it shows as 待接单.
        Map<String, Object> paid = submit("3", "302:1");
        server().markPaid((String) paid.get("order_sn"));
        openOrders();
        // Once the shop has sent it out, cancelling means calling the shop.
        OrderDetail detail = openDetail(tab(0), 1);
        assertEquals("确认收货", text(detail, R.id.btn_up));
        detail.findViewById(R.id.btn_cancel).performClick();
        Intent call = started(detail, PhoneListActivity.class);
        // A shipped order starts the phone list with order_status false instead of cancelling.
        assertFalse(call.getBooleanExtra("order_status", true));
        PhoneListActivity phones = Robolectric.buildActivity(PhoneListActivity.class, call).setup().get();
        ListView list = (ListView) phones.findViewById(R.id.listView);
        // Three entries: the message at position 0, then the shop's numbers.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("商家正在配送中，如想取消请拨打", text(list.getAdapter().getView(0, null, list), R.id.phone__name));
        // Tapping position 1 dials that number with ACTION_CALL.
        list.performItemClick(null, 1, 1);
        Intent dial = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13801010003", dial.getDataString());
        // Calling the shop leaves the server's status of b as it was.
        assertEquals(1, num(b, "status"));

        // A paid order the shop hasn't taken is cancelled in 待收货 and shows under 退款单.
        orders.resume();
        XListView toReceive = tab(2);
        assertEquals(2, rows(toReceive));
        View r = row(toReceive, 0);
        assertEquals("待接单", text(r, R.id.ov_shipping_status));
        r.findViewById(R.id.bt_del).performClick();
        confirm("您确定要取消订单吗?");
        assertTrue(ShadowToast.showedToast("订单取消成功"));
        // Cancelling the paid order removes it from 待收货, and it appears on the refunds page with
        // the price of its single 302.
        assertEquals(1, rows(toReceive));
        XListView refunds = tab(3);
        assertEquals(1, rows(refunds));
        assertEquals("退款中", text(row(refunds, 0), R.id.ov_shipping_status));
        assertEquals("应退款:￥6.50", text(row(refunds, 0), R.id.bt_real_price));
    }

    @Test
    public void listsPageAndAnExpiredSessionGoesToLogin() throws Exception {
        // Eleven orders make a first page of 10, plus one order left for load more.
        for (int i = 0; i < 11; i++) {
            submit("3", "301:1");
        }
        openOrders();
        XListView all = tab(0);
        assertEquals(10, rows(all));
        View footer = row(all, 10).findViewById(R.id.xlistview_footer_content);
        footer.performClick();
        Ui.settle();
        assertEquals(11, rows(all));
        // Once the last order has been loaded, the footer hides itself.
        assertEquals(View.GONE, footer.getVisibility());

        // A changed server token makes the next request answer as an expired session. Loading
        // another tab shows the expired toast and starts the login screen.
        record(server().users, "user_id", "1").put("tokenid", "elsewhere");
        tab(1);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(6, started(orders.get(), LoginFragment.class).getIntExtra("tag", 0));
    }

    @Test
    public void buyAgainNeedsAnOpenShopAndGoodsOnSale() throws Exception {
        finished();
        Map<String, Object> shop = record(server().shops, "shops_id", "3");
        // With is_yingye "0" the shop is refused for buy again. Removing the shop's goods then
        // gives the off-sale toast, with no screen started and nothing written to the cart.
        shop.put("is_yingye", "0");
        openOrders();
        View r = row(tab(0), 0);
        r.findViewById(R.id.bt_pay).performClick();
        Ui.settle();
        assertEquals("该商铺休息中，不接受再次购买", ShadowToast.getTextOfLatestToast());

        shop.put("is_yingye", "1");
        ((List<?>) server().goods).removeIf(g -> "3".equals(((Map<?, ?>) g).get("shops_id")));
        r.findViewById(R.id.bt_pay).performClick();
        Ui.settle();
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(orders.get()).getNextStartedActivity());
        assertTrue(DbUtils.create(RuntimeEnvironment.getApplication()).findAll(Produce.class).isEmpty());
    }

    /** Each list: a failed load more ends its footer's spinning and the next asks that page again; a return pages from 1. */
    @Test
    public void failedLoadMoreAndReturnKeepThePages() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Each round adds one unpaid order, one paid order, and one paid order with status 3
            // that lands under refunds. That is 11 of each kind and 33 orders in all.
            submit("3", "301:1");
            Map<String, Object> paid = submit("3", "301:1"), refunded = submit("3", "301:1");
            server().markPaid((String) paid.get("order_sn"));
            server().markPaid((String) refunded.get("order_sn"));
            refunded.put("status", 3);
        }
        openOrders();
        // Two pages of the all tab reach 20 rows, while each other tab has 10 plus 1.
        int[] twoPages = { 20, 11, 11, 11 };
        for (int t = 0; t < 4; t++) {
            XListView list = tab(t);
            View footer = row(list, 10);
            // The refunds page loads from refundorderlist, and the other pages load from
            // userorder.
            server().broken.put(t == 3 ? "/home/order/refundorderlist" : "/home/order/userorder", "");
            footer.findViewById(R.id.xlistview_footer_content).performClick();
            Ui.settle();
            // A failed load more must stop the footer's spinner, so the footer can be tapped
            // again.
            assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
            server().broken.clear();
            for (int again = 0; again < 2; again++) {
                footer.findViewById(R.id.xlistview_footer_content).performClick();
                Ui.settle();
                assertEquals(twoPages[t], rows(list));
                // A return reloads from page 1 to 10 rows. Running the loop twice shows the next
                // load more asks for page 2 again rather than page 3.
                orders.pause().resume();
                Ui.settle();
                assertEquals(10, rows(list));
            }
        }
    }

    /** A list or detail answer that can't be read shows nothing and crashes nothing. */
    @Test
    public void unreadableAnswersCrashNothing() throws Exception {
        // data is a string instead of an object. The first three pages read userorder, and each
        // must show no rows.
        server().broken.put("/home/order/userorder", "{\"code\":\"0\",\"data\":\"x\"}");
        server().broken.put("/home/order/orderinfo", "{\"code\":\"0\",\"data\":\"x\"}");
        openOrders();
        for (int t = 0; t < 3; t++) {
            assertEquals(0, rows(tab(t)));
        }
        // Any order id will do, because orderinfo answers unreadable data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("order_id", "1");
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
        Ui.settle();
        assertEquals("", text(detail, R.id.tv_order_id));
    }

    /** WeChat pay from the lists: a pay request that fails takes its progress dialog away. */
    @Test
    public void failedWeChatPayRequestEndsItsProgress() throws Exception {
        // payment_mode 3 makes the pay button take the WeChat path, and the unifiedorder endpoint
        // is made to fail.
        unpaid().put("payment_mode", 3);
        server().broken.put("/home/wxpay/unifiedorder", "");
        openOrders();
        for (int t = 0; t < 2; t++) {
            // The unpaid order is row 0 on both the all page and the 待付款 page. Each tap must close
            // its progress dialog and show the network error.
            row(tab(t), 0).findViewById(R.id.bt_pay).performClick();
            Ui.settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        }
    }
}
