/*
 * Checks the main screen after a demo login: its bottom tabs, the double back press that exits,
 * and the options menu. shown idles the looper before it reads the fragment container, because the
 * fragment switch a click starts is committed later.
 */
package com.dravitec.jishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.fragment.HomeFragment;
import com.dravitec.jishibao.fragment.MyFragment;
import com.dravitec.jishibao.fragment.OftenbuyFragment;
import com.dravitec.jishibao.fragment.OrderFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class JiShiBaoTest extends ShopTestBase {

    private static Fragment shown(JiShiBaoActivity a) {
        // Without idling, the fragment manager could still report the previous tab's fragment.
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.fram_jishibao);
    }

    @Test
    public void tabsSwitchPagesBackTwiceLeavesAndTheMenuIsThere() {
        loginAs(DEMO, DEMO_PWD);
        JiShiBaoActivity a = mainScreen();
        assertTrue(shown(a) instanceof HomeFragment);
        a.findViewById(R.id.rb_oftenbuy).performClick();
        assertTrue(shown(a) instanceof OftenbuyFragment);
        a.findViewById(R.id.rb_order).performClick();
        assertTrue(shown(a) instanceof OrderFragment);
        a.findViewById(R.id.rb_my).performClick();
        assertTrue(shown(a) instanceof MyFragment);
        a.findViewById(R.id.rb_home).performClick();
        assertTrue(shown(a) instanceof HomeFragment);

        // The first back press only warns with a toast and keeps the activity; the second one
        // finishes it.
        a.onBackPressed();
        assertEquals("再次点击退出", latestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // onCreateOptionsMenu inflates into a RoboMenu, so the settings item can be found without
        // a real action bar.
        RoboMenu menu = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }
}
