/*
 * Draws one frame of an SVGA animation onto a canvas, through a canvas drawer built from the video
 * entity and the dynamic entity. Callers pick the frame with setCurrentFrame and turn painting on
 * with setCleared(false); each real change calls invalidateSelf so the host redraws. Alpha and
 * colour filters are ignored.
 */
package com.opensource.svgaplayer

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.widget.ImageView

class SVGADrawable : Drawable {

    private val videoItem: SVGAVideoEntity
    private val dynamicItem: SVGADynamicEntity
    private val drawer: com.opensource.svgaplayer.drawer.SVGACanvasDrawer
    private var currentFrame = 0
    /**
     * MATRIX until setScaleType is called; changing it does not invalidate, so the new scale shows
     * only on the next redraw.
     */
    private var scaleType: ImageView.ScaleType = ImageView.ScaleType.MATRIX
    /**
     * Starts cleared, so draw() paints nothing until setCleared(false) is called.
     */
    private var cleared = true


    /**
     * Passes a fresh SVGADynamicEntity, so the drawer gets none of the caller's dynamic content.
     */
    constructor(videoItem: SVGAVideoEntity) : this(videoItem, SVGADynamicEntity())
    constructor(videoItem: SVGAVideoEntity, dynamicItem: SVGADynamicEntity) : super() {
        this.videoItem = videoItem
        this.dynamicItem = dynamicItem
        this.drawer = com.opensource.svgaplayer.drawer.SVGACanvasDrawer(videoItem, dynamicItem)
    }

    fun getVideoItem(): SVGAVideoEntity {
        return videoItem
    }

    fun setCleared(cleared: Boolean) {
        // Invalidates only on an actual change, which avoids redundant redraws; setCurrentFrame
        // follows the same rule.
        if (this.cleared == cleared) {
            return
        }
        this.cleared = cleared
        invalidateSelf()
    }

    fun getCurrentFrame(): Int {
        return currentFrame
    }

    fun setCurrentFrame(frame: Int) {
        if (currentFrame == frame) {
            return
        }
        currentFrame = frame
        invalidateSelf()
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        this.scaleType = scaleType
    }

    /**
     * The canvas is nullable here, and a null canvas paints nothing.
     */
    override fun draw(canvas: Canvas?) {
        if (cleared) {
            return
        }
        canvas?.let {
            drawer.drawFrame(it, currentFrame, scaleType)
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

}
