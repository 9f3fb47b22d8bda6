/*
 * Exercises the second-level category screen against the test server: it opens one category, then
 * waits for the tab group and each tab's page to fill from asynchronous answers. It then checks
 * the goods lists, pull-to-refresh in both directions, the quantity stepper with add-to-cart, and
 * recovery of a page first opened without network. The static helpers reach each tab's pull list
 * through the ViewPager's OrderViewPagerAdapter. Every list check goes through page, rows and
 * loaded so that a page whose fragment view does not exist yet is never touched.
 */
package com.dravitec.jishibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.viewpageradapter.OrderViewPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsTwoSortTest extends ShopTestBase {

    private static PullToRefreshListView page(GoodsTwoSortActivity a, int i) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_sortGoods);
        // getItem(i).getView() stays null until that page's fragment has created its view, so page
        // can return null for a page not yet shown.
        View root = ((OrderViewPagerAdapter) pager.getAdapter()).getItem(i).getView();
        return root == null ? null : (PullToRefreshListView) root.findViewById(R.id.pull_twosort);
    }

    private static ListView rows(GoodsTwoSortActivity a, int i) {
        // Precondition: the page view must exist, so loaded has to be true first or this throws
        // NullPointerException.
        return page(a, i).getRefreshableView();
    }

    private static boolean loaded(GoodsTwoSortActivity a, int i) {
        // The short-circuit order matters: rows is reached only once the page view exists, and the
        // list gets an adapter only after the goods answer arrives.
        return page(a, i) != null && rows(a, i).getAdapter() != null;
    }

    private static GoodsTwoSortActivity frozenSeafood() {
        // The category id and title travel as intent extras, and the title bar is expected to show
        // the name exactly as passed.
        Intent intent = new Intent(app(), GoodsTwoSortActivity.class).putExtra("id", "1").putExtra("name", "冷冻海鲜");
        return Robolectric.buildActivity(GoodsTwoSortActivity.class, intent).setup().get();
    }

    @Test
    public void tabsAreAllPlusTheSubCategoriesEachWithItsGoodsThatGoIntoTheCart() {
        String token = loginNewAccount();
        GoodsTwoSortActivity a = frozenSeafood();
        assertEquals("冷冻海鲜", textOf(a.getWindow().getDecorView(), R.id.tv_title_name));
        RadioGroup tabs = (RadioGroup) a.findViewById(R.id.rg_twosort);
        // Tabs are built from a server answer, so their count is polled: one "all" tab plus two
        // sub-categories gives 3.
        waitFor("tabs", () -> tabs.getChildCount() == 3);
        assertEquals("全部", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("海产", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        waitFor("all goods", () -> loaded(a, 0));
        assertEquals(Arrays.asList("冷冻大虾", "冷冻带鱼", "鱿鱼圈"), rowTexts(rows(a, 0), R.id.tv_oftenbuyName));

        ((RadioButton) tabs.getChildAt(2)).setChecked(true);
        // Checking a tab must also move the pager to the same index, here page 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_sortGoods)).getCurrentItem());
        waitFor("sub-category goods", () -> loaded(a, 2));
        assertEquals(Arrays.asList("鱿鱼圈"), rowTexts(rows(a, 2), R.id.tv_oftenbuyName));

        // A pull up and then a pull down must each replace the object the one-argument rows
        // returns for the list, so a reload is detected even when the contents stay equal; the
        // count stays 3 because the category holds only three goods.
        for (boolean up : new boolean[] {true, false}) {
            Object before = rows(rows(a, 0));
            pull(page(a, 0), up);
            waitFor("pulled page", () -> rows(rows(a, 0)) != before);
            assertEquals(3, rows(rows(a, 0)).getCount());
        }

        // Two plus taps from the starting quantity give 2, and buy sends it; serverCart lists
        // goodsId:quantity, so "3:2" is goods 3 with quantity 2.
        View squid = row(rows(a, 2), 0);
        squid.findViewById(R.id.img_oftenAdd).performClick();
        squid.findViewById(R.id.img_oftenAdd).performClick();
        assertEquals("2", ((TextView) squid.findViewById(R.id.et_oftenNum)).getText().toString());
        squid.findViewById(R.id.tv_oftenBuy).performClick();
        waitForToast("购物车已更新");
        assertEquals(Arrays.asList("3:2"), serverCart(token));
    }

    @Test
    public void aPageOpenedOfflineLoadsItsGoodsWhenPulledLater() {
        loginNewAccount();
        GoodsTwoSortActivity a = frozenSeafood();
        RadioGroup tabs = (RadioGroup) a.findViewById(R.id.rg_twosort);
        waitFor("tabs", () -> tabs.getChildCount() == 3);
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Clearing the active network info makes the screen see the device as offline; the
        // original info is kept so it can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        ((RadioButton) tabs.getChildAt(2)).setChecked(true);
        // Switching to a page while offline gives only the no-network toast and leaves that page
        // without goods.
        assertEquals("当前网络不可用", latestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        // A pull down on the now-online page triggers the load that was skipped while offline.
        pull(page(a, 2), false);
        waitFor("goods", () -> loaded(a, 2));
        assertEquals(Arrays.asList("鱿鱼圈"), rowTexts(rows(a, 2), R.id.tv_oftenbuyName));
    }
}
