package com.evnozo.Interlocution.MVP.liveGift.View;

import com.evnozo.Interlocution.MVP.liveGift.model.GiftItem;
import com.evnozo.Interlocution.api.ApiResponse2;

/** The screen GiftPresenter shows the gift list on. */
public interface GiftView {

    void showLoading();

    void showGifts(ApiResponse2<GiftItem> gifts);

    void showError(String message);
}
