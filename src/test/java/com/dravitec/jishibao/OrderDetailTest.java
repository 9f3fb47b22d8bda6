/*
 * Verifies the order detail screen and checks that order status labels match between the detail
 * screen and the order list. detail opens the screen for an order id and returns its decor view
 * only after the total price text has been filled. Every assertion then reads text from that view.
 * The second test builds orders in three states through direct server calls before opening any
 * screen.
 */
package com.dravitec.jishibao;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dravitec.ShopTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderDetailTest extends ShopTestBase {

    private static View detail(String orderid) {
        Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("orderid", orderid);
        View screen = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        // The total is empty until the detail answer is shown, so waiting on it keeps the other
        // fields from being read too early.
        waitFor("detail", () -> !textOf(screen, R.id.tv_orderdetailtotalprice).isEmpty());
        return screen;
    }

    @Test
    public void showsNumberTimesStatusRowsAndTotal() {
        loginAs(DEMO, DEMO_PWD);
        View screen = detail("2");
        assertEquals("订单编号:JSB202612011030002", textOf(screen, R.id.tv_orderdetailno));
        assertEquals("2026-12-01 10:30:00", textOf(screen, R.id.tv_orderdetailTime));
        assertEquals("2026-12-02", textOf(screen, R.id.tv_detaildeliveryReach));
        assertEquals("配送中", textOf(screen, R.id.tv_orderdetailStart));
        ListView rows = (ListView) screen.findViewById(R.id.list_orderdetailinfo);
        assertEquals(Arrays.asList("生抽酱油", "东北大米"), rowTexts(rows, R.id.tv_goodsName));
        // Quantities are shown as count, a slash, then the unit.
        assertEquals(Arrays.asList("3/瓶", "1/袋"), rowTexts(rows, R.id.tv_goodsNum));
        assertEquals("110.60", textOf(screen, R.id.tv_orderdetailtotalprice));
    }

    @Test
    public void submittedCancelledAndUnpaidOrdersAreLabelledAlikeInListAndDetail() {
        String token = loginNewAccount();
        String[] ids = new String[3];
        // The cart is refilled before every save so that each of the three orders has goods.
        for (int i = 0; i < 3; i++) {
            addToCart(token, "2", 2);
            ids[i] = post("order/androidsave", "token", token).optJSONObject("data").optJSONObject("order").optString("id");
        }
        // Order 1 is submitted with payment mode 3 and order 2 is cancelled, while order 0 stays
        // unpaid.
        post("order/submitpay", "token", token, "orderid", ids[1], "payment", "3");
        post("order/cancel", "token", token, "orderid", ids[2]);

        assertEquals("待支付", textOf(detail(ids[0]), R.id.tv_orderdetailStart));
        assertEquals("已提交", textOf(detail(ids[1]), R.id.tv_orderdetailStart));
        assertEquals("已取消", textOf(detail(ids[2]), R.id.tv_orderdetailStart));

        JiShiBaoActivity main = mainScreen();
        ListView all = orderPage(tab(main, R.id.rb_order), R.id.rb_completeOrder, 0);
        // The list shows the newest order first, so the labels come back in reverse order of
        // creation.
        assertEquals(Arrays.asList("已取消", "已提交", "待支付"), rowTexts(all, R.id.tv_orderStart));
        // The unpaid action row is hidden for the submitted order at position 1 and shown for the
        // unpaid one at position 2.
        assertEquals(View.GONE, row(all, 1).findViewById(R.id.rl_nopayment).getVisibility());
        assertEquals(View.VISIBLE, row(all, 2).findViewById(R.id.rl_nopayment).getVisibility());
    }
}
