/*
 * Drives the main screen's account tab as the demo user. It checks the shown number, balance and
 * points. Four rows must each start their own activity while the main screen stays open, and eight
 * entries must only toast that they are still in development. Logging out must empty both
 * preference files, start login and finish the main screen.
 */
package com.dravitec.jishibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.JiShiBaoActivity;
import com.dravitec.jishibao.R;
import com.dravitec.jishibao.ShoppingCatActivity;
import com.dravitec.jishibao.myfragment.ContactStaffActivity;
import com.dravitec.jishibao.myfragment.ModifyTimeActiwity;
import com.dravitec.jishibao.myfragment.MyInfoActivity;
import com.dravitec.loginmodule.LoginAcitvity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyFragmentTest extends ShopTestBase {

    @Test
    public void showsTheAccountOpensItsScreensAndLogsOut() {
        loginAs(DEMO, DEMO_PWD);
        JiShiBaoActivity a = mainScreen();
        View my = tab(a, R.id.rb_my);
        assertEquals(DEMO, textOf(my, R.id.tv_myphone));
        // 200.00 and 120 are the balance and score the server seeds for the demo account.
        assertEquals("200.00", textOf(my, R.id.tv_orverNum));
        assertEquals("120", textOf(my, R.id.tv_integralNum));

        // Each pair is a clickable view id and the activity its click must start. nextStarted is
        // read after every click, so each intent is matched to its own row.
        Object[][] opens = {{R.id.rl_myinfo, MyInfoActivity.class}, {R.id.rl_modifyTime, ModifyTimeActiwity.class},
            {R.id.rl_contactStaff, ContactStaffActivity.class}, {R.id.img_title_cat, ShoppingCatActivity.class}};
        for (Object[] open : opens) {
            my.findViewById((Integer) open[0]).performClick();
            Intent started = nextStarted(a);
            assertEquals(((Class<?>) open[1]).getName(), started.getComponent().getClassName());
        }
        assertFalse(a.isFinishing());

        int[] later = {R.id.btn_signin, R.id.rl_myOrder, R.id.rl_oftenbuy, R.id.rl_myCollect, R.id.rl_myCoupon,
            R.id.rl_newDoom, R.id.rl_Complaints, R.id.rl_returnGoods};
        for (int id : later) {
            // Cleared before each click so that latestToast can only report the toast this click
            // showed, not one left over from the previous entry.
            ShadowToast.reset();
            my.findViewById(id).performClick();
            assertEquals("正在开发中......", latestToast());
        }

        my.findViewById(R.id.btn_revocationLogin).performClick();
        assertTrue(prefs("spuser").getAll().isEmpty());
        assertTrue(prefs("spReg").getAll().isEmpty());
        assertEquals(LoginAcitvity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
