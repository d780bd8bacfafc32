package com.opensource.svgaplayer

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.widget.ImageView

class b_2 : Drawable {

    private val e: SVGAVideoEntity
    private val f_3: c_2
    private val d: com.opensource.svgaplayer.drawer.SVGACanvasDrawer
    private var b = 0
    private var c: ImageView.ScaleType = ImageView.ScaleType.MATRIX
    /**
     * Starts paused, so draw() paints nothing until a(false) is called.
     */
    private var a_5 = true


    constructor(videoItem: SVGAVideoEntity) : this(videoItem, c_2())
    constructor(videoItem: SVGAVideoEntity, dynamicItem: c_2) : super() {
        this.e = videoItem
        this.f_3 = dynamicItem
        this.d = com.opensource.svgaplayer.drawer.SVGACanvasDrawer(videoItem, dynamicItem)
    }

    fun b(): SVGAVideoEntity {
        return e
    }

    fun a(paused: Boolean) {
        // Invalidates only on an actual change, which avoids redundant redraws; a(frame) follows
        // the same rule.
        if (a_5 == paused) {
            return
        }
        a_5 = paused
        invalidateSelf()
    }

    fun a(): Int {
        return b
    }

    fun a(frame: Int) {
        if (b == frame) {
            return
        }
        b = frame
        invalidateSelf()
    }

    fun a(scaleType: ImageView.ScaleType) {
        // No invalidateSelf() here, so the new scale type shows only on the next draw.
        c = scaleType
    }

    override fun draw(canvas: Canvas?) {
        if (a_5) {
            return
        }
        canvas?.let {
            d.drawFrame(it, b, c)
        }
    }

    /**
     * Alpha and color filters are ignored, and opacity is always reported as TRANSPARENT.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

}
