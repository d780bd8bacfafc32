/*
 * Shows a one-time privacy consent dialog over the given activity, and does nothing once agreement
 * is stored in PrefUtils. The dialog is inflated and wired lazily on the first show() call and
 * then reused, so spans and listeners are attached only once. Text spans at fixed character
 * offsets open WebBrowserActivity when tapped. The back key and outside touches cannot close the
 * dialog, so only the two buttons end it: agree stores true and dismisses, while cancel stores
 * false, broadcasts an exit action and finishes the activity.
 */
package com.evnozo.privacy

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.WebBrowserActivity
import com.evnozo.Interlocution.utils.FullScreenDialogs
import com.evnozo.Interlocution.utils.PrefUtils

class PrivacyDialog(val activity: Activity) {

    /**
     * Null until the first show() that finds consent missing, and never cleared afterwards, so
     * later calls reuse the same window and listeners.
     */
    private var dialog: Dialog? = null

    fun show() {
        // Checked on every call, so once agreement is stored the dialog is never built or shown
        // again.
        if (PrefUtils.isPrivacyAgreed()) {
            return
        }
        if (dialog == null) {
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.privacy_dialog, null, false)
            dialog = FullScreenDialogs.createFullScreenDialog(activity, view)
            dialog?.setCanceledOnTouchOutside(false)
            val lp = dialog?.window?.attributes
            lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp?.gravity = Gravity.CENTER
            // With setCanceledOnTouchOutside(false), this leaves the agree and cancel buttons as
            // the only ways to close the dialog.
            dialog?.setOnKeyListener(BackKeyBlocker)

            val content =
                "欢迎使用塔罗牌情感问答！\n\n我们非常重视您的隐私保护和个人信息保护，特别提示您在继续使用本应用前，务请认真阅读《塔罗牌情感问答隐私政策》、《塔罗牌情感问答用户协议》。以了解我们在收集和使用您相关个人信息时的处理规则，并确保仅在同意上述政策时才继续使用。"
            val spannableString = SpannableString(content)
            // Offsets are char indices into content with exclusive ends, so any edit to the text
            // means recomputing all four ranges; for example, 49 to 55 covers six characters,
            // drawn red with no underline and with no action on tap.
            spannableString.setSpan(NoUnderlineLinkSpan(), 49, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FF3939")
                    ds.isUnderlineText = true
                }

                @Instrumented
                override fun onClick(widget: View) {
                    VdsAgent.onClick(this, widget)
                    val intent = Intent()
                    // Checked before startActivity, so a tap that arrives while the activity is
                    // finishing launches nothing.
                    if (activity.isFinishing) {
                        return
                    }
                    intent.setClass(activity, WebBrowserActivity::class.java)
                    intent.putExtra("url", "https://www.app-site.example/agreement_tlpzbysxy.html")
                    // SINGLE_TOP reuses a WebBrowserActivity that is already on top instead of
                    // stacking another; NO_USER_ACTION keeps the host from receiving
                    // onUserLeaveHint for this launch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    intent.putExtra("forceClose", true)
                    activity.startActivity(intent)
                }
            }, 55, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FF3939")
                    ds.isUnderlineText = true
                }

                @Instrumented
                override fun onClick(widget: View) {
                    VdsAgent.onClick(this, widget)
                    val intent = Intent()
                    if (activity.isFinishing) {
                        return
                    }
                    intent.setClass(activity, WebBrowserActivity::class.java)
                    intent.putExtra("style", 0)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    intent.putExtra("forceClose", true)
                    activity.startActivity(intent)
                }
            }, 69, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Bold dark label; as a ClickableSpan it also receives taps, but its onClick only
            // reports them.
            spannableString.setSpan(BoldLabelSpan(), 95, 113, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val contentView = view.findViewById<TextView>(R.id.tv_content)
            contentView.append(spannableString)
            // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan
            // onClick methods.
            contentView.movementMethod = LinkMovementMethod.getInstance()
            view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View?) {
                    VdsAgent.onClick(this, v)
                    // Stored as false before leaving, so show() builds and shows the dialog again
                    // on the next attempt.
                    PrefUtils.setPrivacyAgreed(false)
                    val intent = Intent("com.evnozo.exit")
                    if (activity.isFinishing) {
                        return
                    }
                    // Receivers registered for this action are told to exit, and then the host
                    // activity finishes.
                    activity.sendBroadcast(intent)
                    activity.finish()
                }
            })
            view.findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View?) {
                    VdsAgent.onClick(this, v)
                    // Saved before the finishing check, so consent is kept even if the activity is
                    // already going away.
                    PrefUtils.setPrivacyAgreed(true)
                    if (activity.isFinishing) {
                        return
                    }
                    dialog?.dismiss()
                }
            })
        }
        // Avoids showing a window on a finishing activity, whether the dialog was just built or
        // reused.
        if (activity.isFinishing) {
            return
        }
        dialog?.let {
            it.show()
            VdsAgent.showDialog(it)
        }
    }

    object BackKeyBlocker : DialogInterface.OnKeyListener {

        /**
         * Returning true consumes both the down and up events of KEYCODE_BACK; every other key
         * returns false and keeps its default handling.
         */
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    /**
     * Recolors its range and removes the underline; its onClick only reports the tap to VdsAgent.
     */
    internal class NoUnderlineLinkSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF3939")
            ds.isUnderlineText = false
        }

        @Instrumented
        override fun onClick(widget: View) {
            VdsAgent.onClick(this, widget)
        }
    }

    internal class BoldLabelSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#001B1B")
            ds.typeface = Typeface.DEFAULT_BOLD
            ds.isUnderlineText = false
        }

        @Instrumented
        override fun onClick(widget: View) {
            VdsAgent.onClick(this, widget)
        }
    }
}
