/*
 * Tests the wallet screens against the test backend as user 9300, whose seeded balance is ¥50. The
 * screens cover top-up by WeChat, bills, customer service, the diamond packs of the paypal
 * variant, and the resubmission of failed Google Play purchases saved locally. They also cover
 * wallet codes and bills as paged lists, and paying an order larger than the balance. The
 * free-question coupon screens and their result screen are tested here too. Screens are reached
 * either from the center tab of MainFrameActivity or opened directly. A screen a test follows is
 * reopened from the intent its caller started, and its result is relayed back. The backend is
 * seeded in setUp with one unpaid ask order, 7201.
 */
package com.evnozo.Interlocution.pay;

import static com.evnozo.Interlocution.pay.Pay.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.*;
import com.evnozo.Interlocution.MVP.FailList.FailRechargeListActivity;
import com.evnozo.Interlocution.utils.GooglePay.LocalJsonBean;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.view.FavouriteLoadFooterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The wallet (balance, top-up, bills, codes, diamonds, failed Google Play top-ups, paying an order) and the free-question coupons. */
@RunWith(AppTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() throws Exception {
        JSONObject data = TestBackend.seed();
        // 8800 in hundredths is ¥88.00, above the ¥50 balance;
        // walletPayRefusesAnOrderAboveTheBalance relies on this.
        data.put("orders", new JSONArray().put(new JSONObject("{id:'7201',uid:'9300',kind:'ask',price:8800,status:0}")));
        TestBackend.start(data);
        signIn();
    }

    @Test
    public void walletFromTheCenterTabTopsUpAndOpensBillsAndService() throws Exception {
        PrefUtils.setPrivacyAgreed(true);
        MainFrameActivity main = open(MainFrameActivity.class);
        main.findViewById(R.id.bottom_center_layout).performClick();
        // The center tab's content is created after the click, so the wallet entry is awaited
        // before it is clicked.
        TestBackend.await(() -> main.findViewById(R.id.walletLayout) != null);
        main.findViewById(R.id.walletLayout).performClick();
        WalletActivity wallet = open(WalletActivity.class, shadowOf(main).getNextStartedActivity());
        await(wallet, "50.00");

        wallet.findViewById(R.id.recharge).performClick();
        IntentForResult toRecharge = awaitStarted(wallet);
        // The wallet starts the top-up screen for a result with request code 2.
        assertEquals(2, toRecharge.requestCode);
        RechargeActivity recharge = open(RechargeActivity.class, toRecharge.intent);
        // The top-up screen offers a ¥30.00 amount and WeChat pay. Pay opens a weixin link, and
        // the order is marked paid before the user comes back.
        await(recharge, "¥30.00");
        await(recharge, "微信支付");
        recharge.findViewById(R.id.btn_pay).performClick();
        notifyPaid(weixinLink(recharge));
        leaveAndReturn(recharge);
        // On return the top-up screen checks the order, which is now paid, so it finishes with
        // payResult true.
        assertTrue(payResult(recharge));
        relay(wallet, toRecharge, recharge);
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        // After the relayed top-up the wallet itself finishes with RESULT_OK and shows 80.00, the
        // 50.00 balance plus the 30.00 top-up.
        await(wallet, "80.00");

        wallet.findViewById(R.id.detail).performClick();
        assertTrue(is(WalletDetailActivity.class, shadowOf(wallet).getNextStartedActivity()));
        wallet.findViewById(R.id.tv_fedback).performClick();
        assertTrue(is(IMChatActivity.class, shadowOf(wallet).getNextStartedActivity()));
    }

    @Test
    public void walletAsksToSignInAndClosesWithoutIt() {
        // Signed out, the wallet starts LoginActivity for a result; a cancelled login finishes the
        // wallet.
        PrefUtils.clearLogin(RuntimeEnvironment.getApplication());
        WalletActivity wallet = open(WalletActivity.class);
        IntentForResult login = awaitStarted(wallet);
        assertTrue(is(LoginActivity.class, login.intent));
        shadowOf(wallet).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void paypalWalletOpensThePaySheetForADiamondPack() {
        // The paypal variant lists diamond packs with dollar prices instead of the yuan balance.
        WalletActivity wallet = open(WalletActivity.class, intent(WalletActivity.class).putExtra("type", "paypal"));
        await(wallet, "$4.99");
        click(wallet, "x300");
        IntentForResult sheet = awaitStarted(wallet);
        assertTrue(is(InterlocutionPayDialogActivity.class, sheet.intent));
        // The x300 pack opens the pay sheet with SKU diamond_300 and an amount of 30.0.
        assertEquals("diamond_300", sheet.intent.getStringExtra("paypal_sku"));
        assertEquals(30.0, sheet.intent.getDoubleExtra("paypal_value", 0), 0.001);
        shadowOf(wallet).receiveResult(sheet.intent, Activity.RESULT_OK, new Intent().putExtra("payResult", false));
        // An unpaid answer from the sheet makes the wallet finish with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wallet).getResultCode());
        TestBackend.await(() -> !dialog().isShown());
    }

    /**
     * Stores a failed Google Play purchase locally for uid 9300, as the productId and
     * purchaseToken JSON with the token kept alongside. The save is asynchronous and matched on
     * token, and the helper waits for its completion callback.
     */
    static void saveFailed(String productId, String token) {
        LocalJsonBean bean = new LocalJsonBean();
        bean.setJson("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}");
        bean.setToken(token);
        bean.setUid("9300");
        boolean[] saved = new boolean[1];
        bean.saveOrUpdateAsync("token = ?", token).listen(ok -> saved[0] = true);
        TestBackend.await(() -> saved[0]);
    }

    @Test
    public void failedGoogleTopUpsAreSentAgainOnOpenAndListed() {
        saveFailed("diamond_60", "gp-token-9300-1");
        // The first token is one the backend accepts for this user. The second it does not
        // recognise.
        saveFailed("diamond_300", "gp-token-unknown");
        WalletActivity wallet = open(WalletActivity.class);
        // On open the wallet resubmits both saved purchases. The balance rising from 50.00 to
        // 110.00 shows one went through, and the failed count of 1 is the one left.
        await(wallet, "110.00");
        TextView failed = wallet.findViewById(R.id.tv_fail_list);
        TestBackend.await(() -> "1".equals(failed.getText().toString()));

        failed.performClick();
        FailRechargeListActivity list = open(FailRechargeListActivity.class, shadowOf(wallet).getNextStartedActivity());
        // Resubmitting from the list shows a confirmation toast, but the unknown diamond_300
        // purchase stays listed.
        click(list, "重新提交");
        assertEquals("已重新提交", ShadowToast.getTextOfLatestToast());
        await(list, "diamond_300");
    }

    @Test
    public void walletPayRefusesAnOrderAboveTheBalance() {
        WalletPayActivity pay = open(WalletPayActivity.class,
                intent(WalletPayActivity.class).putExtra("orderId", "7201").putExtra("payValue", 88.0));
        await(pay, "钱包余额：¥50.00");
        // The confirm button is disabled because 88.0 exceeds the 50.00 balance.
        assertFalse(pay.findViewById(R.id.btn_confirm).isEnabled());
        // performClick runs the listener even on a disabled view, so this checks the screen's own
        // insufficient-balance toast.
        pay.findViewById(R.id.btn_confirm).performClick();
        TestBackend.await(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.tv_recharge).performClick();
        assertTrue(is(RechargeActivity.class, shadowOf(pay).getNextStartedActivity()));
        // Backing out finishes the screen with payResult false.
        pay.onBackPressed();
        assertFalse(payResult(pay));
    }

    /** Scrolls list to its last row and lets it stop there. */
    static void scrollToEnd(IRecyclerView list) {
        // Scrolls to the last adapter item, then idles the main looper so layout catches up. It
        // then reports the scroll as stopped, which is when the list asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void codesAndBillsArePagedLists() throws Exception {
        JSONObject data = TestBackend.seed();
        for (int i = 3; i <= 45; i++) {
            // Adds codes 3 to 45, that is 43 codes, to the 2 the seed already holds, for 45 in
            // all.
            data.getJSONArray("wallet_codes").put(new JSONObject().put("uid", 9300).put("code", "TAROT-CODE-" + i).put("time", "2024-03-01 10:00:00").put("price", 9.9));
        }
        TestBackend.start(data);
        WalletCodeActivity codes = open(WalletCodeActivity.class);
        await(codes, "TAROT-3FJ9-PL0W");
        // The first visible copy button found depth-first puts its row's code on the clipboard.
        click(codes, "复制");
        ClipboardManager clipboard = (ClipboardManager) codes.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TAROT-8K2M-Q7XD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        IRecyclerView list = codes.findViewById(R.id.xlv);
        FavouriteLoadFooterView footer = (FavouriteLoadFooterView) list.getLoadMoreFooterView();
        // 45 codes in pages of 20: stopping at the end again while a page loads asks for it once
        scrollToEnd(list);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The first page of 20 plus one more gives 40: the second stop, reported while that page
        // loads, does not ask twice.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 40 && footer.getStatus() == FavouriteLoadFooterView.LoadStatus.GONE);
        scrollToEnd(list);
        // The third page holds only the last 5 codes, giving 45.
        TestBackend.await(() -> list.getIAdapter().getItemCount() == 45 && footer.getStatus() == FavouriteLoadFooterView.LoadStatus.GONE);
        scrollToEnd(list);
        // A further stop at the end finds nothing more, so the footer switches to the end state
        // and the count stays 45.
        TestBackend.await(() -> footer.getStatus() == FavouriteLoadFooterView.LoadStatus.THE_END);
        assertEquals(45, list.getIAdapter().getItemCount());

        WalletDetailActivity bills = open(WalletDetailActivity.class);
        // Bills show income such as +50.00 in #FF3939, and spending such as -9.90.
        assertEquals(Color.parseColor("#FF3939"), await(bills, "+50.00").getCurrentTextColor());
        await(bills, "-9.90");
    }

    @Test
    public void couponsFromTheCenterTabListTheTasksThatEarnThem() {
        PrefUtils.setPrivacyAgreed(true);
        MainFrameActivity main = open(MainFrameActivity.class);
        main.findViewById(R.id.bottom_center_layout).performClick();
        TestBackend.await(() -> main.findViewById(R.id.ll_coupon) != null);
        main.findViewById(R.id.ll_coupon).performClick();
        TaskCouponsActivity coupons = open(TaskCouponsActivity.class, shadowOf(main).getNextStartedActivity());
        // The coupon screen shows one free-question coupon, and a list of tasks both done and not
        // yet done.
        await(coupons, "我的免费提问券：1张");
        await(coupons, "已完成");
        click(coupons, "去完成");
        // An unfinished task opens its task page for a result, with the page's URL in the url
        // extra.
        IntentForResult task = awaitStarted(coupons);
        assertEquals("https://m.demoapp.example/task/follow", task.intent.getStringExtra("url"));

        coupons.findViewById(R.id.tv_detail).performClick();
        assertEquals("https://m.demoapp.example/coupon/rule", shadowOf(coupons).getNextStartedActivity().getStringExtra("url"));
        // Using a coupon opens the question editor and closes the coupon screen.
        coupons.findViewById(R.id.btn_use).performClick();
        assertTrue(is(ForumEditorActivity.class, shadowOf(coupons).getNextStartedActivity()));
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void aGivenCouponLeadsToTheCouponsAndARefusedOneJustCloses() {
        // With isSuc true the result screen leads to the coupon screen and closes itself.
        FreeCouponResultActivity given = open(FreeCouponResultActivity.class, intent(FreeCouponResultActivity.class).putExtra("isSuc", true));
        click(given, "去看看");
        assertTrue(is(TaskCouponsActivity.class, shadowOf(given).getNextStartedActivity()));
        assertTrue(given.isFinishing());

        // Without the isSuc extra its only button closes the screen and starts nothing.
        FreeCouponResultActivity refused = open(FreeCouponResultActivity.class);
        click(refused, "知道了");
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(refused.isFinishing());
    }
}
