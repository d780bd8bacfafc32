/*
 * Shows a full-screen dialog whose text box is filled from the "remark_memo" preferences, keyed by
 * the user id as text. Save stores the trimmed text under that key and closes; the close icon only
 * dismisses. Instances come only from create.
 */
package com.evnozo.Interlocution.utils.remark

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.utils.FullScreenDialogs

/** The memo about a user: a dialog with a text box, kept on this device per user id. */
class RemarkPopup private constructor(private val activity: Activity) {

    fun show(uid: Int) {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_remark_memo, null, false)
        val dialog = FullScreenDialogs.createFullScreenDialog(activity, view)
        val prefs = activity.getSharedPreferences("remark_memo", Context.MODE_PRIVATE)
        val memo = view.findViewById<EditText>(R.id.edt_memo)
        // A user with no stored memo gets an empty box.
        memo.setText(prefs.getString(uid.toString(), ""))
        view.findViewById<View>(R.id.btn_save_memo).setOnClickListener {
            // apply writes in the background; an all-blank memo is stored as an empty string, not
            // removed.
            prefs.edit().putString(uid.toString(), memo.text.toString().trim()).apply()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.iv_close_memo).setOnClickListener { dialog.dismiss() }
        // Not shown once the activity is finishing.
        if (!activity.isFinishing) dialog.show()
    }

    companion object {
        fun create(activity: Activity): RemarkPopup = RemarkPopup(activity)
    }
}
