package com.opensource.svgaplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.StaticLayout
import android.text.TextPaint

class c_2 {

    /**
     * h starts false and changes only through a(Boolean).
     */
    private var h: Boolean = false
    private var a = hashMapOf<String, Boolean>()
    private var b = hashMapOf<String, Bitmap>()
    private var c = hashMapOf<String, String>()
    private var d = hashMapOf<String, TextPaint>()
    private var e = hashMapOf<String, StaticLayout>()
    private var f = hashMapOf<String, (Canvas, Int) -> Boolean>()
    private var g = hashMapOf<String, (Canvas, Int, Int, Int) -> Boolean>()

    /**
     * The getters return the live maps, not copies, so callers change this object's state
     * directly.
     */
    fun a(): HashMap<String, Boolean> = a

    fun b(): HashMap<String, Bitmap> = b

    fun c(): HashMap<String, String> = c

    fun d(): HashMap<String, TextPaint> = d

    fun e(): HashMap<String, StaticLayout> = e

    fun f(): HashMap<String, (Canvas, Int) -> Boolean> = f

    fun g(): HashMap<String, (Canvas, Int, Int, Int) -> Boolean> = g

    fun a(h: Boolean) {
        this.h = h
    }

    fun h(): Boolean = h

}
