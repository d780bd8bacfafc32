package com.evnozo.Interlocution.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.IMChatActivity;
import com.evnozo.Interlocution.InterlocutionPayDialogActivity;
import com.evnozo.Interlocution.LoginActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.RechargeActivity;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.WalletActivity;
import com.evnozo.Interlocution.WalletCodeActivity;
import com.evnozo.Interlocution.WalletDetailActivity;
import com.evnozo.Interlocution.WalletPayActivity;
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

/** The wallet: balance, top-up, bills, codes, the diamond grid and failed Google Play top-ups. */
@RunWith(AppTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        TestBackend.start(TestBackend.seed());
        Pay.signIn(9300, "pay-user-token");
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void walletFromTheCenterTabTopsUpAndOpensBillsAndService() throws Exception {
        PrefUtils.setPrivacyAgreed(true);
        MainFrameActivity main = Pay.open(MainFrameActivity.class, Pay.intent(MainFrameActivity.class));
        main.findViewById(R.id.bottom_center_layout).performClick();
        TestBackend.await(() -> main.findViewById(R.id.walletLayout) != null);
        main.findViewById(R.id.walletLayout).performClick();
        WalletActivity wallet = Pay.open(WalletActivity.class, shadowOf(main).getNextStartedActivity());
        View root = Pay.root(wallet);
        Pay.await(root, "50.00");

        wallet.findViewById(R.id.recharge).performClick();
        IntentForResult toRecharge = Pay.awaitStarted(wallet);
        assertEquals(2, toRecharge.requestCode);
        RechargeActivity recharge = Pay.open(RechargeActivity.class, toRecharge.intent);
        Pay.await(Pay.root(recharge), "¥30.00");
        Pay.await(Pay.root(recharge), "微信支付");
        recharge.findViewById(R.id.btn_pay).performClick();
        TestBackend.await(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        String scheme = shadowOf(recharge).getNextStartedActivity().getDataString();
        Pay.notifyPaid(scheme.substring(scheme.indexOf("=wx") + 3));
        Pay.leaveAndReturn(recharge);
        TestBackend.await(recharge::isFinishing);
        Pay.relay(wallet, toRecharge, recharge);
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        Pay.await(root, "80.00");

        wallet.findViewById(R.id.detail).performClick();
        assertEquals(WalletDetailActivity.class.getName(), started(wallet));
        wallet.findViewById(R.id.tv_fedback).performClick();
        assertEquals(IMChatActivity.class.getName(), started(wallet));
    }

    @Test
    public void walletAsksToSignInAndClosesWithoutIt() {
        PrefUtils.clearLogin(RuntimeEnvironment.getApplication());
        WalletActivity wallet = Pay.open(WalletActivity.class, Pay.intent(WalletActivity.class));
        IntentForResult login = Pay.awaitStarted(wallet);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(wallet).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void paypalWalletOpensThePaySheetForADiamondPack() {
        WalletActivity wallet = Pay.open(WalletActivity.class, Pay.intent(WalletActivity.class).putExtra("type", "paypal"));
        View root = Pay.root(wallet);
        Pay.await(root, "$4.99");
        Pay.click(root, "x300");
        IntentForResult sheet = Pay.awaitStarted(wallet);
        assertEquals(InterlocutionPayDialogActivity.class.getName(), sheet.intent.getComponent().getClassName());
        assertEquals("wallet", sheet.intent.getStringExtra("type"));
        assertEquals("diamond_300", sheet.intent.getStringExtra("paypal_sku"));
        assertEquals(30.0, sheet.intent.getDoubleExtra("paypal_value", 0), 0.001);
        shadowOf(wallet).receiveResult(sheet.intent, Activity.RESULT_OK, new Intent().putExtra("payResult", false));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wallet).getResultCode());
    }

    static void saveFailed(String productId, String token) {
        LocalJsonBean bean = new LocalJsonBean();
        bean.setJson("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}");
        bean.setToken(token);
        bean.setFailDetail("未到账");
        bean.setUid("9300");
        boolean[] saved = new boolean[1];
        bean.saveOrUpdateAsync("token = ?", token).listen(ok -> saved[0] = true);
        TestBackend.await(() -> saved[0]);
    }

    @Test
    public void failedGoogleTopUpsAreSentAgainOnOpenAndListed() {
        saveFailed("diamond_60", "gp-token-9300-1");
        saveFailed("diamond_300", "gp-token-unknown");
        WalletActivity wallet = Pay.open(WalletActivity.class, Pay.intent(WalletActivity.class));
        View root = Pay.root(wallet);
        Pay.await(root, "110.00");
        TestBackend.await(() -> "1".equals(Pay.texts(wallet.findViewById(R.id.tv_fail_list)).replace(" | ", "")));

        wallet.findViewById(R.id.tv_fail_list).performClick();
        FailRechargeListActivity list = Pay.open(FailRechargeListActivity.class, shadowOf(wallet).getNextStartedActivity());
        Pay.click(Pay.root(list), "重新提交");
        assertEquals("已重新提交", ShadowToast.getTextOfLatestToast());
        Pay.await(Pay.root(list), "diamond_300");
    }

    @Test
    public void walletPayRefusesAnOrderAboveTheBalance() throws Exception {
        JSONObject data = TestBackend.seed();
        data.put("orders", new JSONArray().put(new JSONObject("{id:'7201',uid:'9300',kind:'ask',price:8800,status:0}")));
        TestBackend.start(data);
        WalletPayActivity pay = Pay.open(WalletPayActivity.class,
                Pay.intent(WalletPayActivity.class).putExtra("orderId", "7201").putExtra("payValue", 88.0));
        Pay.await(Pay.root(pay), "钱包余额：¥50.00");
        assertFalse(pay.findViewById(R.id.btn_confirm).isEnabled());
        pay.findViewById(R.id.btn_confirm).performClick();
        TestBackend.await(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.tv_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), started(pay));
        pay.onBackPressed();
        assertFalse(Pay.payResult(pay));
    }

    @Test
    public void codesAndBillsArePagedLists() {
        WalletCodeActivity codes = Pay.open(WalletCodeActivity.class, Pay.intent(WalletCodeActivity.class));
        View root = Pay.root(codes);
        Pay.await(root, "TAROT-3FJ9-PL0W");
        Pay.click(root, "复制");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TAROT-8K2M-Q7XD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        FavouriteLoadFooterView footer = (FavouriteLoadFooterView) ((IRecyclerView) codes.findViewById(R.id.xlv)).getLoadMoreFooterView();
        codes.loadRecords();
        TestBackend.await(() -> footer.getStatus() == FavouriteLoadFooterView.LoadStatus.THE_END);

        WalletDetailActivity bills = Pay.open(WalletDetailActivity.class, Pay.intent(WalletDetailActivity.class));
        assertEquals(Color.parseColor("#FF3939"), Pay.await(Pay.root(bills), "+50.00").getCurrentTextColor());
        assertNotNull(Pay.await(Pay.root(bills), "-9.90"));
    }
}
