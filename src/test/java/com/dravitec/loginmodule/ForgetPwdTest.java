/*
 * Walks the forgot-password screen. You first ask for an SMS code for a number, then send the code
 * with a new password and its confirmation. One test completes a change and proves it by logging
 * in on the server with the new password. The other steps through every local check and server
 * refusal in the order the screen applies them. askCode and change overwrite every field they
 * touch, so each step depends only on what it passes.
 */
package com.dravitec.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPwdTest extends ShopTestBase {

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void askCode(Activity a, String phone) {
        text(a, R.id.et_uphoneNum, phone);
        click(a, R.id.btn_getCodes);
    }

    private static void change(Activity a, String code, String pwd, String confirm) {
        text(a, R.id.et_coeds, code);
        text(a, R.id.et_newPwd, pwd);
        text(a, R.id.et_confirmNewPwd, confirm);
        click(a, R.id.btn_confirmModify);
    }

    @Test
    public void codeAndNewPasswordChangeThePasswordAndOpenLogin() {
        String phone = newAccount();
        Activity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        askCode(a, phone);
        waitForToast("验证码已发送");
        // The code is read back from the server, which keeps the last code sent to each number.
        change(a, SERVER.sentCode(phone), "newpw9", "newpw9");
        waitForToast("密码修改成功");
        assertEquals(LoginAcitvity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(post("passport/login", "username", phone, "password", "newpw9").optBoolean("code"));
    }

    @Test
    public void numberCodeAndPasswordChecksRunInOrder() {
        String phone = newAccount();
        Activity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // Before any number is typed, a change fails on the number first, even with a well-formed
        // code.
        change(a, "123456", "a", "a");
        assertEquals("请输入手机号码", latestToast());
        askCode(a, "");
        assertEquals("请输入手机号码", latestToast());
        // A ten-digit number and an eleven-digit one starting with 2 are both refused locally.
        askCode(a, "1380000000");
        assertEquals("请输入正确的手机号码", latestToast());
        askCode(a, "23800000000");
        assertEquals("请输入正确的手机号码", latestToast());
        // A well-formed number with no account reaches the server, and sendCode refuses
        // unregistered numbers.
        askCode(a, "13712345678");
        waitForToast("该手机号未注册");
        askCode(a, phone);
        waitForToast("验证码已发送");
        change(a, "", "a", "a");
        assertEquals("请输入验证码", latestToast());
        // Five digits fail the local format check; six digits pass it.
        change(a, "12345", "a", "a");
        assertEquals("请输入正确的验证码", latestToast());
        change(a, "123456", "a", "b");
        assertEquals("密码和确认密码不一致，请重新输入", latestToast());
        // A mismatch also clears both password fields.
        assertEquals("", textOf(a.getWindow().getDecorView(), R.id.et_newPwd));
        assertEquals("", textOf(a.getWindow().getDecorView(), R.id.et_confirmNewPwd));
        // Chooses a six-digit code certain to differ from the one sent, so the server answers
        // 验证码错误.
        change(a, SERVER.sentCode(phone).equals("000000") ? "111111" : "000000", "a", "a");
        waitForToast("验证码错误");
    }
}
