/*
 * Builds a translucent, title-less Dialog that fills the whole window, dims what lies behind it
 * and shows the given view. The dialog is returned unshown, so the caller must call show() on it.
 */
package com.evnozo.Interlocution.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * 创建全屏Dialog
 *
 */
class FullScreenDialogs {
    companion object {
        fun createFullScreenDialog(context: Context, contentView: View): Dialog {
            // 创建自定义样式的Dialog
            val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)

            // 调整dialog背景大小
            val lp = dialog.window!!.attributes

            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT

            lp.x = 0
            lp.y = 0
            lp.gravity = Gravity.CENTER
            // A dim amount of 0.0 leaves the content behind undimmed and 1.0 makes it black, so
            // 0.7 darkens it strongly. The value only applies because FLAG_DIM_BEHIND is added
            // below.
            lp.dimAmount = 0.7f

            dialog.window?.setAttributes(lp)
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            dialog.setContentView(contentView)
            dialog.setCanceledOnTouchOutside(true)
            return dialog
        }
    }
}
