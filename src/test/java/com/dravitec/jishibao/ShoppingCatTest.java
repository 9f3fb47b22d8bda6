/*
 * Tests the shopping cart screen against the server's cart: its rows and total, the plus and minus
 * steppers that update the server, clearing a row, the checkout limits and the hand-off to the
 * order screen. Each test first seeds the server cart with addToCart. It then uses open, which
 * waits until the list adapter holds the expected number of rows. Totals are read as text from the
 * price field and compared as formatted strings.
 */
package com.dravitec.jishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.ShopTestBase;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShoppingCatTest extends ShopTestBase {

    private ShoppingCatActivity open(int rows) {
        ShoppingCatActivity a = Robolectric.buildActivity(ShoppingCatActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list_cat);
        // The adapter appears only after the cart answer, and matching the row count makes sure
        // the seeded rows are the ones shown.
        waitFor("cart", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return a;
    }

    private static String total(ShoppingCatActivity a) {
        return textOf(a.getWindow().getDecorView(), R.id.tv_catTotalPrice);
    }

    @Test
    public void rowsAndTotalFollowTheServersCartAndCheckoutOpensTheOrderScreen() {
        String token = loginNewAccount();
        addToCart(token, "1", 1);
        addToCart(token, "7", 2);
        ShoppingCatActivity a = open(2);
        ListView list = (ListView) a.findViewById(R.id.list_cat);
        assertEquals(Arrays.asList("冷冻大虾", "生抽酱油"), rowTexts(list, R.id.tv_oftenbuyName));
        // Worked from the later totals: one sauce costs 118.7 − 101.8 = 16.9, two cost 33.8, so
        // the single shrimp row is 68.0.
        assertEquals("101.8", total(a));

        View sauce = row(list, 1);
        TextView num = (TextView) sauce.findViewById(R.id.et_oftenNum);
        // Inside the cart, a row's buy button is relabelled as a clear action.
        assertEquals("清除", textOf(sauce, R.id.tv_oftenBuy));
        // Each stepper tap is sent to the server, and the total changes only when the answer
        // arrives, so the test polls for it.
        sauce.findViewById(R.id.img_oftenAdd).performClick();
        waitFor("total after +", () -> total(a).equals("118.7"));
        assertEquals("3", num.getText().toString());
        assertEquals(Arrays.asList("1:1", "7:3"), serverCart(token));
        sauce.findViewById(R.id.img_oftenLess).performClick();
        waitFor("total after -", () -> total(a).equals("101.8"));
        assertEquals("2", num.getText().toString());

        a.findViewById(R.id.btn_catbuyBiling).performClick();
        // Checkout starts the order screen, passing "cat" as its origin and the total as text, and
        // it finishes the cart screen.
        Intent order = nextStarted(a);
        assertEquals(SumbitOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("cat", order.getStringExtra("classIntent"));
        assertEquals("101.8", order.getStringExtra("totalprice"));
        assertTrue(a.isFinishing());

        // On reopening, the sauce shows 2 again because the minus tap was stored on the server.
        ShoppingCatActivity again = open(2);
        View sauceAgain = row((ListView) again.findViewById(R.id.list_cat), 1);
        sauceAgain.findViewById(R.id.img_oftenAdd).performClick();
        waitFor("total after +", () -> total(again).equals("118.7"));
        // Clearing removes the row whatever its quantity, leaving only the shrimp row at 68.0.
        sauceAgain.findViewById(R.id.tv_oftenBuy).performClick();
        waitForToast("已从购物车清除");
        assertEquals(1, ((ListView) again.findViewById(R.id.list_cat)).getAdapter().getCount());
        assertEquals("68.0", total(again));
        assertEquals(Arrays.asList("1:1"), serverCart(token));
    }

    @Test
    public void checkoutRefusesAnEmptyCartAndOneUnderFiftyEvenWhenReopened() {
        String token = loginNewAccount();
        // With an empty cart, checkout is refused with a toast.
        open(0).findViewById(R.id.btn_catbuyBiling).performClick();
        assertEquals("您还没有选择购买商品，请去商城购买", latestToast());

        addToCart(token, "7", 2);
        ShoppingCatActivity first = open(1);
        // 2 × 16.9 = 33.8, which is below the minimum of 50.
        assertEquals("33.8", total(first));
        // Leaving and reopening must show the same total again rather than add to the earlier one.
        first.onBackPressed();
        ShoppingCatActivity second = open(1);
        assertEquals("33.8", total(second));
        second.findViewById(R.id.btn_catbuyBiling).performClick();
        assertEquals("您选择的商品价格低于50元，请去商城购买", latestToast());
    }

    @Test
    public void theTotalIsShownInCentsAndTheRowQuantityIsReadable() {
        String token = loginNewAccount();
        addToCart(token, "8", 3);
        addToCart(token, "7", 3);
        addToCart(token, "9", 1);
        ShoppingCatActivity a = open(3);
        // 3 sauces cost 50.7, so goods 8 ×3 plus goods 9 make up 37.5; the expected text allows
        // one decimal and no floating-point residue.
        assertEquals("88.2", total(a));
        TextView num = (TextView) row((ListView) a.findViewById(R.id.list_cat), 0).findViewById(R.id.et_oftenNum);
        assertEquals("3", num.getText().toString());
        // The quantity text must use the goodsName color.
        assertEquals(a.getResources().getColor(R.color.goodsName), num.getCurrentTextColor());
    }

    @Test
    public void twoQuickTapsOnPlusShowTheQuantityTheServerHolds() {
        String token = loginNewAccount();
        addToCart(token, "7", 2);
        ShoppingCatActivity a = open(1);
        // The total text is rewritten once for each server answer, so counting its changes counts
        // the answers.
        AtomicInteger answers = new AtomicInteger();
        ((TextView) a.findViewById(R.id.tv_catTotalPrice)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                answers.incrementAndGet();
            }
        });
        ListView list = (ListView) a.findViewById(R.id.list_cat);
        View sauce = row(list, 0);
        sauce.findViewById(R.id.img_oftenAdd).performClick();
        sauce.findViewById(R.id.img_oftenAdd).performClick();
        // After two quick taps the server holds 3, and the row and total must show that value, 3 ×
        // 16.9 = 50.7, not a locally counted 4.
        waitFor("both answers", () -> answers.get() == 2);
        assertEquals(Arrays.asList("7:3"), serverCart(token));
        assertEquals("3", textOf(sauce, R.id.et_oftenNum));
        // The row is fetched again, so a row view rebuilt by the list is checked too.
        assertEquals("3", textOf(row(list, 0), R.id.et_oftenNum));
        assertEquals("50.7", total(a));
    }
}
