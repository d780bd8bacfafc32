/*
 * Tests of the account screen that drive real activities against the test backend and check both
 * what the screens show and what the backend stores. Each test begins with openAccount, which
 * signs a user in, goes through the settings screen to the account screen and waits for the loaded
 * account. From there, flows go from screen to screen with next, which builds whatever activity
 * the previous one started. Dialogs are found with alert and answered with press. Results are
 * checked in the backend's records through record and bindings, and on the device through
 * PrefUtils.
 */
package com.evnozo.Interlocution.account;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evnozo.Interlocution.AccountManagerActivity;
import com.evnozo.Interlocution.ChangePasswordActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.MySettingActivity;
import com.evnozo.Interlocution.NewSetPasswordActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.RegisterByPhoneActivity;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.service.RTMService;
import com.evnozo.Interlocution.utils.PrefUtils;

import io.agora.rtm.RtmHub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The account screen (from the settings): its rows, bindings, registering a phone, passwords and logging out. */
public class AccountManagerTest extends AccountTestBase {

    /**
     * Signs uid in against data (null means the seed), then opens the account screen by its row in
     * settings rather than directly. It returns only once the current user's bindings are stored,
     * so the rows already show the server's account when a test reads them.
     */
    AccountManagerActivity openAccount(int uid, JSONObject data) {
        signIn(data, uid);
        MySettingActivity settings = open(MySettingActivity.class);
        click(settings, R.id.setting_account);
        AccountManagerActivity account = next(settings);
        // loaded: the server's account (with its bindings) is stored
        await(() -> PrefUtils.getCurrentUser(ctx).getBindings() != null);
        return account;
    }

    @Test
    public void theAccountShowsItsDataAndItsRowsOpenTheirScreens() {
        AccountManagerActivity account = openAccount(20001, null);
        // The password row's hint depends on the loaded account: user 20001 shows this label here,
        // while user 20002 in aPasswordIsSetOnlyWhenBothFieldsAreFilledAndEqual shows the other
        // one.
        await(() -> text(account, R.id.passwordHint).equals("修改密码"));
        assertEquals("20001", text(account, R.id.account_id));
        assertTrue(text(account, R.id.account_phone).startsWith("13800000001"));
        assertEquals("x**@example.com   更改绑定", text(account, R.id.account_email));
        assertEquals("微信（塔塔）", text(account, R.id.accountWeixinName));
        assertEquals("解除绑定", text(account, R.id.account_weixin));

        // rows and screens are parallel arrays: clicking rows[i] must start screens[i].
        // nextStarted takes each started intent off the queue, so each loop step sees only the
        // screen its own click started.
        int[] rows = {R.id.change_password, R.id.changeEardPsd, R.id.account_email, R.id.account_phone};
        String[] screens = {".NewChangePasswordActivity", ".WebBrowserActivity", ".VerifyEmailActivity", ".NewPhoneRegistActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(account, rows[i]);
            assertEquals(screens[i], nextStarted(account));
        }
        click(account, R.id.certifyLayout);
        // This row starts its screen only after some delay, so the check polls. Each poll's
        // nextStarted returns null until the intent appears.
        await(() -> ".UserCertifyActivity".equals(nextStarted(account)));
        click(account, R.id.account_sina);
        // The Weibo row starts no screen here and only shows a toast.
        assertTrue(toast().contains("Weibo"));
    }

    @Test
    public void weixinHeldByAnotherUserIsBoundWhenForcedAndUnbound() {
        AccountManagerActivity account = openAccount(20002, null);
        click(account, R.id.account_weixin);
        // The backend answers the WeChat code with an openid already bound to another user, which
        // is why the alert appears. Pressing positive forces the binding over.
        weixinReplies("wx-code-001");
        press(alert("已绑定其他用户"), BUTTON_POSITIVE);
        await(() -> text(account, R.id.account_weixin).equals("解除绑定"));
        // The forced bind moves the openid: 20002 now holds it and 20001's bindings are empty.
        assertEquals("wx-openid-001", bindings(20002).optJSONObject(0).optString("account"));
        assertEquals(0, bindings(20001).length());
        await(() -> "塔塔".equals(PrefUtils.getCurrentUser(ctx).getBindings().get(0).getNickname()));

        // Once bound, the same row unbinds after its own confirmation.
        click(account, R.id.account_weixin);
        press(alert("是否解除绑定微信帐号"), BUTTON_POSITIVE);
        await(() -> text(account, R.id.account_weixin).equals("绑定"));
        assertEquals(0, bindings(20002).length());
    }

    @Test
    public void theLastLoginCannotBeUnboundSoAPhoneIsRegisteredWithAPassword() {
        JSONObject data = TestBackend.seed();
        // The seed is edited before start: user 20002 gets an empty phone and a single Weibo
        // binding, so that binding is its only way to log in.
        JSONObject user = user(data, 20002).put("phone", "");
        user.put("bindings", new JSONArray().put(new JSONObject().put("type", 0).put("account", "wb-uid-003")));
        AccountManagerActivity account = openAccount(20002, data);
        assertEquals("绑定手机号", text(account, R.id.account_phone));
        click(account, R.id.account_sina);
        press(alert("是否解除绑定新浪微博帐号"), BUTTON_POSITIVE);
        // Unbinding the only login is refused and asks for a phone first. Confirming opens
        // RegisterByPhoneActivity.
        press(alert("请先绑定手机号"), BUTTON_POSITIVE);
        RegisterByPhoneActivity register = next(account);
        type(register, R.id.inputPhone, "13700000000");
        click(register, R.id.getCode);
        awaitToast("验证码发送成功");
        type(register, R.id.inputCode, codeOf("13700000000"));
        click(register, R.id.confirm);

        NewSetPasswordActivity password = next(register);
        // The new-password field reuses the id inputCode, and menu item 1 submits. Five characters
        // are refused with the under-six toast and the screen stays.
        type(password, R.id.inputCode, "12345");
        shadowOf(password).clickMenuItem(1);
        assertEquals("密码长度少于6位", toast());
        type(password, R.id.inputCode, "secret1");
        shadowOf(password).clickMenuItem(1);
        await(password::isFinishing);
        // After a valid save, the backend holds the phone and a password hash. Locally, the
        // current user has the phone and the token is still this user's.
        assertEquals("13700000000", record("users", "uid", 20002).optString("phone"));
        assertTrue(record("users", "uid", 20002).has("password_hash"));
        assertEquals("13700000000", PrefUtils.getCurrentUser(ctx).getPhone());
        assertEquals("tok-20002-account", PrefUtils.getToken(ctx));
    }

    @Test
    public void aPasswordIsSetOnlyWhenBothFieldsAreFilledAndEqual() {
        AccountManagerActivity account = openAccount(20002, null);
        assertEquals("设置密码", text(account, R.id.passwordHint));
        click(account, R.id.change_password);
        ChangePasswordActivity change = next(account);
        // An empty confirm, then differing fields, each give their own toast. Only equal fields
        // reach the backend.
        click(change, R.id.confirm);
        assertEquals("请输入新密码", toast());
        type(change, R.id.change_code, "secret1");
        type(change, R.id.change_code_re, "secret2");
        click(change, R.id.confirm);
        assertEquals("两次输入的新密码不一样，请检查一下", toast());
        type(change, R.id.change_code_re, "secret1");
        click(change, R.id.confirm);
        awaitToast("密码设置成功！");
        assertTrue(change.isFinishing());
        assertTrue(record("users", "uid", 20002).has("password_hash"));
    }

    // logging out also takes the account off IM and RTM (the main screen hears of it): no call rings it
    @Test
    public void loggingOutClearsTheLoginAndOpensTheWelcome() {
        TestBackend.resetRtm();
        AccountManagerActivity account = openAccount(20001, null);
        // loginNim starts RTMService, but the test must run that service itself. It builds it from
        // the intent the application started and calls startCommand, which brings 20001 online in
        // the RTM hub.
        MyApplication.getInstance().loginNim();
        Robolectric.buildService(RTMService.class, shadowOf(account.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        await(() -> RtmHub.isOnline("20001"));
        PrefUtils.setPrivacyAgreed(true);
        // The main screen is opened so it is alive to hear of the logout.
        open(MainFrameActivity.class);

        click(account, R.id.logoff);
        press(alert("确认要退出登录吗"), BUTTON_POSITIVE);
        // press idles the main looper, so the token is already cleared when it returns.
        assertNull(PrefUtils.getToken(ctx));
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(".GuideForNew", next.getComponent().getShortClassName());
        assertTrue(account.isFinishing());
        await(() -> !RtmHub.isOnline("20001"));
        // Logging out stops the RTM service, and 20001 leaves the hub.
        assertEquals(RTMService.class.getName(), shadowOf(account.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
