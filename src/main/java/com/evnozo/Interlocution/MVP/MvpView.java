package com.evnozo.Interlocution.MVP;

/** A screen driven by a presenter: it shows and hides its loading state and shows messages. */
public interface MvpView {

    void showLoading();

    void hideLoading();

    void showMessage(String message);
}
