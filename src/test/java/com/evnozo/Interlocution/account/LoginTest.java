/*
 * Login tests that start the backend without signing in and go through the screens that send and
 * check a phone code. Codes and their send counts are read from the backend's auth_codes and
 * image_codes records instead of arriving by SMS or call. The tests check login state through
 * PrefUtils against the stored user records, and the last test uses CompleteActivity to tie a
 * WeChat id to an existing phone account.
 */
package com.evnozo.Interlocution.account;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.evnozo.Interlocution.AuthCodeActivity;
import com.evnozo.Interlocution.CompleteActivity;
import com.evnozo.Interlocution.LoginActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.WalletActivity;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Logging in by a code sent to the phone (SMS, image code, voice) and tying WeChat to a phone. */
public class LoginTest extends AccountTestBase {

    /**
     * The first test treats this number as a new sign-up, and the image-code and voice tests seed
     * or read its auth_codes record.
     */
    static final String PHONE = "13912345678";

    @Test
    public void aCodeLogsInFromTheWalletAndANewUserGoesOnToTheProfile() {
        start(null);
        // Opening the wallet while logged out starts LoginActivity, which next builds.
        LoginActivity login = next(open(WalletActivity.class));
        type(login, R.id.inputPhone, PHONE);
        click(login, R.id.btn_next);
        AuthCodeActivity auth = next(login);
        String code = codeOf(PHONE);
        awaitToast("验证码发送成功");
        // Types a code that surely differs from the real one: "11111" when the real code is
        // "00000", and "00000" otherwise.
        typeCode(auth, R.id.inputCode, code.equals("00000") ? "11111" : "00000");
        awaitToast("验证码错误");
        // A wrong code shows its toast and leaves the user logged out.
        assertFalse(PrefUtils.isLoggedIn(ctx));

        typeCode(auth, R.id.inputCode, code);
        await(() -> PrefUtils.isLoggedIn(ctx));
        JSONObject user = record("users", "phone", PHONE);
        assertEquals(user.optString("token"), PrefUtils.getToken(ctx));
        assertEquals(user.optInt("uid"), PrefUtils.getCurrentUser(ctx).getUid());
        // This phone had no profile yet, so the login continues to the profile screen.
        assertEquals(".NewPerfectUserActivity", nextStarted(auth));
        // the screens that wait for a login hear of it
        assertTrue(shadowOf(auth.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.octinn.login".equals(i.getAction())));
    }

    @Test
    public void pastTheFreeSendsAnImageCodeComesFirst() {
        JSONObject data = TestBackend.seed();
        // A seeded record with three sends, past the free ones, makes the screen ask for an image
        // code first and hide the SMS code field.
        data.put("auth_codes", new JSONArray().put(new JSONObject().put("phone", PHONE).put("code", "12345")
                .put("ticket", "old").put("sends", 3)));
        start(data);
        AuthCodeActivity auth = open(AuthCodeActivity.class, "phone", PHONE, "areaCode", "86");
        ImageView image = auth.findViewById(R.id.imgCode);
        await(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        assertEquals(View.GONE, auth.findViewById(R.id.inputCode).getVisibility());

        // The image code is read from the backend's unverified image_codes record. Entering it
        // sends the SMS and reveals the code field.
        typeCode(auth, R.id.inputImgCode, record("image_codes", "verified", false).optString("code"));
        awaitToast("验证码发送成功");
        assertEquals(View.VISIBLE, auth.findViewById(R.id.inputCode).getVisibility());
        // A send after the image code resets sends to 1 and issues a new ticket.
        assertEquals(1, record("auth_codes", "phone", PHONE).optInt("sends"));
        assertNotEquals("old", record("auth_codes", "phone", PHONE).optString("ticket"));
    }

    @Test
    public void whereNoSmsGoesTheCodeComesByVoice() {
        start(null);
        // Area code 1 instead of 86 makes the screen offer a voice code at once through a dialog.
        AuthCodeActivity auth = open(AuthCodeActivity.class, "phone", PHONE, "areaCode", "1");
        press(alert("语音验证码"), BUTTON_POSITIVE);
        awaitToast("验证码发送成功");
        assertEquals("voice", record("auth_codes", "phone", PHONE).optString("kind"));

        click(auth, R.id.tvVoiceCode);
        press(alert("通过电话告知"), BUTTON_POSITIVE);
        // Two toasts mean two sends: the first voice code and the one asked for by tapping the
        // voice row. The backend's sends count becomes 2.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(2, record("auth_codes", "phone", PHONE).optInt("sends"));
    }

    @Test
    public void completeTiesWeixinToAPhoneAndTakesItFromItsHolderWhenForced() {
        start(null);
        // The extras unionId and token are the WeChat id and token this screen ties to a phone.
        CompleteActivity complete = open(CompleteActivity.class, "unionId", "wx-openid-001", "token", "wx-token-001");
        type(complete, R.id.inputPhone, "13800000002");
        click(complete, R.id.getCode);
        awaitToast("发送成功！");
        click(complete, R.id.voiceCode);
        press(alert("电话通知"), BUTTON_POSITIVE);
        awaitToast("发送成功");
        type(complete, R.id.inputCode, codeOf("13800000002"));
        click(complete, R.id.confirm);
        // The phone belongs to user 20002 while the openid is bound to 20001. Confirming signs in
        // as 20002 and moves the binding from 20001.
        press(alert("已绑定其他用户"), BUTTON_POSITIVE);

        await(complete::isFinishing);
        assertEquals("tok-20002-account", PrefUtils.getToken(ctx));
        assertEquals(20002, PrefUtils.getCurrentUser(ctx).getUid());
        assertEquals("[]", bindings(20001).toString());
        assertEquals("wx-openid-001", bindings(20002).optJSONObject(0).optString("account"));
    }
}
