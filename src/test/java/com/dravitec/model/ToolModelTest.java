/*
 * Calls ToolModel directly against the server, collecting each JSON answer through handlers that
 * append to the shared answers list. One test fires all 29 calls at once and checks only what
 * every answer shares: a known path, an accepted token and the code, msg and data fields. The
 * others check content: registered validates without creating a user, setOrderinfo places an
 * order, and getCollect pages. only clears the list, runs one call and waits until exactly one
 * answer has arrived.
 */
package com.dravitec.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitec.ShopTestBase;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;

public class ToolModelTest extends ShopTestBase {

    /**
     * Every handler from answer() adds to this one list, so a test either clears it first or waits
     * for the exact count it expects.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    private JsonHttpResponseHandler answer() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a JSON object answer is recorded. Every server answer is an object with
                // code, msg and data.
                answers.add(response);
            }
        };
    }

    private JSONObject only(Runnable call) {
        answers.clear();
        call.run();
        waitFor("answer", () -> answers.size() == 1);
        return answers.get(0);
    }

    @Test
    public void eachOfTheTwentyNineCallsReachesTheServerAndGetsItsAnswer() {
        String phone = newAccount();
        String token = loginAs(phone, PWD);
        // The cart line lets androidsave create an order. Its id feeds the order calls below.
        addToCart(token, "1", 1);
        String order = post("order/androidsave", "token", token).optJSONObject("data").optJSONObject("order").optString("id");
        ToolModel m = new ToolModel(app());
        // Answers may come back in any order, so nothing below depends on position.
        m.isPhone(phone, answer());
        m.getAddress("1", "1", answer());
        m.registered(freeNumber(), "p", "s", "c", "101", "a", "10:00", "18:00", "", answer());
        m.newReg("000000", freeNumber(), "p", "s", "c", "101", "a", "10:00", "18:00", "", answer());
        m.getCodes(phone, answer());
        m.getRegCodes(freeNumber(), answer());
        m.forgetPwd(phone, "x", "000000", answer());
        m.login(phone, PWD, answer());
        m.getGoodsSort(token, answer());
        m.getProducts("1", "0", "10", "0", token, answer());
        m.getOftenBuy(token, "10", "0", answer());
        m.getOrder(token, "-1", answer());
        m.userInfo(token, answer());
        m.upUserInfo(token, "s", "c", "a", phone, answer());
        m.upModifyTime(token, "10:00", "18:00", answer());
        m.getCollect(token, 10, 0, answer());
        m.addcollect(token, "2", answer());
        m.addgoodscat(token, "3", "1", answer());
        m.getShoppingCat(token, answer());
        m.catdeletegoods(token, "3", answer());
        m.getTwoSort(token, "1", answer());
        m.setOrderinfo(token, "2026-12-20", "", answer());
        m.orderUserInfo(token, answer());
        m.searchGoods(token, "虾", answer());
        m.orderDetail(token, order, answer());
        m.paymentType(order, token, "3", answer());
        m.orderandroidsave(token, answer());
        m.uporder(token, order, "2026-12-21", "", answer());
        m.cancelOrder(order, token, answer());
        // All 29 calls are started before any answer is awaited.
        waitFor("29 answers", () -> answers.size() == 29);
        for (JSONObject a : answers) {
            assertTrue(a.toString(), a.has("code") && a.has("msg") && a.has("data"));
            // A msg starting with 没有这个接口 means the server did not know the path. One starting with
            // 登录已失效 means the token was refused.
            assertFalse(a.toString(), a.optString("msg").startsWith("没有这个接口"));
            assertFalse(a.toString(), a.optString("msg").startsWith("登录已失效"));
        }
    }

    @Test
    public void registeredChecksTheFormWithoutStoringAndSetOrderinfoPlacesAnOrder() {
        String token = loginNewAccount();
        ToolModel m = new ToolModel(app());
        String phone = freeNumber();
        assertTrue(only(() -> m.registered(phone, "p", "s", "c", "101", "a", "10:00", "18:00", "", answer()))
                .optBoolean("code"));
        // checkuser answers code false for a free number, so the valid registered call stored
        // nothing.
        assertFalse(post("passport/checkuser", "username", phone).optBoolean("code"));
        JSONObject taken = only(() -> m.registered(DEMO, "p", "s", "c", "101", "a", "10:00", "18:00", "", answer()));
        assertEquals("该用户名已存在", taken.optString("msg"));
        // With the number free, the first missing required field, the shop name, is the one
        // reported.
        assertEquals("请输入店名", only(() -> m.registered(phone, "p", "", "c", "101", "a", "10:00", "18:00", "",
                answer())).optString("msg"));

        // A new account's cart is empty, so no order is made.
        assertEquals("购物车是空的", only(() -> m.setOrderinfo(token, "2026-12-20", "", answer())).optString("msg"));
        addToCart(token, "5", 2);
        JSONObject placed = only(() -> m.setOrderinfo(token, "2026-12-20", "下午送", answer()));
        assertEquals("2026-12-20", placed.optJSONObject("data").optJSONObject("order").optString("receive_time"));
        // Product 5 is 香菇干 at 26.00, so two of them make 52.00.
        assertEquals("52.00", placed.optJSONObject("data").optJSONObject("order").optString("total"));
        // Exactly one state 0 order exists, so the refused attempt created none.
        assertEquals(1, post("order/myorder", "token", token, "state", "0").optJSONArray("data").length());
    }

    @Test
    public void getCollectAnswersAPageOfTheCollectedGoodsFromTheOffset() {
        String token = loginNewAccount();
        // Collections keep insertion order: 8, 10, 14, 9.
        for (String id : new String[] {"8", "10", "14", "9"}) {
            post("home/addtocollect", "token", token, "productid", id);
        }
        // Page size 2 from offset 1 skips 香醋 (8) and returns 抽纸 (10) and 黑啤 (14).
        org.json.JSONArray goods = only(() -> new ToolModel(app()).getCollect(token, 2, 1, answer()))
                .optJSONArray("data");
        assertEquals(2, goods.length());
        assertEquals("抽纸", goods.optJSONObject(0).optString("name"));
        assertEquals("黑啤", goods.optJSONObject(1).optString("name"));
    }
}
