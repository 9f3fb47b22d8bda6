/*
 * Covers the order tab at three levels. First, the demo account's seeded orders are paged by
 * state, and row taps open the detail screen or call the deliveryman. Second, a fresh order on a
 * new account is paid or cancelled from its row. Third, OrderAdapter is tested alone to check that
 * a recycled row view does not keep a hidden cancel button. Each page is reached through orderPage
 * with a radio button id and a page index. Taps are checked through the intents the activity
 * started.
 */
package com.dravitec.jishibao.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.JiShiBaoActivity;
import com.dravitec.jishibao.OrderDetailActivity;
import com.dravitec.jishibao.R;
import com.dravitec.jishibao.SumbitOrderActivity;
import com.dravitec.jishibao.bean.OrderInfoBean;
import com.dravitec.jishibao.viewpageradapter.OrderAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class OrderFragmentTest extends ShopTestBase {

    private JiShiBaoActivity activity;

    private View tab() {
        activity = mainScreen();
        return tab(activity, R.id.rb_order);
    }

    @Test
    public void pagesListTheOrdersByStateAndARowOpensItsDetailOrCallsTheDeliveryman() {
        loginAs(DEMO, DEMO_PWD);
        View tab = tab();
        ListView all = orderPage(tab, R.id.rb_completeOrder, 0);
        // The server answers newest first: the seeded orders of 12-09 (state 2), 12-05 (state 5),
        // 12-01 (state 3) and 11-20 (state 4). So these labels pin state 2 to 拣货中, 5 to 已配送待支付, 3
        // to 配送中 and 4 to 订单完成.
        assertEquals(Arrays.asList("拣货中", "已配送待支付", "配送中", "订单完成"), rowTexts(all, R.id.tv_orderStart));
        // An order number is JSB, then the order time as yyyyMMddHHmmss, then the id. For example,
        // 2026-12-09 08:45:00 with id 4 gives JSB202612090845004.
        assertEquals("JSB202612090845004", textOf(row(all, 0), R.id.tv_orderno));
        View awaitingPayment = row(all, 1);
        // A state 5 row shows the pay area but keeps cancel invisible. The server's cancel accepts
        // only state 0.
        assertEquals(View.VISIBLE, awaitingPayment.findViewById(R.id.rl_nopayment).getVisibility());
        assertEquals(View.INVISIBLE, awaitingPayment.findViewById(R.id.btn_cancelorder).getVisibility());

        row(all, 0).findViewById(R.id.rl_orderdaleil).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the order id (4), not the order number.
        assertEquals("4", detail.getStringExtra("orderid"));

        View delivering = row(all, 2);
        // Row 2 is the seeded 12-01 order, whose deliveryman phone is 13900000003. Tapping it must
        // start ACTION_CALL with a tel: URI of that number.
        assertEquals("13900000003", textOf(delivering, R.id.tv_contactDeliveryman));
        delivering.findViewById(R.id.tv_contactDeliveryman).performClick();
        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());

        // Page 2 keeps only the state 2 order and page 3 only the state 4 order.
        assertEquals(Arrays.asList("拣货中"), rowTexts(orderPage(tab, R.id.rb_inbound, 2), R.id.tv_orderStart));
        assertEquals(Arrays.asList("订单完成"), rowTexts(orderPage(tab, R.id.rb_fulile, 3), R.id.tv_orderStart));
    }

    @Test
    public void aPendingOrderCanBePaidNowOrCancelled() {
        String token = loginNewAccount();
        // androidsave refuses an empty cart, so a line is added first. The returned id is what the
        // pay intent must carry.
        addToCart(token, "4", 1);
        String id = post("order/androidsave", "token", token).optJSONObject("data").optJSONObject("order").optString("id");
        View tab = tab();
        // Page 1 lists pending orders. The new order, in state 0, is its only row.
        View pending = row(orderPage(tab, R.id.rb_padingpayment, 1), 0);
        assertEquals("待支付", textOf(pending, R.id.tv_orderStart));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.rl_nopayment).getVisibility());

        pending.findViewById(R.id.btn_payimmediately).performClick();
        Intent pay = nextStarted(activity);
        assertEquals(SumbitOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("Order", pay.getStringExtra("classIntent"));
        assertEquals(id, pay.getStringExtra("orderid"));

        // Cancelling is asynchronous. After the toast, the same row view must show 已取消 with the
        // pay area gone.
        pending.findViewById(R.id.btn_cancelorder).performClick();
        waitForToast("订单已取消");
        assertEquals("已取消", textOf(pending, R.id.tv_orderStart));
        assertEquals(View.GONE, pending.findViewById(R.id.rl_nopayment).getVisibility());
        // State -1 asks the server for all orders, and the one order comes back with state -1.
        assertEquals("-1", post("order/myorder", "token", token, "state", "-1")
                .optJSONArray("data").optJSONObject(0).optString("state"));
    }

    @Test
    public void aRowViewThatShowedAnOrderAwaitingPaymentShowsCancelForAPendingOne() {
        // The two beans differ in their sixth argument, 5 and then 0. Building row 0 and binding
        // row 1 into that same view checks that cancel, made invisible for the first, is shown
        // again for the pending one.
        OrderAdapter adapter = new OrderAdapter(app(), new ArrayList<>(Arrays.asList(
                new OrderInfoBean("1", "JSB1", "2026-12-17", "2026-12-16 09:00:00", "0", "5", "0", "null"),
                new OrderInfoBean("2", "JSB2", "2026-12-17", "2026-12-16 10:00:00", "0", "0", "0", "null"))));
        View row = adapter.getView(0, null, null);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_cancelorder).getVisibility());
        assertEquals("待支付", textOf(adapter.getView(1, row, null), R.id.tv_orderStart));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_cancelorder).getVisibility());
    }
}
