/*
 * Opens each account sub-screen on its own and checks the result against the server. The profile
 * form is saved, validated field by field and refused with a stale token. Receiving times are
 * picked and saved, the staff number is called, the collection screen stays silent on success, and
 * the coupon pager is checked. open gives every activity the same intentClass extra. Saved values
 * are read both from spReg and from a fresh user/userinfo call.
 */
package com.dravitec.jishibao.myfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyScreensTest extends ShopTestBase {

    private static <T extends Activity> T open(Class<T> type) {
        // setup() drives the activity to resumed, so its views are laid out before the test
        // touches them.
        return Robolectric.buildActivity(type, new Intent(app(), type).putExtra("intentClass", "myfragemte"))
                .setup().get();
    }

    private static JSONObject serverProfile(String token) {
        // Reads the profile from the server with the same token, independently of what the screen
        // stored locally.
        return post("user/userinfo", "token", token).optJSONObject("data");
    }

    /**
     * Every call overwrites all four fields, so each validation step can fill one more field and
     * reach the next message.
     */
    private static void infoForm(Activity a, String shop, String contact, String address, String phone) {
        text(a, R.id.et_myshopName, shop);
        text(a, R.id.et_myContacts, contact);
        text(a, R.id.et_myAddress, address);
        text(a, R.id.et_myuserphon, phone);
        a.findViewById(R.id.btn_infoOk).performClick();
    }

    @Test
    public void myInfoShowsTheProfileAndSavesItsEdits() {
        String phone = newAccount();
        String token = loginAs(phone, PWD);
        MyInfoActivity a = open(MyInfoActivity.class);
        View screen = a.getWindow().getDecorView();
        assertEquals(phone, textOf(screen, R.id.tv_userName));
        assertEquals("李四", textOf(screen, R.id.et_myContacts));
        infoForm(a, "新名字", "王五", "东四路3号", "13512345678");
        waitForToast("资料修改成功");
        // The save is checked in both places: the local spReg copy and the server's profile.
        assertEquals("新名字", prefs("spReg").getString("shopname", ""));
        assertEquals("13512345678", prefs("spReg").getString("cellphone", ""));
        assertEquals("新名字", serverProfile(token).optString("shopname"));
        assertEquals("东四路3号", serverProfile(token).optString("address"));
    }

    @Test
    public void myInfoChecksEmptyFieldsInOrderAndKeepsTheLocalCopyOnARefusal() {
        loginNewAccount();
        MyInfoActivity a = open(MyInfoActivity.class);
        // A lone space counts as empty, the same as "".
        infoForm(a, " ", "", "", "");
        assertEquals("请输入店名", latestToast());
        infoForm(a, "店", " ", "", "");
        assertEquals("请输入联系人", latestToast());
        infoForm(a, "店", "人", "", "");
        assertEquals("请输入地址", latestToast());
        infoForm(a, "店", "人", "路", "");
        assertEquals("请输入手机号码", latestToast());

        String shop = prefs("spReg").getString("shopname", "");
        // A token the server never issued makes user/update refuse with the expired-login message.
        // The local shop name must then stay as it was.
        prefs("spReg").edit().putString("token", "expired").commit();
        infoForm(a, "店", "人", "路", "13512345678");
        waitForToast("登录已失效，请重新登录");
        assertEquals(shop, prefs("spReg").getString("shopname", ""));
    }

    @Test
    public void receivingTimesArePickedAndSaved() {
        String token = loginNewAccount();
        ModifyTimeActiwity a = open(ModifyTimeActiwity.class);
        View screen = a.getWindow().getDecorView();
        assertEquals("09:00", textOf(screen, R.id.tv_upEarlyTime));
        // The early list gives 12:00 at index 2, and the late list gives 16:00 at index 5, so the
        // late list starts one hour later.
        pick(a, R.id.tv_upEarlyTime, 2);
        pick(a, R.id.tv_upLateTime, 5);
        assertEquals("12:00", textOf(screen, R.id.tv_upEarlyTime));
        assertEquals("16:00", textOf(screen, R.id.tv_upLateTime));
        a.findViewById(R.id.btn_modifyTimeOk).performClick();
        waitForToast("收货时间修改成功");
        assertEquals("12:00", prefs("spReg").getString("early_time", ""));
        assertEquals("16:00", prefs("spReg").getString("late_time", ""));
        assertEquals("16:00", serverProfile(token).optString("late_time"));
        // A successful save finishes the screen without starting another one.
        assertTrue(a.isFinishing());
        assertNull(nextStarted(a));
    }

    @Test
    public void contactStaffCallsTheShownNumber() {
        ContactStaffActivity a = open(ContactStaffActivity.class);
        String number = textOf(a.getWindow().getDecorView(), R.id.tv_staffPhone);
        assertEquals("4008001234", number);
        a.findViewById(R.id.tv_Call).performClick();
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    @Test
    public void myCollectionShowsOnlyTheServersRefusal() throws InterruptedException {
        loginNewAccount();
        open(MyCollectActivity.class);
        // On success no toast appears to wait for. The test therefore sleeps to let the request
        // return, then runs idle before checking that nothing was shown.
        Thread.sleep(500);
        idle();
        assertNull(latestToast());
        // With an unknown token the same screen must show the server's refusal.
        prefs("spReg").edit().putString("token", "expired").commit();
        open(MyCollectActivity.class);
        waitForToast("登录已失效，请重新登录");
    }

    @Test
    public void myCouponsHasTwoPagesUnderAnIndicatorLine() {
        MyCouponFragmentActivity a = open(MyCouponFragmentActivity.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_mycoupon);
        assertEquals(2, pager.getAdapter().getCount());
        // The indicator line is half the screen width, one share for each of the two pages.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels / 2,
                a.findViewById(R.id.img_couponLine).getLayoutParams().width);
        // The balance button moves the pager to page 1, and the coupon button moves it back to
        // page 0.
        a.findViewById(R.id.rb_balanceExchange).performClick();
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.rb_couponExchange).performClick();
        assertEquals(0, pager.getCurrentItem());
        idle();
        // Once idle, the coupon page's input is in the activity's view tree, so the first page's
        // fragment has been attached.
        assertTrue(a.findViewById(R.id.et_coupon) != null);
    }
}
