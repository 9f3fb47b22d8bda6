/*
 * Tests the home page in the main screen's fragment container: the category grid and tiles, the
 * hot goods grid that pages on pull, keyword search, and each goods card's stepper, buy and
 * collect buttons. openHome logs in a fresh account and keeps its token for server cart checks,
 * then returns the home fragment's view. The other helpers read the goods grid and run a search by
 * sending Enter. Server answers arrive asynchronously, so each action is followed by waitFor or
 * waitForToast before any assertion.
 */
package com.dravitec.jishibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dravitec.ShadowAsyncHttpResponseHandler;
import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.GoodsTwoSortActivity;
import com.dravitec.jishibao.JiShiBaoActivity;
import com.dravitec.jishibao.R;
import com.dravitec.jishibao.ShoppingCatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeFragmentTest extends ShopTestBase {

    /**
     * Set by openHome or directly by a test; started intents are read from it.
     */
    private JiShiBaoActivity activity;
    /**
     * Set only by openHome; serverCart needs it to check this account's cart.
     */
    private String token;

    private View openHome() {
        token = loginNewAccount();
        activity = mainScreen();
        // Assumes the home fragment is attached when mainScreen returns; otherwise
        // findFragmentById gives null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fram_jishibao).getView();
    }

    private static GridView goods(View home) {
        return (GridView) home.findViewById(R.id.grid_hotGoods);
    }

    private void search(View home, String name) {
        EditText box = (EditText) home.findViewById(R.id.et_homeSearch);
        box.setText(name);
        // The search box reacts to the release of Enter, so only ACTION_UP is sent.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void categoriesOnTilesAndGridGoodsPageByTenAndEachOpensItsScreen() {
        View home = openHome();
        GridView sorts = (GridView) home.findViewById(R.id.grid_goodsSort);
        assertEquals(Arrays.asList("新鲜蔬菜", "粮油米面", "休闲零食"), rowTexts(sorts, R.id.tv_goodsSort));
        assertEquals(10, goods(home).getAdapter().getCount());

        PullToRefreshScrollView pullHome = (PullToRefreshScrollView) home.findViewById(R.id.pull_home);
        // A pull up appends the next page, going from 10 to 20; the last page adds only 4, giving
        // 24. A pull down reloads from the first page, back to 10.
        pull(pullHome, true);
        waitFor("second page", () -> goods(home).getAdapter().getCount() == 20);
        pull(pullHome, true);
        waitFor("last page", () -> goods(home).getAdapter().getCount() == 24);
        // The last appended item sits at index 23.
        assertEquals("薯片", textOf(row(goods(home), 23), R.id.tv_goodsName));
        pull(pullHome, false);
        waitFor("reload", () -> goods(home).getAdapter().getCount() == 10);

        home.findViewById(R.id.img_wine).performClick();
        Intent tile = nextStarted(activity);
        assertEquals(GoodsTwoSortActivity.class.getName(), tile.getComponent().getClassName());
        // Tiles and grid cells both pass the category id and name as extras to the category
        // screen.
        assertEquals("5", tile.getStringExtra("id"));
        assertEquals("进口酒水", tile.getStringExtra("name"));
        clickRow(sorts, 0);
        Intent grid = nextStarted(activity);
        assertEquals("6", grid.getStringExtra("id"));
        assertEquals("新鲜蔬菜", grid.getStringExtra("name"));

        home.findViewById(R.id.img_title_cat).performClick();
        assertEquals(ShoppingCatActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Opening the cart also finishes the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTileTappedBeforeTheCategoriesArriveOpensNothing() {
        loginNewAccount();
        // With the server held, the tile tap lands before the categories load and must start
        // nothing; homeLoaded then lets loading finish.
        synchronized (SERVER) {
            activity = Robolectric.buildActivity(JiShiBaoActivity.class).setup().get();
            activity.findViewById(R.id.img_frozen).performClick();
        }
        assertNull(nextStarted(activity));
        homeLoaded(activity);
    }

    @Test
    public void aPullThatFailsOnTheServerEndsWithAMessage() {
        PullToRefreshScrollView pullHome = (PullToRefreshScrollView) openHome().findViewById(R.id.pull_home);
        ShadowAsyncHttpResponseHandler.failAnswers();
        // The view is put into the refreshing state first, so the test can see the failure answer
        // clear it along with the toast.
        pullHome.setRefreshing(false);
        pull(pullHome, false);
        assertTrue(pullHome.isRefreshing());
        waitForToast("商品获取失败，请查看网络是否可用");
        assertFalse(pullHome.isRefreshing());
    }

    @Test
    public void enterSearchesByNameAndAnEmptyBoxShowsHomeAgain() {
        View home = openHome();
        GridView results = (GridView) home.findViewById(R.id.list_search);
        // A one-character query returns every good whose name contains it, here two.
        search(home, "大");
        waitFor("results", () -> results.getAdapter() != null);
        assertEquals(View.VISIBLE, results.getVisibility());
        // While results are shown, they replace the home scroll view.
        assertEquals(View.GONE, home.findViewById(R.id.pull_home).getVisibility());
        assertEquals(Arrays.asList("冷冻大虾", "东北大米"), rowTexts(results, R.id.tv_goodsName));

        View rice = row(results, 1);
        ((TextView) rice.findViewById(R.id.et_hotNum)).setText("2");
        rice.findViewById(R.id.tv_hotBuy).performClick();
        waitForToast("购物车已更新");
        assertEquals(Arrays.asList("19:2"), serverCart(token));

        ((EditText) home.findViewById(R.id.et_homeSearch)).setText(" ");
        assertEquals(View.VISIBLE, home.findViewById(R.id.pull_home).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        search(home, "榴莲");
        // When nothing matches, a toast appears instead of results.
        waitForToast("没有找到相关商品");
    }

    @Test
    public void goodsCardAddsToCartAndCollects() {
        View home = openHome();
        View card = row(goods(home), 0);
        TextView num = (TextView) card.findViewById(R.id.et_hotNum);
        // Three plus taps and one minus tap from 0 give 2.
        card.findViewById(R.id.img_hotAdd).performClick();
        card.findViewById(R.id.img_hotAdd).performClick();
        card.findViewById(R.id.img_hotAdd).performClick();
        card.findViewById(R.id.img_hotLess).performClick();
        assertEquals("2", num.getText().toString());
        card.findViewById(R.id.tv_hotBuy).performClick();
        waitForToast("购物车已更新");
        assertEquals(Arrays.asList("1:2"), serverCart(token));

        View collect = card.findViewById(R.id.img_collect);
        // The collected state shows as the button's background resource; collecting the same good
        // again is refused with a toast.
        assertEquals(R.drawable.img_nocollect, shadowOf(collect.getBackground()).getCreatedFromResId());
        collect.performClick();
        waitForToast("收藏成功");
        assertEquals(R.drawable.img_collect, shadowOf(collect.getBackground()).getCreatedFromResId());
        collect.performClick();
        waitForToast("您已收藏过该商品");
    }

    @Test
    public void steppersStopAtZeroTreatAnEmptyFieldAsZeroAndRefuseOutOfStockGoods() {
        View home = openHome();
        View card = row(goods(home), 0);
        TextView num = (TextView) card.findViewById(R.id.et_hotNum);
        // An empty field counts as 0, and minus never takes it below 0.
        num.setText("");
        card.findViewById(R.id.img_hotLess).performClick();
        assertEquals("0", num.getText().toString());
        card.findViewById(R.id.img_hotLess).performClick();
        assertEquals("0", num.getText().toString());
        card.findViewById(R.id.tv_hotBuy).performClick();
        // A quantity of 0 is refused with a toast.
        assertEquals("数量必须大于0", latestToast());
        num.setText("");
        card.findViewById(R.id.tv_hotBuy).performClick();
        assertEquals("数量必须大于0", latestToast());
        card.findViewById(R.id.img_hotAdd).performClick();
        assertEquals("1", num.getText().toString());

        // Row 5 is out of stock: plus shows the restocking toast and keeps 0, buy relabels itself
        // as restocking, and nothing reaches the cart.
        View shortCard = row(goods(home), 5);
        assertEquals("葡萄干", textOf(shortCard, R.id.tv_goodsName));
        TextView shortNum = (TextView) shortCard.findViewById(R.id.et_hotNum);
        shortCard.findViewById(R.id.img_hotAdd).performClick();
        assertEquals("补货中...", latestToast());
        assertEquals("0", shortNum.getText().toString());
        shortCard.findViewById(R.id.tv_hotBuy).performClick();
        assertEquals("补货中", textOf(shortCard, R.id.tv_hotBuy));
        assertTrue(serverCart(token).isEmpty());
    }
}
