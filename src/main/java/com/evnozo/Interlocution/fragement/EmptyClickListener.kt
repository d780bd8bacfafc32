package com.evnozo.Interlocution.fragement

import android.view.View

// Listener for the test entry; a click does nothing.
internal object EmptyClickListener : View.OnClickListener {
    /**
     * Attaching this listener still marks testLayout clickable, so taps are consumed.
     */
    override fun onClick(view: View?) {

    }
}
