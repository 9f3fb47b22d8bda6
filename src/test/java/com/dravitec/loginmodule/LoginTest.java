/*
 * Checks the login screen against the server. The demo account logs in, leaves its token and
 * profile in spReg and its credentials in spuser, and opens the main screen. Empty fields are
 * refused by toast before any request. A wrong password shows the server's message and stores
 * nothing. loginWith builds a fresh activity for every attempt.
 */
package com.dravitec.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.JiShiBaoActivity;
import com.dravitec.jishibao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends ShopTestBase {

    private Activity loginWith(String phone, String pwd) {
        Activity a = Robolectric.buildActivity(LoginAcitvity.class).setup().get();
        text(a, R.id.et_loginPhone, phone);
        text(a, R.id.et_loginPwd, pwd);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void demoAccountLogsInStoresTokenAndProfileAndOpensTheMainScreen() {
        Activity a = loginWith(DEMO, DEMO_PWD);
        // The login request is asynchronous, so success is seen as the login screen finishing.
        waitFor("main screen", () -> a.isFinishing());
        assertFalse(prefs("spReg").getString("token", "").isEmpty());
        // The shop name and balance are the demo account's seeded profile values.
        assertEquals("好邻居便利店", prefs("spReg").getString("shopname", ""));
        assertEquals("200.00", prefs("spReg").getString("balance", ""));
        assertEquals(DEMO, prefs("spuser").getString("username", ""));
        assertEquals(DEMO_PWD, prefs("spuser").getString("pwd", ""));
        assertEquals(JiShiBaoActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        loginWith("", DEMO_PWD);
        assertEquals("请输入用户名", latestToast());
        loginWith(DEMO, "");
        assertEquals("请输入密码", latestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
        Activity a = loginWith(DEMO, "bad");
        waitForToast("用户名或密码错误");
        // After a refusal no token is stored and no screen is started.
        assertEquals("", prefs("spReg").getString("token", ""));
        assertNull(nextStarted(a));
    }
}
