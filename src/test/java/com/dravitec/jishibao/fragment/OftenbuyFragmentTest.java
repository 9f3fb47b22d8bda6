/*
 * Checks the often-bought tab twice: for the demo user, who has past orders, and for a fresh
 * account, which has none. openTab keeps the activity so that the second test can read the intent
 * it starts.
 */
package com.dravitec.jishibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.JiShiBaoActivity;
import com.dravitec.jishibao.R;

import java.util.Arrays;

import org.junit.Test;

public class OftenbuyFragmentTest extends ShopTestBase {

    private JiShiBaoActivity activity;

    private View openTab() {
        activity = mainScreen();
        return tab(activity, R.id.rb_oftenbuy);
    }

    @Test
    public void goodsOfThePastOrdersAreListed() {
        loginAs(DEMO, DEMO_PWD);
        View tab = openTab();
        ListView list = (ListView) tab.findViewById(R.id.list_ofterbuy);
        // The goods load asynchronously, so rows are read only after an adapter has been set.
        waitFor("often bought", () -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The server lists goods newest order first, each product once. The 12-09 order gives 上海青,
        // 土豆 and 苏打饼干, then the 12-05, 12-01 and 11-20 orders add the rest in their line order.
        assertEquals(Arrays.asList("上海青", "土豆", "苏打饼干", "干红葡萄酒", "生抽酱油", "东北大米", "冷冻大虾", "碧根果"),
                rowTexts(list, R.id.tv_oftenbuyName));
    }

    @Test
    public void withoutPastOrdersTheEmptyLayoutGoesShopping() {
        loginNewAccount();
        View tab = openTab();
        View empty = tab.findViewById(R.id.ll_nooftenbuy);
        // With no orders the list ends hidden and the empty layout is shown. Its button then
        // restarts the main screen and finishes this one.
        waitFor("empty layout", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.list_ofterbuy).getVisibility());
        tab.findViewById(R.id.btn_toShopping).performClick();
        assertEquals(JiShiBaoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
