/*
 * Base class for Robolectric tests of the app against one stub ShopServer shared by every test in
 * the JVM. The static block starts the server and publishes its address. post talks to the server
 * directly to arrange data, and loginAs drives the real login screen. Answers from the app's HTTP
 * client reach the app only when the main looper runs, so waitFor, idle and the screen helpers all
 * advance that looper. An @After hook returns the server clock and ShadowAsyncHttpResponseHandler
 * to normal, so one test's setup never reaches the next.
 */
package com.dravitec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravitec.stub.ShopServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stub shop server on a loopback port before the app's RequestAction is first read,
 * and gives the tests ways to wait for its answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected static final String DEMO = "13800000000";
    protected static final String DEMO_PWD = "123456";
    /**
     * One server for all subclasses in the JVM, so accounts and carts made by earlier tests stay
     * on it; tests stay apart by using fresh numbers from newAccount.
     */
    protected static final ShopServer SERVER;
    /**
     * Password given to every account that register creates.
     */
    protected static final String PWD = "pw1234";
    /**
     * Counter behind freeNumber; its start is a multiple of 1000 taken from the clock, so numbers
     * differ between runs, e.g. a remainder of 42 makes the first number 13900042001.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    static {
        try {
            // Port 0 lets the system choose a free port; a checked IOException cannot leave a
            // static initializer, so it becomes ExceptionInInitializerError and every subclass
            // then fails to load.
            SERVER = new ShopServer(0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        // Set once per JVM, before any test creates an activity.
        System.setProperty("jishibao.server", "http://127.0.0.1:" + SERVER.port() + "/");
    }

    @After
    public void resetServerClockAndHandlers() {
        // Runs after every test so that serverTime and failAnswers never carry over into the next
        // test.
        SERVER.setClock(Clock.systemDefaultZone());
        ShadowAsyncHttpResponseHandler.reset();
    }

    /** Sets the stub server's clock, e.g. "2026-12-16 07:00:00". */
    protected static void serverTime(String time) {
        // The space becomes T so LocalDateTime.parse accepts the ISO form; the time is read in the
        // system zone, and the fixed clock does not move until the reset after the test.
        SERVER.setClock(Clock.fixed(LocalDateTime.parse(time.replace(' ', 'T'))
                .atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    /** A form POST straight to the stub, for arranging a test's data. */
    protected static JSONObject post(String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            // keyValues must hold key, value pairs; only values are URL-encoded, so post(path,
            // "phone", "1 2") sends phone=1+2.
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(
                    System.getProperty("jishibao.server") + path).openConnection();
            // setDoOutput makes HttpURLConnection send a POST with the form as body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new account with the stub (password PWD) and returns its number. */
    protected static String newAccount() {
        return register(freeNumber());
    }

    protected static String freeNumber() {
        // Each call takes the next counter value padded to eight digits, so numbers do not repeat
        // within a run.
        return "139" + String.format("%08d", ACCOUNTS.incrementAndGet());
    }

    protected static String register(String phone) {
        // The stub makes a pass code for the number; sentCode reads it back for saveUser.
        post("passport/sendPassCode", "phone", phone);
        // The shop name ends with the number's last four digits, e.g. 13900042001 gives 新店2001.
        JSONObject r = post("passport/saveUser", "code", SERVER.sentCode(phone), "username", phone,
                "password", PWD, "shopname", "新店" + phone.substring(7), "contact", "李四", "district", "102",
                "address", "西单路1号", "early", "09:00", "late", "17:00", "promoter", "");
        // optBoolean is false when code is missing, so any answer without code true fails, with
        // the whole answer in the message.
        if (!r.optBoolean("code")) {
            throw new AssertionError(r.toString());
        }
        return phone;
    }

    /** Logs a new account in through LoginAcitvity and returns its token. */
    protected static String loginNewAccount() {
        return loginAs(newAccount(), PWD);
    }

    protected static JSONObject addToCart(String token, String productid, int amount) {
        return post("shoppingcart/addtocart", "token", token, "productid", productid, "amount", "" + amount);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (server answers arrive there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15 second limit is real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round advances the looper's clock by 10 ms and runs what is due, so posted
            // answers and delayed tasks both run; the condition is first checked after one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short real pause lets the HTTP client's worker threads post their answers.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the main screen and waits for the home tab's categories and goods. */
    protected static com.dravitec.jishibao.JiShiBaoActivity mainScreen() {
        return homeLoaded(Robolectric.buildActivity(com.dravitec.jishibao.JiShiBaoActivity.class).setup().get());
    }

    /** Waits for the main screen's home tab to show its categories and goods. */
    protected static com.dravitec.jishibao.JiShiBaoActivity homeLoaded(com.dravitec.jishibao.JiShiBaoActivity a) {
        // Ready means both home grids have adapters set.
        waitFor("home", () -> {
            AdapterView<?> goods = (AdapterView<?>) a.findViewById(com.dravitec.jishibao.R.id.grid_hotGoods);
            AdapterView<?> sorts = (AdapterView<?>) a.findViewById(com.dravitec.jishibao.R.id.grid_goodsSort);
            return goods != null && goods.getAdapter() != null && sorts.getAdapter() != null;
        });
        return a;
    }

    /** Taps a tab of the main screen and returns the view of the page it shows. */
    protected static View tab(com.dravitec.jishibao.JiShiBaoActivity a, int radioId) {
        // performClick fires the tab's listener, and idle then lets the fragment change run before
        // the container is read.
        a.findViewById(radioId).performClick();
        idle();
        // Returns the view of whichever fragment now fills fram_jishibao.
        return a.getSupportFragmentManager().findFragmentById(com.dravitec.jishibao.R.id.fram_jishibao).getView();
    }

    /** Lets queued work on the main looper run. */
    protected static void idle() {
        // Advances looper time by 50 ms; unlike waitFor it neither sleeps nor checks a condition,
        // so answers still in flight are not awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts; an earlier toast with the same text that has since been
        // replaced does not satisfy it.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Logs the account in through the server, as LoginAcitvity does, and stores what it stores. */
    protected static String loginAs(String username, String password) {
        // setup() creates and resumes the login screen; the fields are filled and the button
        // tapped as a user would.
        ActivityController<com.dravitec.loginmodule.LoginAcitvity> c =
                Robolectric.buildActivity(com.dravitec.loginmodule.LoginAcitvity.class).setup();
        Activity a = c.get();
        text(a, com.dravitec.jishibao.R.id.et_loginPhone, username);
        text(a, com.dravitec.jishibao.R.id.et_loginPwd, password);
        a.findViewById(com.dravitec.jishibao.R.id.btn_login).performClick();
        // A non-empty shop name in spReg marks a finished login.
        waitFor("login", () -> !prefs("spReg").getString("shopname", "").isEmpty());
        // Drops the activities and toasts the login caused, so the calling test sees only its own.
        shadowOf(app()).clearNextStartedActivities();
        ShadowToast.reset();
        // Returns an empty string when no token was stored.
        return prefs("spReg").getString("token", "");
    }

    protected static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    protected static String textOf(View root, int id) {
        // The id must name a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity a) {
        // Reads and removes the next intent started from this activity; the no-argument form reads
        // the application's queue instead.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** What the pull-to-refresh library calls when the user pulls the view down or up. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase<?> view, boolean up) {
        try {
            // The listener comes from the private field mOnRefreshListener2, so the view must have
            // an OnRefreshListener2 set; a missing field ends in AssertionError.
            java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class
                    .getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 listener =
                    (com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) f.get(view);
            // up chooses the pull-up callback, otherwise pull-down.
            if (up) {
                listener.onPullUpToRefresh(view);
            } else {
                listener.onPullDownToRefresh(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Checks a page's radio button in the orders tab and waits for that page's orders. */
    protected static android.widget.ListView orderPage(View tab, int radio, int index) {
        ((android.widget.RadioButton) tab.findViewById(radio)).setChecked(true);
        android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) tab.findViewById(com.dravitec.jishibao.R.id.vp_order);
        // Checking the radio button must move the pager to index, which is asserted before the
        // wait.
        org.junit.Assert.assertEquals(index, pager.getCurrentItem());
        android.support.v4.app.Fragment page =
                ((com.dravitec.jishibao.viewpageradapter.OrderViewPagerAdapter) pager.getAdapter()).getItem(index);
        // Waits until the page from the adapter's getItem has a view and its order list has an
        // adapter.
        waitFor("orders of page " + index, () -> page.getView() != null && ((AdapterView<?>) page.getView()
                .findViewById(com.dravitec.jishibao.R.id.list_orderInfo)).getAdapter() != null);
        return (android.widget.ListView) page.getView().findViewById(com.dravitec.jishibao.R.id.list_orderInfo);
    }

    /** The cart's rows on the server as "productid:amount". */
    protected static List<String> serverCart(String token) {
        // Read from the server, not the app, e.g. product 12 with amount 3 gives 12:3.
        org.json.JSONArray rows = post("shoppingcart/getshoppingcart", "token", token).optJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.optJSONObject(i).optString("productid") + ":" + rows.optJSONObject(i).optString("amount"));
        }
        return out;
    }

    /** Opens a pick dialog from the view and taps the row twice, which chooses it. */
    protected static void pick(Activity a, int viewId, int row) {
        a.findViewById(viewId).performClick();
        // The list is looked up in the latest dialog, the one the click just opened.
        AdapterView<?> list = (AdapterView<?>) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.dravitec.jishibao.R.id.list_dailogAddress);
        // Rows may come from the server, so this waits until the wanted row exists.
        waitFor("rows", () -> list.getAdapter().getCount() > row);
        clickRow(list, row);
        clickRow(list, row);
    }

    /** The row view of an adapter view at position, laid out like the list would. */
    protected static View row(AdapterView<?> list, int position) {
        // getView with no convertView makes a fresh row, so this works before the list has laid
        // out any children.
        return rows(list).getView(position, null, (ViewGroup) list);
    }

    /** The app's adapter, without the header rows that the pull-to-refresh list adds. */
    protected static android.widget.Adapter rows(AdapterView<?> list) {
        android.widget.Adapter adapter = list.getAdapter();
        // Pull-to-refresh lists wrap the app's adapter in a HeaderViewListAdapter; unwrapping
        // keeps positions as indexes into the app's own data.
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static void clickRow(AdapterView<?> list, int position) {
        // The position also serves as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    protected static List<String> rowTexts(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<>();
        // The count comes from the unwrapped adapter, so header rows are never read.
        for (int i = 0; i < rows(list).getCount(); i++) {
            out.add(textOf(row(list, i), textId));
        }
        return out;
    }
}
