/*
 * Tests the order confirmation screen from its two entry paths. From the cart, the screen creates
 * the order itself and stores the id under "oid" in the "spid" preferences; the other path reopens
 * an existing order by id. newCustomerWithCart sets the token that every later server call uses,
 * so it must run first in each test. serverTime fixes the server clock, which lets the tests check
 * the default delivery date and the seven-day pick list across the cut-off hour and a month end. A
 * submission is checked on screen and again by reading the order back from the server.
 */
package com.dravitec.jishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.widget.ListView;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.myfragment.ModifyTimeActiwity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SumbitOrderTest extends ShopTestBase {

    /**
     * Null until newCustomerWithCart has run.
     */
    private String token;

    private String newCustomerWithCart() {
        String phone = newAccount();
        // newAccount registers with PWD, so logging in with that phone yields this customer's
        // token.
        token = loginAs(phone, PWD);
        addToCart(token, "1", 1);
        return phone;
    }

    private SumbitOrderActivity open(Intent intent) {
        // The screen counts as usable only once both the receiver list and the goods list have
        // adapters.
        return loaded(Robolectric.buildActivity(SumbitOrderActivity.class, intent).setup().get());
    }

    private static SumbitOrderActivity loaded(SumbitOrderActivity a) {
        ListView receiver = (ListView) a.findViewById(R.id.list_receiptInfo);
        ListView goods = (ListView) a.findViewById(R.id.list_orderContent);
        waitFor("order screen", () -> receiver.getAdapter() != null && goods.getAdapter() != null);
        return a;
    }

    private SumbitOrderActivity openFromCart() {
        SumbitOrderActivity a = open(new Intent(app(), SumbitOrderActivity.class)
                .putExtra("classIntent", "cat").putExtra("totalprice", "68.0"));
        // The cart path saves a new order when the screen opens; its id reaches the preferences
        // only after the server answers.
        waitFor("order created", () -> !prefs("spid").getString("oid", "").isEmpty());
        return a;
    }

    private static String deliveryDate(Activity a) {
        return textOf(a.getWindow().getDecorView(), R.id.tv_deliveryTime);
    }

    /** Opens the date pick list and returns its rows. */
    private static List<String> dates(Activity a) {
        a.findViewById(R.id.tv_deliveryTime).performClick();
        // Reads the dialog the tap opened; if none opened, getLatestDialog gives null and this
        // throws.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dailogAddress);
        return rowTexts(list, R.id.tv_dailogAddress);
    }

    private JSONObject serverOrder(String id) {
        return post("order/detail", "token", token, "orderid", id).optJSONObject("data").optJSONObject("order");
    }

    /**
     * A successful submit shows the success toast, starts the main screen and finishes this one.
     */
    private static void submit(Activity a) {
        a.findViewById(R.id.btn_sumbitOrder).performClick();
        waitForToast("订单提交成功");
        assertEquals(JiShiBaoActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void fromTheCartAnOrderIsCreatedDatedAndSubmitted() {
        String phone = newCustomerWithCart();
        serverTime("2026-12-16 10:30:00");
        SumbitOrderActivity a = openFromCart();
        // The expected shop name is built with phone.substring(7), the characters after the first
        // seven.
        assertEquals(Arrays.asList("店名:新店" + phone.substring(7), "联系人:李四", "地址:西单路1号",
                "手机号:" + phone, "收货时间:09:00-17:00"),
                rowTexts((ListView) a.findViewById(R.id.list_receiptInfo), R.id.tv_orderUserInf));
        assertEquals(Arrays.asList("冷冻大虾"),
                rowTexts((ListView) a.findViewById(R.id.list_orderContent), R.id.tv_goodsName));
        assertEquals("68.0", textOf(a.getWindow().getDecorView(), R.id.tv_orderTotalPrice));
        // At half past ten the default delivery date is the following day.
        assertEquals("2026-12-17", deliveryDate(a));

        List<String> dates = dates(a);
        assertEquals(7, dates.size());
        // The rows cover seven consecutive days starting at the default date, each followed by its
        // weekday.
        assertEquals("2026-12-17星期四", dates.get(0));
        assertEquals("2026-12-23星期三", dates.get(6));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list_dailogAddress);
        // Clicking the same row twice must leave it selected; the third row is two days after the
        // first.
        clickRow(list, 2);
        clickRow(list, 2);
        assertEquals("2026-12-19", deliveryDate(a));
        text(a, R.id.et_orderRemark, "请放门口");

        submit(a);
        JSONObject order = serverOrder(prefs("spid").getString("oid", ""));
        assertEquals("2026-12-19", order.optString("receive_time"));
        // The order is stored with payment mode 3, and the server cart is emptied.
        assertEquals("3", order.optString("payment_mode"));
        assertTrue(serverCart(token).isEmpty());
    }

    @Test
    public void deliveryDateIsTheNextDayFromSevenOnAlsoAcrossAMonthsEnd() {
        newCustomerWithCart();
        serverTime("2026-12-16 06:59:00");
        SumbitOrderActivity early = openFromCart();
        // Before seven, delivery can be the same day and the list starts that day; these rows put
        // a tab between the date and the weekday, unlike the next-day rows.
        assertEquals("2026-12-16", deliveryDate(early));
        List<String> sameDay = dates(early);
        assertEquals("2026-12-16\t星期三", sameDay.get(0));
        assertEquals("2026-12-22\t星期二", sameDay.get(6));

        // At exactly seven the cut-off is reached, so delivery moves to the next day.
        serverTime("2026-12-16 07:00:00");
        SumbitOrderActivity seven = openFromCart();
        assertEquals("2026-12-17", deliveryDate(seven));
        assertEquals("2026-12-17星期四", dates(seven).get(0));

        // From a month's last day, delivery rolls over to the next month's first day, and the
        // seventh row is six days after it.
        serverTime("2026-11-30 12:00:00");
        SumbitOrderActivity monthEnd = openFromCart();
        assertEquals("2026-12-01", deliveryDate(monthEnd));
        assertEquals("2026-12-07星期一", dates(monthEnd).get(6));
    }

    @Test
    public void anOrderReopenedByIdLoadsAndCanBeSubmitted() {
        newCustomerWithCart();
        serverTime("2026-12-16 09:00:00");
        // The order is saved directly on the server, so this path creates nothing new when the
        // screen opens.
        String id = post("order/androidsave", "token", token).optJSONObject("data").optJSONObject("order").optString("id");
        SumbitOrderActivity a = open(new Intent(app(), SumbitOrderActivity.class)
                .putExtra("classIntent", "Order").putExtra("orderid", id));
        assertEquals(Arrays.asList("冷冻大虾"),
                rowTexts((ListView) a.findViewById(R.id.list_orderContent), R.id.tv_goodsName));
        // A reopened order shows the server's total with two decimals, while the cart path shows
        // the total text passed in the intent.
        assertEquals("68.00", textOf(a.getWindow().getDecorView(), R.id.tv_orderTotalPrice));
        assertEquals("2026-12-17", deliveryDate(a));
        submit(a);
        assertEquals("3", serverOrder(id).optString("payment_mode"));
    }

    @Test
    public void receivingTimeOpenedFromAReopenedOrderReturnsToThatOrder() {
        newCustomerWithCart();
        String id = post("order/androidsave", "token", token).optJSONObject("data").optJSONObject("order").optString("id");
        // Opening from the cart first stores a different order id in the preferences, so returning
        // to the right order depends on the id carried in the intents.
        openFromCart();
        SumbitOrderActivity order = open(new Intent(app(), SumbitOrderActivity.class)
                .putExtra("classIntent", "Order").putExtra("orderid", id));
        ListView receiver = (ListView) order.findViewById(R.id.list_receiptInfo);
        // Row 4 is the receiving-time row, and its modify link must be visible.
        android.view.View timeRow = row(receiver, 4);
        assertEquals(android.view.View.VISIBLE, timeRow.findViewById(R.id.tv_orderDateModify).getVisibility());
        timeRow.findViewById(R.id.tv_orderDateModify).performClick();
        Intent modify = nextStarted();
        assertEquals(ModifyTimeActiwity.class.getName(), modify.getComponent().getClassName());

        ModifyTimeActiwity time = Robolectric.buildActivity(ModifyTimeActiwity.class, modify).setup().get();
        time.findViewById(R.id.btn_modifyTimeOk).performClick();
        // Confirming finishes the time screen and starts the order screen again, with "modifytime"
        // and the same order id.
        waitFor("back to the order", time::isFinishing);
        Intent back = nextStarted(time);
        assertEquals(SumbitOrderActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("modifytime", back.getStringExtra("classIntent"));
        assertEquals(id, back.getStringExtra("orderid"));
    }

    @Test
    public void theDeliveryDateTappedBeforeTheServerAnswersOpensNothing() {
        newCustomerWithCart();
        SumbitOrderActivity a;
        // Holding the SERVER monitor keeps the answers back while the screen is built and tapped,
        // so the date is tapped before any data arrives.
        synchronized (SERVER) {
            a = Robolectric.buildActivity(SumbitOrderActivity.class,
                    new Intent(app(), SumbitOrderActivity.class).putExtra("classIntent", "cat")).setup().get();
            a.findViewById(R.id.tv_deliveryTime).performClick();
        }
        // The early tap must not open the date dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // After that, the screen still loads and creates its order as usual.
        loaded(a);
        waitFor("order created", () -> !prefs("spid").getString("oid", "").isEmpty());
    }

    @Test
    public void receivingTimeReturnsToTheOrderAlsoWhenTheAppTargetsACurrentPlatform() {
        ApplicationInfo info = app().getApplicationInfo();
        int target = info.targetSdkVersion;
        // The screen is run as if the app targeted N; the original value is put back in finally so
        // later tests see it unchanged.
        info.targetSdkVersion = Build.VERSION_CODES.N;
        try {
            ModifyTimeActiwity time = Robolectric.buildActivity(ModifyTimeActiwity.class,
                    new Intent(app(), ModifyTimeActiwity.class).putExtra("intentClass", "sumbitOrder")).setup().get();
            // The back button with intentClass "sumbitOrder" must start the order screen.
            time.findViewById(R.id.img_title_back).performClick();
            assertEquals(SumbitOrderActivity.class.getName(), nextStarted(time).getComponent().getClassName());
        } finally {
            info.targetSdkVersion = target;
        }
    }
}
