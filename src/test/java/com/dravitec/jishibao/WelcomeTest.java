/*
 * Tests the welcome screen's three outcomes. On the first run it shows the guide pager and records
 * the run in "spWM". On later runs it logs in with the user name and password saved in "spuser"
 * and opens the main screen. If there is no saved login, or the login is refused or fails, it
 * opens the login screen. startAndWait builds the screen, waits until it finishes and returns the
 * intent it started.
 */
package com.dravitec.jishibao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravitec.ShadowAsyncHttpResponseHandler;
import com.dravitec.ShopTestBase;
import com.dravitec.loginmodule.LoginAcitvity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends ShopTestBase {

    private Intent startAndWait() {
        Activity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("next screen", a::isFinishing);
        return nextStarted(a);
    }

    @Test
    public void firstRunShowsThreeGuidePagesAndTheLastLeadsToLogin() {
        Activity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_welcome);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // The first-run flag is written as soon as the guide is shown.
        assertEquals(1, prefs("spWM").getInt("first", 0));
        // Moving to the last guide page is enough to leave for the login screen.
        pager.setCurrentItem(2);
        waitFor("login screen", a::isFinishing);
        assertEquals(LoginAcitvity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void laterRunLogsInWithTheSavedNumberAndPassword() {
        prefs("spWM").edit().putInt("first", 1).commit();
        prefs("spuser").edit().putString("username", DEMO).putString("pwd", DEMO_PWD).commit();
        Intent next = startAndWait();
        assertEquals(JiShiBaoActivity.class.getName(), next.getComponent().getClassName());
        // The main screen receives "Welcome" as its result extra.
        assertEquals("Welcome", next.getStringExtra("result"));
    }

    @Test
    public void laterRunWithoutSavedLoginOrWithARefusedOrFailedOneOpensLogin() {
        prefs("spWM").edit().putInt("first", 1).commit();
        assertEquals(LoginAcitvity.class.getName(), startAndWait().getComponent().getClassName());
        prefs("spuser").edit().putString("username", DEMO).putString("pwd", "wrong").commit();
        assertEquals(LoginAcitvity.class.getName(), startAndWait().getComponent().getClassName());
        prefs("spuser").edit().putString("pwd", DEMO_PWD).commit();
        // failAnswers makes the HTTP answers fail, so even a correct saved login falls back to the
        // login screen.
        ShadowAsyncHttpResponseHandler.failAnswers();
        assertEquals(LoginAcitvity.class.getName(), startAndWait().getComponent().getClassName());
    }
}
