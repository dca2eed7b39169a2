/*
 * Covers MarketDetail and the screens it opens: collecting, praise, calling, error reports,
 * sharing, photos, reviews, delivery scope, failed answers and the route screen. Every screen is
 * reached as a user would reach it, from the home list through the helpers imported from
 * ShopGoodsTest, and each action goes through click or tap, which settle pending requests and idle
 * the looper. Results are checked both on screen and in ShopServer's Store. Its lists (collects,
 * praises, calls, errors, comments) show what the app sent, and its broken map makes chosen
 * request paths answer with bad bodies. The app reports back either through Robolectric toasts or
 * through its own small alert dialog, which dialogText reads.
 */
package com.galrirel.haoapp.market;

import static com.galrirel.haoapp.market.ShopGoodsTest.click;
import static com.galrirel.haoapp.market.ShopGoodsTest.idle;
import static com.galrirel.haoapp.market.ShopGoodsTest.openShop;
import static com.galrirel.haoapp.market.ShopGoodsTest.shown;
import static com.galrirel.haoapp.market.ShopGoodsTest.start;
import static com.galrirel.haoapp.market.ShopGoodsTest.tap;
import static com.galrirel.haoapp.market.ShopGoodsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.account.Accounts;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.baidu.MapImageView;
import com.galrirel.haoapp.baidu.RoutePlanDemo;
import com.galrirel.haoapp.widget.XListView;

import cn.sharesdk.framework.ShareSDK;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.Store;

/** A shop's detail and what hangs off it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ShopDetailTest {

    /** Opens the shop from the home list: its goods, then 商户详情; or the detail straight away for a shop that sells nothing here. */
    static Intent detailIntent(String shopsId) {
        // openShop returns whatever the home row started: GoodsList for a shop with goods,
        // MarketDetail otherwise; only the first case needs the hop through the title bar's right
        // button.
        Intent open = openShop(shopsId);
        if (GoodsList.class.getName().equals(open.getComponent().getClassName())) {
            GoodsList goods = start(GoodsList.class, open).get();
            click(goods, R.id.titlebar_linear_right);
            // The detail intent comes from the GoodsList's own shadow, so it is the one that
            // screen started.
            open = shadowOf(goods).getNextStartedActivity();
        }
        return open;
    }

    static MarketDetail detail(String shopsId) {
        return start(MarketDetail.class, detailIntent(shopsId)).get();
    }

    static Intent next(MarketDetail screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A text of the dialog shown last (the app's alert toast is a small dialog). */
    static String dialogText(int id) {
        // Reads from ShadowDialog.getLatestDialog(), so callers must read right after the action
        // that showed the dialog, before any other dialog appears.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static String alert() {
        return dialogText(R.id.alert_toast_msg);
    }

    /** Taps the row of the list dialog (phones, error types) that MarketDetail shows. */
    static void pick(int position) {
        // tap uses the visible child at that position, so the row must be on screen; the tall
        // screen set in @Config keeps these short lists fully shown.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        tap(list, position);
    }

    static Store server() {
        return ShopServer.data();
    }

    @Test
    public void detailShowsTheShopAndItsNewestReview() {
        MarketDetail d = detail("1");
        assertEquals("邻家便利店(王府井店)", text(d, R.id.mark_name));
        assertEquals("北京市东城区王府井大街88号", text(d, R.id.mark_server_address));
        assertEquals("营业时间：00:00-23:59", text(d, R.id.mark_time));
        assertEquals("010-65120001,13801010001", text(d, R.id.mark_server_tel));
        assertEquals("￥20", text(d, R.id.mark_start_price));
        assertEquals("￥5", text(d, R.id.mark_server_price));
        assertEquals("30分钟", text(d, R.id.mark_server_time));
        assertEquals("3", text(d, R.id.mark_count));
        assertEquals(5, ((LinearLayout) d.findViewById(R.id.mark_stars)).getChildCount());
        assertEquals("first impressions", 3, ((ViewGroup) d.findViewById(R.id.flow)).getChildCount());
        assertEquals("86", text(d, R.id.tv_praise_ok));
        assertEquals("用户评价(2)", text(d, R.id.step_eva));
        assertEquals("136****5432", text(d, R.id.step_phone));
        assertEquals("24小时都能买到东西，很方便。", text(d, R.id.step_pj));
        // Shop 1 shows no static map, and the first detail visit shows the guide overlay, which
        // one tap hides.
        assertFalse(shown(d, R.id.detail_map));
        assertTrue(shown(d, R.id.guide_detail));
        click(d, R.id.guide_detail);
        assertFalse(shown(d, R.id.guide_detail));
    }

    @Test
    public void collectAsksForLoginThenCollectsAndUncollects() {
        // The intent is kept so that, after logging in, a second MarketDetail can be built without
        // going through the home list again.
        Intent open = detailIntent("1");
        MarketDetail d = start(MarketDetail.class, open).get();
        click(d, R.id.detail_collect);
        // Without a login, collecting starts the login screen and sends nothing to the server.
        assertEquals(LoginFragment.class.getName(), next(d).getComponent().getClassName());
        assertTrue(server().collects.isEmpty());

        // Logs user 1 in; the screen built next shows no guide, because the first detail visit has
        // already happened.
        assertTrue(Accounts.login().isLogin());
        d = start(MarketDetail.class, open).get();
        assertFalse("the guide shows on the first detail only", shown(d, R.id.guide_detail));
        // The button toggles: the first tap adds one collect row for user 1 and shop 1, the second
        // removes it, and each tap answers with its own alert.
        click(d, R.id.detail_collect);
        assertEquals("收藏成功", alert());
        assertEquals(1, server().collects.size());
        assertEquals("1", server().collects.get(0).getString("user_id"));
        assertEquals("1", server().collects.get(0).getString("shops_id"));
        click(d, R.id.detail_collect);
        assertEquals("取消成功", alert());
        assertTrue(server().collects.isEmpty());

        // Logged in elsewhere since: the app says so and asks for the login again.
        server().user("1").put("tokenid", "elsewhere");
        // Drains the intents already recorded on this screen, so next(d) below sees only the login
        // start caused by the stale token.
        while (next(d) != null) {
            // what the login screen started
        }
        click(d, R.id.detail_collect);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginFragment.class.getName(), next(d).getComponent().getClassName());
        assertTrue(server().collects.isEmpty());
    }

    @Test
    public void praiseOnce() {
        Intent open = detailIntent("1");
        MarketDetail d = start(MarketDetail.class, open).get();
        // Shop 1 starts at 86 praises; one tap makes it 87 on screen and in the store, and
        // disables both buttons so a second vote cannot be cast.
        click(d, R.id.praise_ok);
        assertEquals("87", text(d, R.id.tv_praise_ok));
        assertEquals("3", text(d, R.id.tv_praise_cancel));
        assertEquals(87, server().shop("1").getIntValue("top"));
        assertFalse(d.findViewById(R.id.praise_ok).isEnabled());
        assertFalse(d.findViewById(R.id.praise_cancel).isEnabled());

        // A new screen for the same shop keeps both buttons disabled, and the store still has a
        // single praise, so the vote is remembered across screens.
        MarketDetail again = start(MarketDetail.class, open).get();
        assertFalse(again.findViewById(R.id.praise_ok).isEnabled());
        assertFalse(again.findViewById(R.id.praise_cancel).isEnabled());
        assertEquals(1, server().praises.size());
    }

    @Test
    public void callRecordsThenDials() {
        MarketDetail d = detail("3");
        // Shop 3 has one number, so no chooser appears: the call is recorded on the server and the
        // call intent is started.
        click(d, R.id.rl_tel);
        assertEquals(1, server().calls.size());
        assertEquals("13801010003", server().calls.get(0).getString("phone"));
        assertEquals("3", server().calls.get(0).getString("shops_id"));
        Intent dial = next(d);
        // ACTION_CALL, not ACTION_DIAL, so the intent asks for the number to be called directly.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:13801010003"), dial.getData());

        // A shop with two numbers asks which one first.
        MarketDetail two = detail("1");
        // Shop 1 lists "010-65120001,13801010001"; the chooser offers both, and position 1 picks
        // the second.
        click(two, R.id.rl_tel);
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(2, numbers.getAdapter().getCount());
        pick(1);
        assertEquals(Uri.parse("tel:13801010001"), next(two).getData());
    }

    @Test
    public void reportAnErrorOnce() {
        MarketDetail d = detail("1");
        click(d, R.id.detail_error);
        // Cancelling the first list and tapping again checks that the list is built afresh and
        // still offers four types.
        ShadowDialog.getLatestDialog().cancel(); // a tap outside: the list opens afresh
        click(d, R.id.detail_error);
        assertEquals(4, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("请选择错误类型", dialogText(R.id.tv_title));
        // Row 2 is sent as error_type "3", one above the row index. A second report of the same
        // shop is answered as already done and adds no row.
        pick(2);
        assertEquals("感谢您对悦家超市的支持", alert());
        assertEquals(1, server().errors.size());
        assertEquals("3", server().errors.get(0).getString("error_type"));
        click(d, R.id.detail_error);
        pick(2);
        assertEquals("您已经报错成功", alert());
        assertEquals(1, server().errors.size());
    }

    @Test
    public void shareToWechatAndCopyTheLink() {
        // SHARED is read through the class and outlives one test, so it is cleared before and
        // after.
        ShareSDK.SHARED.clear();
        MarketDetail d = detail("1");
        click(d, R.id.detail_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        // Lets the share callback run on the main looper before the alert is read.
        idle();
        assertEquals(1, ShareSDK.SHARED.size());
        Map<String, Object> shared = ShareSDK.SHARED.get(0);
        assertEquals("Wechat", shared.get("platform"));
        assertEquals("http://www.shop-demo.example/shop/1", shared.get("url"));
        assertEquals("邻家便利店(王府井店)", shared.get("title"));
        assertEquals("分享成功", alert());

        click(d, R.id.detail_share);
        // Copy puts the same shop link on the clipboard and shares nothing, so SHARED still holds
        // one entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_html).performClick();
        ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.shop-demo.example/shop/1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, ShareSDK.SHARED.size());
        ShareSDK.SHARED.clear();
    }

    @Test
    public void photosGridAndPager() {
        MarketDetail d = detail("1");
        click(d, R.id.img_head);
        PicListActivity photos = start(PicListActivity.class, next(d)).get();
        GridView grid = photos.findViewById(R.id.gv_photo);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping photo index 1 opens the pager with all three links, titled one-based as "2/3";
        // moving to item 2 makes it "3/3".
        tap(grid, 1);
        Intent big = shadowOf(photos).getNextStartedActivity();
        assertEquals(3, big.getStringArrayListExtra("shops_pic").size());
        BigPicActivity pager = start(BigPicActivity.class, big).get();
        assertEquals("2/3", text(pager, R.id.titlebar_mid_text));
        ((android.support.v4.view.ViewPager) pager.findViewById(R.id.id_viewpager)).setCurrentItem(2);
        idle();
        assertEquals("3/3", text(pager, R.id.titlebar_mid_text));
    }

    /** Shop 1 gets 13 reviews in all, the new ones newest. */
    static void elevenMoreReviews() {
        // Adds 11 comments for shop 1, all by user 1 with the same mobile, and createtime grows
        // with i so the last one added is the newest. With the two reviews the shop already has,
        // that makes 13.
        for (int i = 0; i < 11; i++) {
            server().comments.add(new JSONObject(true).fluentPut("comment_id", "x" + i).fluentPut("shops_id", "1")
                    .fluentPut("order_id", "0").fluentPut("user_id", "1").fluentPut("mobile", "13800138000")
                    .fluentPut("content", "评价" + i).fluentPut("createtime", 1500000000L + i));
        }
    }

    @Test
    public void reviewsPageByTen() {
        elevenMoreReviews();
        MarketDetail d = detail("1");
        assertEquals("用户评价(13)", text(d, R.id.step_eva));
        // The detail shows only the newest review, the last one added: "评价10".
        assertEquals("评价10", text(d, R.id.step_pj));
        click(d, R.id.step_pjlist);
        EvaluationList reviews = start(EvaluationList.class, next(d)).get();
        XListView list = reviews.findViewById(R.id.eva_listView);
        // The adapter also counts the XListView's header and footer, hence the -2; the first page
        // holds 10 rows.
        assertEquals(10, list.getAdapter().getCount() - 2);
        // Child 1 is the first row after the header, and its mobile is masked to the first three
        // and last four digits.
        assertEquals("138****8000", text(list.getChildAt(1), R.id.step_phone));
        // The footer loads the next page, the last 3 rows, after which the footer hides because
        // nothing remains.
        click(list, R.id.xlistview_footer_content);
        assertEquals(13, list.getAdapter().getCount() - 2);
        assertFalse(shown(reviews, R.id.xlistview_footer_content));
    }

    @Test
    public void aLongServiceAreaOpensOnceEach() {
        String[] areas = new String[120];
        for (int i = 0; i < areas.length; i++) {
            areas[i] = "第" + i + "街道社区";
        }
        // 120 comma-joined area names make a scope far longer than one line.
        server().shop("1").put("deliveryscope", String.join(",", areas));
        MarketDetail d = detail("1");
        click(d, R.id.rela_scope_single);
        String more = text(d, R.id.txt_scope_more_value);
        assertTrue(more, more.split("\n").length >= 3);
        // The expanded text joins the areas with "、" and wraps with newlines; removing the
        // newlines must give back every area, so none are dropped or cut.
        assertEquals(String.join("、", areas), more.replace("\n", ""));
    }

    @Test
    public void unreadableOrFailedAnswersLeaveTheScreensUsable() {
        elevenMoreReviews();
        Intent open = detailIntent("1");
        MarketDetail d = start(MarketDetail.class, open).get();
        click(d, R.id.step_pjlist);
        // The reviews intent is taken before the server is broken, so the list can be opened later
        // from it.
        Intent reviews = next(d);
        // broken maps a request path to the body sent instead; an HTML page cannot be read as
        // JSON.
        server().broken.put("/home/shops/getshopsinfo", "<html>502 Bad Gateway</html>");
        server().broken.put("/home/order/commentlist", "<html>502 Bad Gateway</html>");
        d = start(MarketDetail.class, open).get();
        // The unreadable shop info is reported by a toast, and step_con stays hidden.
        assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(d, R.id.step_con));

        // The first page unreadable: told, and nothing crashes.
        EvaluationList list = start(EvaluationList.class, reviews).get();
        assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
        server().broken.clear();

        // A page that fails comes again on the next tap.
        list = start(EvaluationList.class, reviews).get();
        XListView rows = list.findViewById(R.id.eva_listView);
        // An empty body fails the next page; after the map is cleared another footer tap loads it,
        // giving 13, so the failed page is asked for again rather than skipped.
        server().broken.put("/home/order/commentlist", "");
        click(rows, R.id.xlistview_footer_content);
        server().broken.clear();
        click(rows, R.id.xlistview_footer_content);
        assertEquals(13, rows.getAdapter().getCount() - 2);
    }

    @Test
    public void walkingRouteToANearShopOnly() throws InterruptedException {
        MarketDetail d = detail("1");
        click(d, R.id.rl_address);
        Intent route = next(d);
        // The route intent carries the shop's latitude as a string.
        assertEquals("39.9163", route.getStringExtra("lat"));
        RoutePlanDemo near = start(RoutePlanDemo.class, route).get();
        // For a near shop the route screen shows a walking time in whole minutes.
        assertTrue(text(near, R.id.walk_time), text(near, R.id.walk_time).matches("步行约\\d+分钟"));
        click(near, R.id.other);
        // With no other map app installed on the test device, the button answers with a toast.
        assertEquals("未安装其他地图", ShadowToast.getTextOfLatestToast());

        // Shop 8 is 4 km away: its place only, and a static map on its detail (not a verified shop).
        MarketDetail far = detail("8");
        assertTrue(shown(far, R.id.detail_map));
        MapImageView map = (MapImageView) ((LinearLayout) far.findViewById(R.id.detail_map)).getChildAt(0);
        // Waits up to 500 rounds of 10 ms, about five seconds, for the picture, idling the main
        // looper each round so a result handed back from the loading thread is applied.
        for (int i = 0; i < 500 && map.getDrawable() == null; i++) { // fetched on its own thread
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(map.getDrawable());
        click(far, R.id.rl_address);
        RoutePlanDemo place = start(RoutePlanDemo.class, next(far)).get();
        // For the far shop the route screen states that no walking route is offered.
        assertEquals("暂不提供步行路线", text(place, R.id.walk_time));
    }
}
