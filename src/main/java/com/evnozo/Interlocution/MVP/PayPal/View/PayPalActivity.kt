/*
 * Activity that only sets the activity_pay_pal layout on creation and adds no other behavior.
 */
package com.evnozo.Interlocution.MVP.PayPal.View

import android.os.Bundle
import com.evnozo.Interlocution.BaseActivity
import com.evnozo.Interlocution.MVP.MvpView
import com.evnozo.Interlocution.R

class PayPalActivity : BaseActivity(), MvpView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_pal)
    }
}
