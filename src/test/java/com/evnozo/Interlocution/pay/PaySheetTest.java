/*
 * Tests InterlocutionPayDialogActivity in its ask, gift and wallet scenes, with the sheet opened
 * directly from an intent. The tests also call the pay methods it inherits from BasePayActivity.
 * Every test seeds one unpaid gift order 7001 of user 9300 and signs that user in. They follow
 * each pay method to its end: success dialogs and started screens for a paid question, and
 * payResult false for methods that cannot complete here. For a WeChat top-up they check the order
 * again when the user returns. The pay paths that post a question start PostForumService, which
 * runTests drive by hand through runPostService.
 */
package com.evnozo.Interlocution.pay;

import static com.evnozo.Interlocution.pay.Pay.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evnozo.Interlocution.*;
import com.evnozo.Interlocution.entity.ForumEntity;
import com.evnozo.Interlocution.service.PostForumService;
import com.unionpay.uppay.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The pay sheet in its question, gift and wallet scenes, and the pay methods of BasePayActivity. */
@RunWith(AppTestRunner.class)
public class PaySheetTest {

    @Before
    public void setUp() throws Exception {
        JSONObject data = TestBackend.seed();
        // The price 1990 is kept in hundredths: the gift scene shows it as ¥19.90.
        data.put("orders", new JSONArray().put(new JSONObject("{id:'7001',uid:'9300',kind:'gift',price:1990,status:0}")));
        TestBackend.start(data);
        signIn();
    }

    /**
     * With type null the "type" extra is left out, which exercises the sheet's fallback; fromTarot
     * is always false here.
     */
    static InterlocutionPayDialogActivity sheet(String type, String extra, java.io.Serializable value) {
        Intent intent = intent(InterlocutionPayDialogActivity.class).putExtra(extra, value).putExtra("fromTarot", false);
        return open(InterlocutionPayDialogActivity.class, type == null ? intent : intent.putExtra("type", type));
    }

    static InterlocutionPayDialogActivity gift() {
        return sheet("gift", "orderId", "7001");
    }

    static InterlocutionPayDialogActivity question() {
        ForumEntity forum = new ForumEntity();
        forum.setContent("他还会回来吗");
        // The ask scene carries the question as a ForumEntity extra.
        return sheet("ask", "ForumEntity", forum);
    }

    /** Runs the post service the sheet started. */
    static void runPostService() {
        Intent started;
        // Drains the application's started services until it reaches a PostForumService start,
        // discarding any others before it.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!is(PostForumService.class, started));
        // Robolectric records started services but does not run them, so the service is built and
        // given one start command (flags 0, start id 1) on the test thread.
        Robolectric.buildService(PostForumService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void questionPaidFromTheWalletShowsSuccessAndOpensTheQuestion() {
        InterlocutionPayDialogActivity sheet = question();
        await(sheet, "免费");
        // Picks the ¥9.9 price tile, then waits for the wallet option to show the ¥50.0 balance.
        click(sheet, "¥9.9");
        await(sheet, "余额：¥50.0");
        click(sheet, "余额支付");
        // The wallet-pay click started the post service as well as the wallet screen, and both are
        // driven here.
        runPostService();

        payFromWallet(sheet, 9.9);

        TestBackend.await(() -> dialog().findViewById(R.id.btn_ok) != null);
        dialog().findViewById(R.id.btn_ok).performClick();
        // getNextStartedActivity returns starts in order: first a web page carrying a url extra,
        // then QuestionDetailActivity.
        assertEquals("https://m.demoapp.example/group", shadowOf(sheet).getNextStartedActivity().getStringExtra("url"));
        assertTrue(is(QuestionDetailActivity.class, shadowOf(sheet).getNextStartedActivity()));
        assertTrue(payResult(sheet));
    }

    @Test
    public void freeCouponTileAsksForFree() {
        InterlocutionPayDialogActivity sheet = question();
        // Confirming the free-coupon tile posts the question with no payment step, and the success
        // dialog follows.
        click(sheet, "确定使用");
        runPostService();
        TestBackend.await(() -> dialog().findViewById(R.id.btn_ok) != null);
    }

    @Test
    public void withoutATypeTheSheetAsksOnceBeforeGivingUp() {
        // With no type, the "r" extra only fills sheet()'s parameters. The first close shows a
        // dialog, and its option keeps the sheet open; only the second close finishes it.
        InterlocutionPayDialogActivity sheet = sheet(null, "r", "");
        await(sheet, "余额支付");
        sheet.findViewById(R.id.close).performClick();
        click(null, "想知道答案");
        assertFalse(sheet.isFinishing());
        sheet.findViewById(R.id.close).performClick();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void giftSceneShowsTheOrderAndEachBillingStandInAnswersUnpaid() {
        InterlocutionPayDialogActivity sheet = gift();
        await(sheet, "¥19.90");
        sheet.findViewById(R.id.close).performClick();
        // Closing the sheet finishes it with payResult false.
        assertFalse("closing gives up", payResult(sheet));

        for (String method : new String[] {"支付宝", "游戏中心支付"}) {
            // A fresh sheet for each method, because each one finishes the sheet it was clicked
            // on.
            sheet = gift();
            click(sheet, method);
            assertFalse(method, payResult(sheet));
        }

        sheet = gift();
        sheet.startUnionPay("7001");
        IntentForResult started = awaitStarted(sheet);
        // The UnionPay screen sets no result here, so relay passes the shadow's defaults,
        // RESULT_CANCELED and no intent, and the sheet ends unpaid.
        relay(sheet, started, Robolectric.buildActivity(PayActivity.class, started.intent).setup().get());
        assertFalse("UnionPay", payResult(sheet));

        // the UnionPay screen also stands in the list of started activities: cleared first
        shadowOf(sheet).clearNextStartedActivities();
        sheet = gift();
        click(sheet, "网页支付");
        // Effectively final copy for the lambda, since sheet is reassigned above.
        InterlocutionPayDialogActivity web = sheet;
        TestBackend.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent page = shadowOf(sheet).getNextStartedActivity();
        assertTrue(is(WebBrowserActivity.class, page));
        // The web page's URL ends with the gift order's id, and the sheet stays open behind it.
        assertTrue(page.getStringExtra("url").endsWith("order_id=7001"));
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void walletSceneChecksTheTopUpOrderOnReturn() throws Exception {
        // Runs the same flow paid and unpaid. Only the notifyPaid call differs, and payResult must
        // match it after the return.
        for (boolean paid : new boolean[] {true, false}) {
            InterlocutionPayDialogActivity sheet = sheet("wallet", "paypal_value", 6.0);
            click(sheet, "微信支付");
            String link = weixinLink(sheet);
            if (paid) {
                notifyPaid(link);
            }
            leaveAndReturn(sheet);
            assertEquals(paid, payResult(sheet));
        }
    }

    @Test
    public void googlePlayAnswersUnpaid() {
        InterlocutionPayDialogActivity sheet = sheet("wallet", "paypal_sku", "diamond_60");
        click(sheet, "Google Play");
        // Google Play billing is unavailable under the test runner. The sheet shows the failure as
        // a toast and stays open.
        TestBackend.await(() -> "充值失败：BILLING_UNAVAILABLE".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void basePayHandsWalletAndWeChatResultsToTheSheet() {
        InterlocutionPayDialogActivity sheet = gift();
        // Called straight on the inherited method, which uses request code 34952 rather than the 3
        // that the sheet's own wallet button uses in payFromWallet.
        sheet.startWalletPay("7001", 19.9);
        IntentForResult started = awaitStarted(sheet);
        assertEquals(34952, started.requestCode);
        assertEquals("7001", started.intent.getStringExtra("orderId"));
        // A RESULT_OK answer with payResult true finishes the sheet as paid.
        shadowOf(sheet).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("payResult", true));
        assertTrue(payResult(sheet));

        sheet = gift();
        // The package is set so the broadcast reaches only this app's receivers. Without extras,
        // the sheet finishes unpaid.
        sheet.sendBroadcast(new Intent("weixinpayresult").setPackage(sheet.getPackageName()));
        assertFalse(payResult(sheet));
    }
}
