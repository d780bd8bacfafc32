package com.evnozo.Interlocution.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.InterlocutionPayDialogActivity;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.WalletPayActivity;
import com.evnozo.Interlocution.WebBrowserActivity;
import com.evnozo.Interlocution.entity.ForumEntity;
import com.evnozo.Interlocution.service.PostForumService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The pay sheet (InterlocutionPayDialogActivity) in its three scenes, and the pay methods of BasePayActivity. */
@RunWith(AppTestRunner.class)
public class PaySheetTest {

    @Before
    public void setUp() throws Exception {
        JSONObject data = TestBackend.seed();
        data.put("orders", new JSONArray().put(new JSONObject("{id:'7001',uid:'9300',kind:'gift',price:1990,"
                + "title:'礼物',status:0,time:'2024-05-03 10:00:00'}")));
        TestBackend.start(data);
        Pay.signIn(9300, "pay-user-token");
    }

    static InterlocutionPayDialogActivity sheet(String type, String orderId) {
        Intent intent = Pay.intent(InterlocutionPayDialogActivity.class).putExtra("orderId", orderId);
        return Pay.open(InterlocutionPayDialogActivity.class, type == null ? intent : intent.putExtra("type", type));
    }

    /** Runs the post service the sheet started, as the system would. */
    static void runPostService() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PostForumService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(PostForumService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void questionPaidFromTheWalletShowsSuccessAndOpensTheQuestion() {
        ForumEntity forum = new ForumEntity();
        forum.setContent("他还会回来吗");
        InterlocutionPayDialogActivity sheet = Pay.open(InterlocutionPayDialogActivity.class,
                Pay.intent(InterlocutionPayDialogActivity.class).putExtra("type", "ask").putExtra("ForumEntity", forum));
        View root = Pay.root(sheet);
        Pay.await(root, "免费");
        Pay.click(root, "¥9.9");
        Pay.await(root, "余额：¥50.0");
        Pay.click(root, "余额支付");
        runPostService();

        IntentForResult started = Pay.awaitStarted(sheet);
        assertEquals(3, started.requestCode);
        assertEquals(9.9, started.intent.getDoubleExtra("payValue", 0), 0.001);
        WalletPayActivity wallet = Pay.open(WalletPayActivity.class, started.intent);
        Pay.await(Pay.root(wallet), "钱包余额：¥50.00");
        wallet.findViewById(R.id.btn_confirm).performClick();
        Pay.await(Pay.root(wallet), "支付成功");
        wallet.findViewById(R.id.btn_ok).performClick();
        Pay.relay(sheet, started, wallet);

        TestBackend.await(() -> Pay.dialog().findViewById(R.id.btn_ok) != null);
        Pay.dialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("https://m.demoapp.example/group", shadowOf(sheet).getNextStartedActivity().getStringExtra("url"));
        assertEquals(QuestionDetailActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Pay.payResult(sheet));
    }

    @Test
    public void freeCouponTileAsksForFree() {
        ForumEntity forum = new ForumEntity();
        forum.setContent("工作该换吗");
        InterlocutionPayDialogActivity sheet = Pay.open(InterlocutionPayDialogActivity.class,
                Pay.intent(InterlocutionPayDialogActivity.class).putExtra("type", "ask").putExtra("ForumEntity", forum));
        Pay.click(Pay.root(sheet), "确定使用");
        runPostService();
        TestBackend.await(() -> Pay.dialog().findViewById(R.id.btn_ok) != null);
        assertEquals(View.GONE, sheet.findViewById(R.id.root_layout).getVisibility());
    }

    @Test
    public void withoutATypeTheSheetAsksOnceBeforeGivingUp() {
        InterlocutionPayDialogActivity sheet = sheet(null, null);
        View root = Pay.root(sheet);
        Pay.await(root, "余额支付");
        sheet.findViewById(R.id.close).performClick();
        Pay.click(null, "想知道答案");
        assertFalse(sheet.isFinishing());
        sheet.findViewById(R.id.close).performClick();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void giftSceneShowsTheOrderAndEachBillingStandInAnswersUnpaid() {
        InterlocutionPayDialogActivity sheet = sheet("gift", "7001");
        Pay.await(Pay.root(sheet), "¥19.90");
        sheet.findViewById(R.id.close).performClick();
        assertFalse("closing gives up", Pay.payResult(sheet));

        for (String method : new String[] {"支付宝", "游戏中心支付"}) {
            sheet = sheet("gift", "7001");
            Pay.click(Pay.root(sheet), method);
            assertFalse(method, Pay.payResult(sheet));
        }

        sheet = sheet("gift", "7001");
        sheet.startUnionPay("7001");
        IntentForResult started = Pay.awaitStarted(sheet);
        Activity unionPay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, started.intent).setup().get();
        Pay.relay(sheet, started, unionPay);
        assertFalse("UnionPay", Pay.payResult(sheet));

        sheet = sheet("gift", "7001");
        Pay.click(Pay.root(sheet), "网页支付");
        Intent page = shadowOf(sheet).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("order_id=7001"));
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void walletSceneChecksTheTopUpOrderOnReturn() throws Exception {
        for (boolean paid : new boolean[] {true, false}) {
            InterlocutionPayDialogActivity sheet = Pay.open(InterlocutionPayDialogActivity.class,
                    Pay.intent(InterlocutionPayDialogActivity.class).putExtra("type", "wallet").putExtra("fromTarot", false)
                            .putExtra("paypal_value", 6.0).putExtra("paypal_num", 60).putExtra("paypal_sku", "diamond_60"));
            Pay.click(Pay.root(sheet), "微信支付");
            TestBackend.await(() -> shadowOf(sheet).peekNextStartedActivity() != null);
            String scheme = shadowOf(sheet).getNextStartedActivity().getDataString();
            assertTrue(scheme, scheme.startsWith("weixin://wap/pay?prepayid=wx"));
            if (paid) {
                Pay.notifyPaid(scheme.substring(scheme.indexOf("=wx") + 3));
            }
            Pay.leaveAndReturn(sheet);
            assertEquals(paid, Pay.payResult(sheet));
        }
    }

    @Test
    public void googlePlayAnswersUnpaid() {
        InterlocutionPayDialogActivity sheet = Pay.open(InterlocutionPayDialogActivity.class,
                Pay.intent(InterlocutionPayDialogActivity.class).putExtra("type", "wallet").putExtra("fromTarot", false)
                        .putExtra("paypal_value", 6.0).putExtra("paypal_sku", "diamond_60"));
        Pay.click(Pay.root(sheet), "Google Play");
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("充值失败：BILLING_UNAVAILABLE", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void basePayHandsWalletAndWeChatResultsToTheSheet() {
        InterlocutionPayDialogActivity sheet = sheet("gift", "7001");
        sheet.startWalletPay("7001", 19.9);
        IntentForResult started = Pay.awaitStarted(sheet);
        assertEquals(34952, started.requestCode);
        assertEquals("7001", started.intent.getStringExtra("orderId"));
        shadowOf(sheet).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("payResult", true));
        assertTrue(Pay.payResult(sheet));

        sheet = sheet("gift", "7001");
        sheet.sendBroadcast(new Intent("weixinpayresult").setPackage(sheet.getPackageName()).putExtra("onWeiXinPaySuccess", false));
        assertFalse(Pay.payResult(sheet));
    }
}
