/*
 * Robolectric tests of ordering a master's service, cancelling an order and filling in the invoice
 * form, using Pay's static helpers. start adds pending order 7101 for uid 9300 before starting the
 * backend and signing in. newOrder opens the order screen for a service whose price is given in
 * fen. A screen started for a result is driven by opening its intent as its own activity and
 * relaying the result back to the caller.
 */
package com.evnozo.Interlocution.pay;

import static com.evnozo.Interlocution.pay.Pay.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evnozo.Interlocution.*;
import com.evnozo.Interlocution.entity.InvoiceItem;
import com.evnozo.Interlocution.entity.MasterService.ServiceItem;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A master's service ordered with a coupon and paid, an order cancelled, and the invoice form. */
@RunWith(AppTestRunner.class)
public class MasterOrderTest {

    /**
     * Prices are in fen: 3000 original less a 1000 coupon leaves 2000, shown as ￥30, -￥10 and ￥20.
     * org.json accepts the unquoted keys and single quotes.
     */
    static void start(JSONObject data) throws Exception {
        data.put("orders", new JSONArray().put(new JSONObject("{id:'7101',uid:'9300',kind:'master',price:2000,"
                + "original_price:3000,coupon_amount:1000,coupon_name:'咨询立减10元',service_id:'501',status:0}")));
        TestBackend.start(data);
        signIn();
    }

    static MasterOrderActivity newOrder(String serviceId, int fen) {
        // Gson parses the lenient JSON into a ServiceItem; a fen value of 3000 is shown as ￥30.
        ServiceItem service = new Gson().fromJson("{id:'" + serviceId + "',name:'咨询',price:" + fen + "}", ServiceItem.class);
        return open(MasterOrderActivity.class, intent(MasterOrderActivity.class).putExtra("serviceItem", service));
    }

    @Test
    public void newOrderTakesTheFirstCouponAndIsPaidFromTheWallet() throws Exception {
        start(TestBackend.seed());
        MasterOrderActivity order = newOrder("501", 3000);
        // 3000 fen less the first coupon's 10 yuan gives ￥20.
        await(order, "应付金额:￥20");
        await(order, "已优惠:￥10");
        // Picks the wallet, which holds 50.0.
        click(order, "余额：¥50.0");
        order.findViewById(R.id.btn_pay).performClick();

        payFromWallet(order, 20.0);

        await(order, "大师将在24小时内联系你");
        order.findViewById(R.id.btn_consult).performClick();
        assertTrue(is(IMChatActivity.class, shadowOf(order).getNextStartedActivity()));
    }

    @Test
    public void totalsInFenFollowTheCouponChosenOrTheFullPrice() throws Exception {
        JSONObject data = TestBackend.seed();
        // Removing the second seeded master service is what makes service 502 unknown below.
        data.getJSONArray("master_services").remove(1);
        start(data);
        MasterOrderActivity order = newOrder("501", 3000);
        await(order, "应付金额:￥20");
        order.findViewById(R.id.couponLayout).performClick();
        // The coupon chooser is opened for a result, "no coupon" is picked and confirmed, and
        // relay hands the choice back to the order.
        IntentForResult toCoupons = awaitStarted(order);
        ChooseMasterCouponsActivity coupons = open(ChooseMasterCouponsActivity.class, toCoupons.intent);
        coupons.findViewById(R.id.no_coupon_layout).performClick();
        coupons.findViewById(R.id.btn_ok).performClick();
        relay(order, toCoupons, coupons);
        // With no coupon the full 3000 fen, ￥30, is owed.
        await(order, "应付金额:￥30");
        await(order, "已优惠:￥0");

        // Service 502 is gone, so its coupons fail to load: the full price (88 yuan) is owed.
        MasterOrderActivity noCoupons = newOrder("502", 8800);
        await(noCoupons, "应付金额:￥88");
        // 88 yuan is more than the 50.0 balance, so the wallet is marked as insufficient.
        await(noCoupons, "余额不足：¥50.0");
    }

    @Test
    public void existingOrderShowsItsPricesAndIsCancelled() throws Exception {
        start(TestBackend.seed());
        // An orderId in place of a serviceItem makes the screen load order 7101 from the backend.
        MasterOrderActivity order = open(MasterOrderActivity.class, intent(MasterOrderActivity.class).putExtra("orderId", "7101"));
        await(order, "咨询立减10元 -￥10");
        await(order, "应付金额:￥20");
        order.findViewById(R.id.btn_cancel).performClick();
        click(null, "确定");
        TestBackend.await(order::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invoiceIsTurnedOnAddressedAndReturned() throws Exception {
        start(TestBackend.seed());
        Intent intent = intent(CompleteInvoiceActivity.class).putExtra("productId", "501");
        CompleteInvoiceActivity off = open(CompleteInvoiceActivity.class, intent);
        // With the invoice switched off, OK sets no result.
        off.findViewById(R.id.ok).performClick();
        assertNull(shadowOf(off).getResultIntent());

        CompleteInvoiceActivity invoice = open(CompleteInvoiceActivity.class, intent);
        invoice.findViewById(R.id.enableToggle).performClick();
        await(invoice, "纸质发票将在7个工作日内寄出");
        // Switching the type twice returns to the paper invoice, which needs an address, hence the
        // toast below.
        invoice.findViewById(R.id.invoiceType).performClick();
        await(invoice, "电子发票开具后发送至邮箱");
        invoice.findViewById(R.id.invoiceType).performClick();
        invoice.findViewById(R.id.ok).performClick();
        assertEquals("请选择寄送地址", ShadowToast.getTextOfLatestToast());
        assertFalse(invoice.isFinishing());

        invoice.findViewById(R.id.chooseAddress).performClick();
        IntentForResult toPick = awaitStarted(invoice);
        PickConsigneeActivity pick = open(PickConsigneeActivity.class, toPick.intent);
        ((EditText) pick.findViewById(R.id.et_name)).setText("张三");
        ((EditText) pick.findViewById(R.id.et_phone)).setText("13900009300");
        ((EditText) pick.findViewById(R.id.et_street)).setText("人民路1号");
        pick.findViewById(R.id.btn_save).performClick();
        // The saved consignee is relayed back to the invoice form before OK is tapped.
        relay(invoice, toPick, pick);
        invoice.findViewById(R.id.ok).performClick();
        InvoiceItem item = (InvoiceItem) shadowOf(invoice).getResultIntent().getSerializableExtra("data");
        assertEquals("张三", item.getConsignee().getName());
        // The seeded invoice configuration gives a tax rate of 0.06.
        assertEquals(0.06, item.getTaxRate(), 0.0001);
    }

    @Test
    public void invoiceFormWithoutItsConfigStillAnswers() throws Exception {
        JSONObject data = TestBackend.seed();
        // An empty config list makes the form report that no invoice configuration exists.
        data.put("invoice_configs", new JSONArray());
        start(data);
        CompleteInvoiceActivity invoice = open(CompleteInvoiceActivity.class, intent(CompleteInvoiceActivity.class).putExtra("productId", "501"));
        TestBackend.await(() -> "没有发票配置".equals(ShadowToast.getTextOfLatestToast()));
        invoice.findViewById(R.id.enableToggle).performClick();
        invoice.findViewById(R.id.invoiceType).performClick();
        invoice.onBackPressed();
        // Going back with unsaved changes asks for confirmation.
        await(null, "发票信息未保存是否返回？");
    }
}
