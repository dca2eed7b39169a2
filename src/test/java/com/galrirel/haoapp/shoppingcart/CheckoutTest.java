/*
 * Robolectric tests that walk shop 1's checkout: the cart, the order confirm screen with its
 * address and coupon, Alipay and WeChat pay, and choosing an address. Each test seeds cart lines
 * into the local xUtils database or ShopServer's data, then builds each screen from the intent the
 * previous screen recorded as started. Ui.settle runs pending main-thread work between steps.
 * Alipay answers on its own thread, so its results are polled for. The paid switches on PayTask
 * and WXAPIFactory and the special item in Utils.speproduce are static, so they carry over between
 * tests unless reset.
 */
package com.galrirel.haoapp.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.account.Accounts;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.order.OrderDetail;
import com.galrirel.haoapp.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The cart, the order confirm with address and coupon, Alipay/WeChat pay, the address choice. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {

    /**
     * Runs after every test and puts the static pay switches and the special item back, so a paid
     * flow or special line set by one test cannot change the next test's totals or pay results.
     */
    @After
    public void unpaidAgain() {
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
        Utils.speproduce = null;
    }

    /**
     * Searches from the window's decor view, so an id anywhere in the screen's hierarchy is found,
     * not only inside its content view.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Throws a ClassCastException when the id is not a TextView, and a NullPointerException when
     * the view has no such id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events, so any text watchers still fire but nothing is
     * typed character by character.
     */
    private static void type(Activity screen, int id, String s) {
        ((EditText) screen.findViewById(id)).setText(s);
    }

    /** The row of a list whose view with id shows a text that starts with name. */
    private static View row(ListView list, int id, String name) {
        // Idles the main looper first so the adapter's rows exist as child views; a ListView only
        // has children for rows it has laid out.
        shadowOf(Looper.getMainLooper()).idle();
        for (int k = 0; k < list.getChildCount(); k++) {
            // A prefix match, so "奥利奥" finds the row "奥利奥夹心饼干".
            if (text(list.getChildAt(k), id).startsWith(name)) {
                return list.getChildAt(k);
            }
        }
        // Fails with the searched text, so a missing row reads as a test failure rather than a
        // null pointer.
        throw new AssertionError(name + " not in the list");
    }

    /**
     * Opens a new DbUtils on the application's default xUtils database each call, so every helper
     * sees the rows the screens wrote.
     */
    private static DbUtils db() {
        return DbUtils.create(RuntimeEnvironment.getApplication());
    }

    private static List<Produce> cartLines() throws Exception {
        // Returns only shop 1's lines, the shop that every test's intent opens.
        return db().findAll(Selector.from(Produce.class).where("shops_id", "=", "1"));
    }

    /** A cart line of shop 1 as GoodsList saves it: the goods as the shop's list gives them, with the count. */
    private static void line(String goodsId, String name, double price, int count) throws Exception {
        // Both prices are set equal with both flags "0", so whichever price the cart reads, a line
        // costs price times count, e.g. 8.9 × 2 = 17.80.
        Produce p = new Produce();
        p.setGoods_id(goodsId);
        p.setGoods_name(name);
        p.setShop_price(price);
        p.setPromote_price(price);
        p.setIs_special("0");
        p.setIs_promote("0");
        p.setUnit("件");
        p.setShops_id("1");
        p.setGoods_count(count);
        db().save(p);
    }

    /** Shop 1 (20 元起送, 满39免配送费, fee 5) as the shop lists open it. */
    private static Intent shop(Class<?> screen) {
        // The cart text "20.00元起送；满39元免配送费" comes from these extras: minprice is a double, while
        // the free-delivery limit and the fee are strings.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("action_type", 2);
        i.putExtra("shops_id", "1");
        i.putExtra("shops_name", "邻家便利店(王府井店)");
        i.putExtra("minprice", 20.0);
        i.putExtra("freedeliverymaxprice", "39");
        i.putExtra("server_price", "5");
        return i;
    }

    private static ShoppingCartActivity cart() {
        // setup() drives the activity through create, start and resume, so the cart has read its
        // lines before the test looks at it.
        return Robolectric.buildActivity(ShoppingCartActivity.class, shop(ShoppingCartActivity.class)).setup().get();
    }

    /** The order confirm screen that the cart's 去结算 opens, with cola x1 and biscuits x2 (20.30). */
    private static ActivityController<OrderConfirmActivity> confirm() throws Exception {
        // 2.5 + 2 × 8.9 = 20.30, just above the 20 minimum and below the 39 free-delivery limit,
        // so the confirm screen adds the fee of 5.
        line("102", "可口可乐", 2.5, 1);
        line("104", "奥利奥夹心饼干", 8.9, 2);
        ShoppingCartActivity cart = cart();
        // Robolectric records the intent instead of launching the screen; the next line builds the
        // confirm screen from that intent.
        cart.findViewById(R.id.btn_shopping_cart_submit).performClick();
        ActivityController<OrderConfirmActivity> screen = Robolectric.buildActivity(OrderConfirmActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup();
        // Lets the confirm screen's loads, such as its address lookup, reach the screen before the
        // caller checks it.
        Ui.settle();
        return screen;
    }

    /** Taps 新建收货地址 on the confirm screen, fills the form, saves it and comes back. */
    private static void newAddress(ActivityController<OrderConfirmActivity> confirm) {
        confirm.get().findViewById(R.id.rl_address_add_address).performClick();
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(confirm.get()).getNextStartedActivity()).setup().get();
        type(form, R.id.et_add_address_name, "张三");
        type(form, R.id.et_add_address_phone, "13900139000");
        type(form, R.id.et_add_address_detail_address, "王府井大街1号");
        form.findViewById(R.id.btn_add_address).performClick();
        Ui.settle();
        // The form finishes only after a successful save, so this fails fast when the form rejects
        // the input.
        assertTrue(form.isFinishing());
        // Pausing and resuming stands for returning from the form, which is when the confirm
        // screen shows the new address.
        confirm.pause().resume();
        Ui.settle();
    }

    /** Confirm (with a new address when none is kept), the pay method tapped, 提交订单. */
    private static ActivityController<OrderConfirmActivity> placeOrder(int payMethod) throws Exception {
        ActivityController<OrderConfirmActivity> confirm = confirm();
        // The "new address" row shows only while no address is kept, so a second order in the same
        // test reuses the first address.
        if (confirm.get().findViewById(R.id.rl_address_add_address).getVisibility() == View.VISIBLE) {
            newAddress(confirm);
        }
        // payMethod is a view id, such as R.id.sel_zhifubao or R.id.sel_weixin.
        confirm.get().findViewById(payMethod).performClick();
        confirm.get().findViewById(R.id.btn_order_confirm_submit).performClick();
        Ui.settle();
        return confirm;
    }

    /** The pay result dialog, once Alipay's answer (from its own thread) has reached the screen. */
    private static Dialog payDialog() throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about 5 s in total, settling each round so the
        // answer posted from Alipay's thread can reach the screen. Only a dialog that is showing
        // and has pay_txt counts.
        for (int tries = 0; tries < 500; tries++) {
            Ui.settle();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.pay_txt) != null) {
                    return d;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no pay result");
    }

    /** The screen that Alipay's answer (from its own thread) starts from the confirm screen. */
    private static Intent nextScreen(Activity from) throws InterruptedException {
        // The same polling as payDialog. getNextStartedActivity consumes the intent it returns, so
        // a later call sees the next one.
        for (int tries = 0; tries < 500; tries++) {
            Ui.settle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    private static Intent nextFromApp() {
        // WeChat's flow starts its screens from the application context, so they are recorded on
        // the application's shadow rather than on an activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static JSONObject onlyOrder() {
        // Asserts that exactly one order exists before returning it, so a duplicate submit fails
        // here.
        assertEquals(1, ShopServer.data().orders.size());
        return ShopServer.data().orders.get(0);
    }

    private static OrderDetail detail(Intent intent) {
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
        Ui.settle();
        return detail;
    }

    /** Two goods from the shop's list into the cart, a count changed, the minimum order. */
    @Test
    public void cartFromTheShopsGoods() throws Exception {
        Accounts.login();
        GoodsList shop = Robolectric.buildActivity(GoodsList.class, shop(GoodsList.class)).setup().get();
        Ui.settle();
        // Each pair is a category prefix and a goods-name prefix: the category row is tapped
        // first, so the goods list shows that category's goods before the add button is pressed.
        for (String[] pick : new String[][] { { "特价", "可口可乐" }, { "休闲零食", "奥利奥" } }) {
            ListView categories = (ListView) shop.findViewById(R.id.goods_types);
            View category = row(categories, R.id.tv_number_item, pick[0]);
            categories.performItemClick(category, categories.indexOfChild(category), 0);
            Ui.settle();
            row((ListView) shop.findViewById(R.id.mark_listView), R.id.goods_name, pick[1]).findViewById(R.id.goods_add).performClick();
            Ui.settle();
        }
        shop.findViewById(R.id.shopcar_bg).performClick();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView lines = (ListView) cart.findViewById(R.id.lv_shopping_cart);
        assertEquals(2, lines.getAdapter().getCount());
        // 2.5 + 8.9 = 11.40, one of each item.
        assertEquals("合计：¥11.40", text(cart, R.id.tv_shopping_cart_goods_price));
        assertEquals("20.00元起送；满39元免配送费", text(cart, R.id.tv_free_price));

        cart.findViewById(R.id.btn_shopping_cart_submit).performClick();
        // 20.00 − 11.40 = 8.60 short of the minimum, so a toast shows and no screen starts.
        assertEquals("还差8.60元起送", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        // The row is looked up again after the tap because the list may rebuild its child views.
        View biscuits = row(lines, R.id.tv_item_shopping_cart_name, "奥利奥");
        biscuits.findViewById(R.id.btn_item_shopping_cart_add).performClick();
        assertEquals("2", text(row(lines, R.id.tv_item_shopping_cart_name, "奥利奥"), R.id.tv_item_shopping_cart_count));
        assertEquals("合计：¥20.30", text(cart, R.id.tv_shopping_cart_goods_price));
        // The new count is written back to the cart's row in the database, not only shown.
        assertEquals(2, db().findFirst(Selector.from(Produce.class).where("goods_id", "=", "104")).getGoods_count());

        // 2.5 + 2 × 8.9 = 20.30 now meets the minimum. The fee stays "5" because 20.30 is under
        // 39, and isSpecial is true with no special item in the cart.
        cart.findViewById(R.id.btn_shopping_cart_submit).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("shops_id"));
        assertEquals("5", next.getStringExtra("server_price"));
        assertEquals(20.3, next.getDoubleExtra("total_price", 0), 0.001);
        assertTrue(next.getBooleanExtra("isSpecial", false));
    }

    /** No address, then a new one; a wrong coupon, then HAO10; the order the stand-in prices. */
    @Test
    public void confirmWithNewAddressAndCoupon() throws Exception {
        Accounts.login();
        ActivityController<OrderConfirmActivity> confirm = confirm();
        OrderConfirmActivity screen = confirm.get();
        // No address is kept yet, so the "new address" row is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_address_add_address).getVisibility());
        // 20.30 of goods + 5 fee = 25.30.
        assertEquals("¥25.30", text(screen, R.id.tv_price1));
        assertEquals("¥5.00", text(screen, R.id.tv_price4));
        // Submitting without an address gives a toast and sends no order to the server.
        screen.findViewById(R.id.sel_zhifubao).performClick();
        screen.findViewById(R.id.btn_order_confirm_submit).performClick();
        Ui.settle();
        assertEquals("请点击上方新建收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(ShopServer.data().orders.isEmpty());

        newAddress(confirm);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_address_add_address).getVisibility());
        assertEquals("张三", text(screen, R.id.tv_order_confirm_name));
        assertEquals("王府井大街1号", text(screen, R.id.tv_order_confirm_address));

        screen.findViewById(R.id.youhui_more).performClick();
        // An unknown code leaves the total at 25.30. HAO10 then takes 10 off: 25.30 − 10 = 15.30.
        type(screen, R.id.tv_coupon_code, "HAO99");
        screen.findViewById(R.id.tv_verify).performClick();
        Ui.settle();
        assertEquals("优惠码无效", ShadowToast.getTextOfLatestToast());
        assertEquals("¥25.30", text(screen, R.id.tv_price1));
        type(screen, R.id.tv_coupon_code, "HAO10");
        screen.findViewById(R.id.tv_verify).performClick();
        Ui.settle();
        assertEquals("¥15.30", text(screen, R.id.tv_price1));
        assertEquals("¥10", text(screen, R.id.tv_price3));

        screen.findViewById(R.id.btn_order_confirm_submit).performClick();
        Ui.settle();
        // The order keeps the goods amount and the fee separately, with order_amount = 20.3 + 5 −
        // 10 = 15.3. Payment mode 1 comes from the Alipay choice, against 3 for WeChat.
        JSONObject order = onlyOrder();
        assertEquals(20.3, order.getDoubleValue("goods_amount"), 0.001);
        assertEquals(5, order.getDoubleValue("server_price"), 0.001);
        assertEquals("HAO10", order.getString("coupon_code"));
        assertEquals(15.3, order.getDoubleValue("order_amount"), 0.001);
        assertEquals("张三", order.getString("consignee"));
        assertEquals(1, order.getIntValue("payment_mode"));
        assertEquals(2, order.getJSONArray("goodslist").size());
        // Placing the order empties shop 1's cart lines.
        assertTrue(cartLines().isEmpty());
        // Waits until Alipay's answer has reached the screen, so that answer does not arrive after
        // the test has ended.
        payDialog();
    }

    /** Alipay: unpaid logs the failed pay and shows the order unpaid; paid shows SuccessOrder and its detail. */
    @Test
    public void payByAlipay() throws Exception {
        Accounts.login();
        // The PayTask switch is unpaid here because @After resets it.
        ActivityController<OrderConfirmActivity> confirm = placeOrder(R.id.sel_zhifubao);
        Dialog result = payDialog();
        assertEquals("支付失败", text(result.findViewById(R.id.pay_txt).getRootView(), R.id.pay_txt));
        // Confirming the failure records a failed pay for this order and the seed user's mobile,
        // and opens this order's detail.
        result.findViewById(R.id.pay_btn).performClick();
        Ui.settle();
        JSONObject order = onlyOrder();
        String orderId = order.getString("order_id");
        assertEquals(1, ShopServer.data().failedPays.size());
        assertEquals(orderId, ShopServer.data().failedPays.get(0).getString("order_id"));
        assertEquals(Accounts.SEED_MOBILE, ShopServer.data().failedPays.get(0).getString("mobile"));
        Intent toDetail = shadowOf(confirm.get()).getNextStartedActivity();
        assertEquals(orderId, toDetail.getStringExtra("order_id"));
        OrderDetail detail = detail(toDetail);
        assertEquals(order.getString("order_sn"), text(detail, R.id.tv_order_id));
        // The unpaid order's detail offers "立即支付".
        assertEquals("立即支付", text(detail, R.id.btn_up));

        PayTask.setPaidForTest(true);
        confirm = placeOrder(R.id.sel_zhifubao);
        // The second order is at index 1, after the unpaid one.
        JSONObject paid = ShopServer.data().orders.get(1);
        Intent toSuccess = nextScreen(confirm.get());
        assertEquals(SuccessOrder.class.getName(), toSuccess.getComponent().getClassName());
        SuccessOrder success = Robolectric.buildActivity(SuccessOrder.class, toSuccess).setup().get();
        assertEquals(paid.getString("order_sn"), text(success, R.id.tv_order_id));
        // The paid price shows as "25.3", without two-decimal formatting.
        assertEquals("25.3", text(success, R.id.tv_pay_price));
        // A successful pay adds no failed-pay record.
        assertEquals(1, ShopServer.data().failedPays.size());

        // The order is marked paid on the server so the detail it loads next shows it paid, which
        // hides "立即支付".
        ShopServer.data().markPaid(paid.getString("order_sn"));
        success.findViewById(R.id.titlebar_linear_right).performClick();
        Intent toPaidDetail = shadowOf(success).getNextStartedActivity();
        assertEquals(paid.getString("order_id"), toPaidDetail.getStringExtra("order_id"));
        OrderDetail paidDetail = detail(toPaidDetail);
        assertEquals(paid.getString("order_sn"), text(paidDetail, R.id.tv_order_id));
        assertEquals(View.GONE, paidDetail.findViewById(R.id.btn_up).getVisibility());
    }

    /** WeChat: its answer comes through WXPayEntryActivity, to HaoApp's goPayFailure or goPaySuccess. */
    @Test
    public void payByWeChat() throws Exception {
        Accounts.login();
        ActivityController<OrderConfirmActivity> confirm = placeOrder(R.id.sel_weixin);
        // Building WXPayEntryActivity from the recorded intent delivers WeChat's answer; with the
        // switch unpaid, that answer is a failure.
        Robolectric.buildActivity(WXPayEntryActivity.class, nextFromApp()).setup();
        Ui.settle();
        JSONObject order = onlyOrder();
        assertEquals(3, order.getIntValue("payment_mode"));
        assertEquals(order.getString("order_id"), ShopServer.data().failedPays.get(0).getString("order_id"));
        // The failure's next screen is the order detail, started from the application.
        Intent toDetail = nextFromApp();
        assertEquals(OrderDetail.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("立即支付", text(detail(toDetail), R.id.btn_up));
        // The confirm screen shows its "支付失败" dialog only after it resumes.
        confirm.pause().resume();
        assertEquals("支付失败", text(ShadowDialog.getLatestDialog().findViewById(R.id.pay_txt).getRootView(), R.id.pay_txt));

        WXAPIFactory.setPaidForTest(true);
        placeOrder(R.id.sel_weixin);
        Robolectric.buildActivity(WXPayEntryActivity.class, nextFromApp()).setup();
        Intent toSuccess = nextFromApp();
        assertEquals(SuccessOrder.class.getName(), toSuccess.getComponent().getClassName());
        // The success screen gets the second order's id and WeChat's payment mode 3, and no failed
        // pay is added.
        assertEquals(ShopServer.data().orders.get(1).getString("order_id"), toSuccess.getStringExtra("order_id"));
        assertEquals(3, toSuccess.getIntExtra("payment_mode", 0));
        assertEquals(1, ShopServer.data().failedPays.size());
    }

    /** The confirm screen's address opens the choice; a tap picks another address. */
    @Test
    public void chooseAnotherAddress() throws Exception {
        // Two addresses for user 1 are put straight into the server's data before login, and the
        // first is the one the confirm screen shows.
        for (String[] a : new String[][] { { "901", "张三", "王府井大街1号" }, { "902", "李四", "东单北大街2号" } }) {
            ShopServer.data().addresses.add(new JSONObject(true).fluentPut("address_id", a[0]).fluentPut("user_id", "1")
                    .fluentPut("consignee", a[1]).fluentPut("mobile", "13900139000").fluentPut("address", a[2]));
        }
        Accounts.login();
        ActivityController<OrderConfirmActivity> confirm = confirm();
        assertEquals("张三", text(confirm.get(), R.id.tv_order_confirm_name));
        confirm.get().findViewById(R.id.rl_order_confirm_address).performClick();
        AddressManageActivity choice = Robolectric.buildActivity(AddressManageActivity.class,
                shadowOf(confirm.get()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) choice.findViewById(R.id.lv_addresslist);
        assertEquals(2, list.getAdapter().getCount());
        // iv_isselect marks the address currently in use.
        assertEquals(View.VISIBLE, row(list, R.id.tv_address_manage_name, "张三").findViewById(R.id.iv_isselect).getVisibility());
        View other = row(list, R.id.tv_address_manage_name, "李四");
        assertEquals(View.GONE, other.findViewById(R.id.iv_isselect).getVisibility());
        // Tapping another row picks it and closes the choice; the confirm screen shows it on
        // resume.
        list.performItemClick(other, list.indexOfChild(other), 0);
        assertTrue(choice.isFinishing());
        confirm.pause().resume();
        assertEquals("李四", text(confirm.get(), R.id.tv_order_confirm_name));
        assertEquals("东单北大街2号", text(confirm.get(), R.id.tv_order_confirm_address));

        confirm.get().findViewById(R.id.sel_zhifubao).performClick();
        confirm.get().findViewById(R.id.btn_order_confirm_submit).performClick();
        Ui.settle();
        // The order's consignee follows the chosen address.
        assertEquals("李四", onlyOrder().getString("consignee"));
    }

    /** The cart: ticks and 全选 make the total, the free-delivery line, the one special item, minus to none, 清空. */
    @Test
    public void cartTicksCountsSpecialItemAndClear() throws Exception {
        // Cola 2.5 × 1, biscuits 8.9 × 4 = 35.60, plus the special chips 5.9 × 1 held only in
        // Utils.speproduce, not in the database: 44.00 in all.
        line("102", "可口可乐", 2.5, 1);
        line("104", "奥利奥夹心饼干", 8.9, 4);
        Produce special = new Produce();
        special.setGoods_id("103");
        special.setGoods_name("乐事薯片原味");
        special.setShop_price(5.9);
        special.setIs_special("1");
        special.setShops_id("1");
        special.setGoods_count(1);
        Utils.speproduce = special;
        ShoppingCartActivity cart = cart();
        ListView lines = (ListView) cart.findViewById(R.id.lv_shopping_cart);
        assertEquals(3, lines.getAdapter().getCount());
        // The special item's count cannot be raised.
        assertFalse(row(lines, R.id.tv_item_shopping_cart_name, "乐事").findViewById(R.id.btn_item_shopping_cart_add).isEnabled());
        assertEquals("合计：¥44.00", text(cart, R.id.tv_shopping_cart_goods_price));
        cart.findViewById(R.id.btn_shopping_cart_submit).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        // 44.00 reaches 39, so the fee is "0". With the special item among the ticked lines,
        // isSpecial is false.
        assertEquals("0", next.getStringExtra("server_price"));
        assertFalse(next.getBooleanExtra("isSpecial", true));

        // With every line ticked, the all-select toggle unticks them all, so the total is 0.00 and
        // submit asks for a choice.
        cart.findViewById(R.id.iv_all_selectde).performClick();
        assertEquals("合计：¥0.00", text(cart, R.id.tv_shopping_cart_goods_price));
        cart.findViewById(R.id.btn_shopping_cart_submit).performClick();
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        // Only the biscuits are ticked: 35.60 is under 39, so the fee is "5", isSpecial is true,
        // and cola's unticked state is saved in its row.
        row(lines, R.id.tv_item_shopping_cart_name, "奥利奥").findViewById(R.id.cb_item_shopping_cart_selected).performClick();
        assertEquals("合计：¥35.60", text(cart, R.id.tv_shopping_cart_goods_price));
        cart.findViewById(R.id.btn_shopping_cart_submit).performClick();
        next = shadowOf(cart).getNextStartedActivity();
        assertEquals("5", next.getStringExtra("server_price"));
        assertTrue(next.getBooleanExtra("isSpecial", false));
        assertFalse(db().findFirst(Selector.from(Produce.class).where("goods_id", "=", "102")).isSelected());

        // Minus on a count of 1 removes the line, from the list and from the database; the
        // biscuits and the special item remain.
        row(lines, R.id.tv_item_shopping_cart_name, "可口可乐").findViewById(R.id.btn_item_shopping_cart_minus).performClick();
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals(1, cartLines().size());

        // Clearing through the dialog empties the list and the database and drops the special
        // item.
        cart.findViewById(R.id.titlebar_linear_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_ok).performClick();
        assertEquals(0, lines.getAdapter().getCount());
        assertTrue(cartLines().isEmpty());
        assertNull(Utils.speproduce);
    }

    /** Confirm: login first; the address fetched when none is kept; no pay method; a verified coupon left out. */
    @Test
    public void confirmNeedsLoginFetchesTheAddressAndCouponMayBeLeftOut() throws Exception {
        // Without login the confirm screen starts login. The cart lines seeded by this call stay
        // in the database.
        ActivityController<OrderConfirmActivity> confirm = confirm();
        assertEquals(LoginFragment.class.getName(), shadowOf(confirm.get()).getNextStartedActivity().getComponent().getClassName());

        Accounts.login();
        ShopServer.data().addresses.add(new JSONObject(true).fluentPut("address_id", "901").fluentPut("user_id", "1")
                .fluentPut("consignee", "张三").fluentPut("mobile", "13900139000").fluentPut("address", "王府井大街1号"));
        // Deletes those lines so the next confirm() call seeds cola × 1 and biscuits × 2 again,
        // giving the same 20.30.
        db().deleteAll(cartLines());
        OrderConfirmActivity screen = confirm().get();
        // With no address kept, the confirm screen fetches the server's address and stores its id
        // in the local UserBasicInfo row.
        assertEquals("王府井大街1号", text(screen, R.id.tv_order_confirm_address));
        assertEquals("901", db().findFirst(Selector.from(UserBasicInfo.class)).getAddress_id());

        // Submitting with no pay method chosen gives a toast.
        screen.findViewById(R.id.btn_order_confirm_submit).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.youhui_more).performClick();
        type(screen, R.id.tv_coupon_code, "HAO10");
        screen.findViewById(R.id.tv_verify).performClick();
        Ui.settle();
        assertEquals("¥15.30", text(screen, R.id.tv_price1));
        // Ticking sel_youhui leaves the verified coupon out: the total returns to 25.30, the
        // discount shows "¥0.0", and the order goes without coupon_code.
        screen.findViewById(R.id.sel_youhui).performClick();
        assertEquals("¥25.30", text(screen, R.id.tv_price1));
        assertEquals("¥0.0", text(screen, R.id.tv_price3));
        screen.findViewById(R.id.sel_zhifubao).performClick();
        screen.findViewById(R.id.btn_order_confirm_submit).performClick();
        Ui.settle();
        assertNull(onlyOrder().getString("coupon_code"));
        assertEquals(25.3, onlyOrder().getDoubleValue("order_amount"), 0.001);
        payDialog();
    }
}
