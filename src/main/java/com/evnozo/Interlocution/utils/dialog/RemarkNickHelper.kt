/*
 * Shows a dialog for editing the remark nickname of one user id and keeps a local LitePal
 * MarkNickName copy in step with the server. Create an instance with newInstance and call
 * setUserId before show or setOnDismissListener. The first of those two calls builds the dialog
 * with whatever uid is set at that moment, and the dialog is never rebuilt. The dialog is
 * prefilled from the local table. Save cuts the text to 10 characters and sends it through
 * ApiClient.updateMarkNickname. On status "0" the local row is deleted (empty text) or saved, and
 * the dialog closes. showNickname separately copies a stored nickname into any TextView.
 */
package com.evnozo.Interlocution.utils.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.entity.MarkNickName
import com.evnozo.Interlocution.utils.DensityUtils
import com.evnozo.Interlocution.utils.FullScreenDialogs
import com.evnozo.Interlocution.utils.MarkNickNameListHelper
import com.evnozo.core.log.Logger2
import org.litepal.LitePal
import org.litepal.crud.callback.FindMultiCallback
import org.litepal.crud.callback.SaveCallback
import org.litepal.crud.callback.UpdateOrDeleteCallback

/**
 * Instances come only from newInstance. The activity is used for inflating, for the isFinishing
 * checks in every async callback, and for toasts.
 */
class RemarkNickHelper private constructor(val activity: Activity) {
    /**
     * Defaults to 0, so showing the dialog without calling setUserId builds it for user id 0.
     */
    private var uid = 0
    private var dialog: Dialog? = null
    private var editText: EditText? = null
    private var contentView: View? = null
    private var cancelButton: Button? = null
    private var editButton: Button? = null
    private var progressText: TextView? = null
    /**
     * Set true when the request starts and false when it succeeds or fails. While it is true, save
     * taps are ignored, so one tap sends only one request.
     */
    private var isSubmitting = false
    //显示弹框
    fun show() {
        // contentView and dialog are set together by buildDialog, so the dialog is built only once
        // per helper, and later setUserId calls do not change it.
        if (contentView == null) buildDialog(uid)
        dialog?.let {
            it.show()
            VdsAgent.showDialog(it)
        }
    }
    fun setUserId(userId: Int): RemarkNickHelper {
        this.uid = userId
        return this
    }

    /**
     * Builds the dialog early when needed so the listener has a dialog to attach to.
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener): RemarkNickHelper {
        if (dialog == null) {
            buildDialog(uid)
        }
        dialog?.setOnDismissListener(listener)
        return this
    }
    fun showNickname(userId: Int, tv: TextView) {
        // Looks up local rows by the useId column without blocking the caller. The result is
        // ignored once the activity is finishing.
        LitePal.where("useId = ?", userId.toString()).findAsync(
            MarkNickName::class.java
        ).listen(object : FindMultiCallback<MarkNickName> {
            override fun onFinish(markNickNames: List<MarkNickName>) {
                if (activity.isFinishing) {
                    return
                }
                // Only the first matching row is used. A row whose nickname is empty leaves the
                // TextView unchanged.
                if (markNickNames.size > 0) {
                    if (markNickNames.get(0)?.nickname != "") {
                        Logger2.log("ShowRemarkNickHelper", "fuck")
                        val markNickName = markNickNames.get(0)
                        // The text is set through runOnUiThread so the TextView is touched on the
                        // main thread, whatever thread delivers the query result.
                        activity.runOnUiThread(object :Runnable{
                            override fun run() {
                                tv.text=markNickName.nickname
                            }
                        })
                    }
                }
            }
        })
    }
    //建立弹框
    private fun buildDialog(userId: Int) {
        val layoutInflater = LayoutInflater.from(activity)
        var layoutParams: WindowManager.LayoutParams? = null
        contentView = layoutInflater.inflate(R.layout.dialog_edit_expert_nick, null, false)
        if (dialog == null) {
            dialog = FullScreenDialogs.createFullScreenDialog(
                activity,
                contentView!!
            )
        }
//初始化数据
        editText = contentView!!.findViewById(R.id.edt_content)
        // The prefill runs asynchronously, so the field may fill in after the dialog is already
        // visible. Null lists, null rows and empty nicknames leave the field blank.
        LitePal.where("useId = ?", userId.toString()).findAsync(
            MarkNickName::class.java
        ).listen(object : FindMultiCallback<MarkNickName?> {
            override fun onFinish(markNickNames: List<MarkNickName?>?) {
                if (activity.isFinishing) {
                    return
                }
                if (null == markNickNames) return
                if (markNickNames.size > 0) {
                    val markNickName = markNickNames[0]
                    if (markNickName != null && !TextUtils.isEmpty(markNickName.nickname)) {
                        try {
                            if (editText != null) {
                                editText!!.setText(markNickName.nickname)
                            }
                            if (editText != null) {
                                // Moves the cursor to the end of the prefilled text, e.g. position
                                // 5 for a 5-character nickname.
                                editText!!.setSelection(markNickName.nickname.length)
                            }
                        } catch (e: java.lang.Exception) {
                            Log.e("ShowRemarkNickHelper", e.toString())
                        }
                    }
                }
            }
        })
        editButton = contentView!!.findViewById(R.id.btn_edit)
        cancelButton = contentView!!.findViewById(R.id.btn_cancel)
        val closeButton: ImageView = contentView!!.findViewById(R.id.iv_close)
        progressText = contentView!!.findViewById(R.id.tv_progress)
        editButton?.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                if (isSubmitting) {
                    return
                }
                // Text longer than 10 characters is cut to its first 10. IntRange(0, 9) is
                // inclusive, so a 13-character entry keeps characters 0 through 9.
                var content = editText?.text.toString()
                if (content.length > 10) {
                    try {
                        content = content.slice(IntRange(0, 9))
                        Logger2.log("ShowRemarkNickHelper", "content:$content")
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                // Empty text is still sent. If the server accepts it, the local row is deleted.
                saveNickname(userId, content)
            }
        })
        cancelButton?.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                dialog?.dismiss()
            }
        })
        closeButton.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                dialog?.dismiss()
            }
        })
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val length = editable?.length ?: 0
                // Shows the current length against 10, e.g. "7/10". The watcher does not limit
                // input, so "12/10" can appear; the cut happens only on save.
                progressText?.setText("$length/10")
            }
        })
        adjustTextSize()
        val window = dialog?.window
        if (window != null) {
            layoutParams = window.attributes
        }
        if (layoutParams != null) {
            // WRAP_CONTENT makes the dialog take its content size, and it is centred.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
        }
    }
//调整字体大小
    private fun adjustTextSize() {
        // Text shrinks to 10sp only when the screen is both no taller than 1920 px and at most 480
        // dpi. For example, 1920 px at 480 dpi shrinks, while 2340 px does not.
        if (DensityUtils.getScreenHeight(activity) <= 1920
            && DensityUtils.getDensityDpi(activity) <= 480
        ) {
            progressText?.setTextSize(10f)
            editText?.setTextSize(10f)
        }
    }

    /**
     * Sends the nickname to the server and, on success, mirrors it in the local table. Local
     * changes happen only after the server replies.
     */
    private fun saveNickname(userId: Int, content: String) {
        val apiCallback: ApiCallback<ApiResponse> = object : ApiCallback<ApiResponse> {
            override fun onStart() {
                isSubmitting = true
            }

            override fun onSuccess(code: Int, response: ApiResponse?) {
                // Once the activity is finishing, nothing further is done: no dismiss and no
                // toast.
                if(activity.isFinishing)return
                isSubmitting = false
                if (response == null) {
                    return
                }
                val status = response.getString("status")
                // Only status "0" counts as accepted. Any other status leaves the local table and
                // the dialog as they are, and only the message toast below appears.
                if (status != null && status == "0") {
                    val markNickName = MarkNickName()
                    markNickName.useId = userId
                    markNickName.nickname = content
                    // Empty content deletes every local row for this user id instead of saving an
                    // empty nickname.
                    if (TextUtils.isEmpty(content)) {
                        LitePal.deleteAllAsync(
                            MarkNickName::class.java,
                            "useId = ?",
                            userId.toString()
                        ).listen(object : UpdateOrDeleteCallback {
                            override fun onFinish(rowsAffected: Int) {
                                dialog?.dismiss()
                            }
                        })
                    } else {
                        // Updates the rows matching this user id, or inserts a new row when none
                        // match. The dialog closes whether or not the save worked.
                        markNickName.saveOrUpdateAsync(
                            "useId = ?",
                            markNickName.useId.toString()
                        )
                            .listen(object : SaveCallback {
                                override fun onFinish(success: Boolean) {
                                    dialog?.dismiss()
                                    Logger2.log(
                                        "ShowRemarkNickHelper",
                                        "saveOrUpdateAsync over:$success"
                                    )
                                    if (success) {
                                        // After a successful save, fetchNicknameList is called
                                        // with 0.
                                        MarkNickNameListHelper.create(activity).fetchNicknameList(0)
                                    }
                                }
                            })
                    }
                }
                // The server message is shown as a toast whenever it is present, whatever the
                // status.
                val message = response.getString("message")
                if (message == null) {
                    return
                } else {
                    val toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                    toast.show()
                    VdsAgent.showToast(toast)
                }
            }

            override fun onError(e: ApiException) {
                if(activity.isFinishing)return
                isSubmitting = false
                // On a request error the dialog closes and a toast shows the error message, or an
                // empty text when there is none.
                dialog?.dismiss()
                val toast = Toast.makeText(activity, e.message ?: "", Toast.LENGTH_SHORT)
                toast.show()
                VdsAgent.showToast(toast)
            }
        }
        ApiClient.updateMarkNickname(userId.toString(), content, apiCallback)
    }

    companion object {
        fun newInstance(context: Activity): RemarkNickHelper {
            return RemarkNickHelper(context)
        }
    }
}
