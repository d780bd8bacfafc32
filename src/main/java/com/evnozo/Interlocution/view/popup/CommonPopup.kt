package com.evnozo.Interlocution.view.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A drop-down popup around a content view. The caller wires the view up in setOnViewCreated;
 * apply() runs that and makes a touch outside close the popup.
 */
class CommonPopup private constructor(view: View) :
    PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    fun interface OnViewCreated {
        fun onViewCreated(view: View, popup: CommonPopup)
    }

    private var onViewCreated: OnViewCreated? = null

    fun setOnViewCreated(listener: OnViewCreated): CommonPopup {
        onViewCreated = listener
        return this
    }

    fun apply(): CommonPopup {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        onViewCreated?.onViewCreated(contentView, this)
        return this
    }

    companion object {
        fun create(context: Context, view: View): CommonPopup = CommonPopup(view)
    }
}
