/*
 * Exercises the registration screen: the live check of whether a number is taken, the SMS code,
 * the picker dialogs, and the full submit that creates an account. One test registers a free
 * number and logs in with it on the server. Another fills the form one field at a time to show
 * that only the first failing check toasts, in a fixed order. Two more cover when a code may be
 * requested and how a dialog row is chosen. The last shows that refocusing the number asks the
 * server again.
 */
package com.dravitec.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.ShopTestBase;
import com.dravitec.jishibao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisteredTest extends ShopTestBase {

    private Activity open() {
        return Robolectric.buildActivity(RegisteredActivity.class).setup().get();
    }

    /** Types the number and waits for the server's check: the hint shows for a taken number. */
    private static void typePhone(Activity a, String phone, boolean taken) {
        text(a, R.id.et_regPhoneNum, phone);
        View hint = a.findViewById(R.id.tv_regPhonePoint);
        // A free number must end at GONE, not INVISIBLE, or the wait never succeeds.
        waitFor("number check", () -> hint.getVisibility() == (taken ? View.VISIBLE : View.GONE));
    }

    private static void submitExpecting(Activity a, String toast) {
        a.findViewById(R.id.btn_regComplete).performClick();
        waitForToast(toast);
    }

    @Test
    public void newNumberRegistersWithTheSmsCodeAndCanLogIn() {
        Activity a = open();
        String phone = freeNumber();
        // Typing the demo number first shows the hint, so typing the free number afterwards must
        // also clear it.
        typePhone(a, DEMO, true);
        typePhone(a, phone, false);
        a.findViewById(R.id.btn_getregCodes).performClick();
        waitForToast("验证码已发送");
        // The SMS code is read back from the server.
        text(a, R.id.et_regcode, SERVER.sentCode(phone));
        text(a, R.id.et_regPwd, "secret1");
        text(a, R.id.et_regStorsName, "街角小卖部");
        text(a, R.id.et_regContacts, "赵六");
        // Area row 2 is 朝阳区, the third district the server seeds under 北京市.
        pick(a, R.id.tv_regArea, 2);
        assertEquals("朝阳区", textOf(a.getWindow().getDecorView(), R.id.tv_regArea));
        text(a, R.id.et_regAddress, "光华路2号");
        pick(a, R.id.tv_regEarlyTime, 0);
        pick(a, R.id.tv_regLateTime, 6);
        // The early list starts at 10:00 and the late list at 11:00, so indexes 0 and 6 give 10:00
        // and 17:00.
        assertEquals("10:00", textOf(a.getWindow().getDecorView(), R.id.tv_regEarlyTime));
        assertEquals("17:00", textOf(a.getWindow().getDecorView(), R.id.tv_regLateTime));
        submitExpecting(a, "注册成功");
        assertEquals(LoginAcitvity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Registration is proven by logging in with the new password directly on the server.
        assertTrue(post("passport/login", "username", phone, "password", "secret1").optBoolean("code"));
    }

    @Test
    public void formChecksRunInOrderAndOnlyTheFirstFailureShows() {
        Activity a = open();
        // On an empty form the code is checked before the number. Each later step fills only the
        // field that just failed, so the next message shows.
        submitExpecting(a, "请输入验证码");
        text(a, R.id.et_regcode, "123456");
        submitExpecting(a, "请输入手机号码");
        text(a, R.id.et_regPhoneNum, "1380000000");
        submitExpecting(a, "请输入正确的手机号码");
        typePhone(a, DEMO, true);
        // A number the server reported as taken is refused before any later field is looked at.
        submitExpecting(a, "该用户名已存在");
        typePhone(a, "23800000000", false);
        // This number is free on the server, but eleven digits starting with 2 are still refused
        // as malformed.
        submitExpecting(a, "请输入正确的手机号码");
        text(a, R.id.et_regPhoneNum, freeNumber());
        submitExpecting(a, "请输入密码");
        text(a, R.id.et_regPwd, "secret1");
        submitExpecting(a, "请输入店名");
        text(a, R.id.et_regStorsName, "店");
        submitExpecting(a, "请输入联系人姓名");
        text(a, R.id.et_regContacts, "人");
        submitExpecting(a, "请选择区");
        // The area and time fields are filled by typing rather than by the pickers, and submit
        // accepts that.
        text(a, R.id.tv_regArea, "海淀区");
        submitExpecting(a, "请输入地址");
        text(a, R.id.et_regAddress, "路");
        submitExpecting(a, "请选择最早收货时间");
        text(a, R.id.tv_regEarlyTime, "10:00");
        submitExpecting(a, "请选择最晚收货时间");
        text(a, R.id.tv_regLateTime, "18:00");
        // Every local check passes, and the server refuses the made-up code.
        submitExpecting(a, "验证码错误");
    }

    @Test
    public void smsCodeIsAskedForOnlyForAGoodFreeNumber() {
        Activity a = open();
        a.findViewById(R.id.btn_getregCodes).performClick();
        // With no number the code button refuses locally, and a malformed number is refused next.
        assertEquals("请输入手机号码", latestToast());
        text(a, R.id.et_regPhoneNum, "2380000000");
        a.findViewById(R.id.btn_getregCodes).performClick();
        assertEquals("请输入正确的手机号码", latestToast());
        typePhone(a, DEMO, true);
        a.findViewById(R.id.btn_getregCodes).performClick();
        // A taken number passes the local checks, and the server's sendPassCode refuses it.
        waitForToast("该手机号已注册");
    }

    @Test
    public void aDialogRowIsChosenOnlyByTappingItTwice() {
        Activity a = open();
        a.findViewById(R.id.tv_regEarlyTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list_dailogAddress);
        TextView early = (TextView) a.findViewById(R.id.tv_regEarlyTime);
        assertEquals(11, list.getAdapter().getCount());
        // A first tap only highlights. The tapped row takes colour dailog_, while the others keep
        // addressAdilog.
        clickRow(list, 3);
        assertEquals(a.getResources().getColor(R.color.dailog_),
                ((ColorDrawable) row(list, 3).getBackground()).getColor());
        assertEquals(a.getResources().getColor(R.color.addressAdilog),
                ((ColorDrawable) row(list, 4).getBackground()).getColor());
        // Tapping another row only moves the highlight. A second tap on that same row picks 14:00
        // and closes the dialog.
        clickRow(list, 4);
        assertTrue(dialog.isShowing());
        assertEquals("", early.getText().toString());
        clickRow(list, 4);
        assertFalse(dialog.isShowing());
        assertEquals("14:00", early.getText().toString());
    }

    @Test
    public void focusingTheNumberAgainChecksItWithTheServer() {
        Activity a = open();
        String phone = freeNumber();
        typePhone(a, DEMO, true);
        typePhone(a, phone, false);
        // The number is registered after the screen found it free. Moving focus away and back must
        // ask the server again and now show the taken hint.
        register(phone);
        a.findViewById(R.id.et_regPwd).requestFocus();
        a.findViewById(R.id.et_regPhoneNum).requestFocus();
        View hint = a.findViewById(R.id.tv_regPhonePoint);
        waitFor("hint after focus", () -> hint.getVisibility() == View.VISIBLE);
    }
}
