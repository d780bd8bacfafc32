// Stand-in for the OPPO game-centre SDK: one pay order.
package com.nearme.game.sdk.common.model.biz;

/**
 * Unlike the SDK class, it has no getters, so nothing reads these values back.
 */
public class PayInfo {
    private String order;
    private String attach;
    private int amount;
    private String productName;
    private boolean useCachedChannel;
    private String callbackUrl;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUseCachedChannel(boolean useCachedChannel) {
        this.useCachedChannel = useCachedChannel;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
