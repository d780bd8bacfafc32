/*
 * Holds per-key overrides for an animation in seven maps keyed by String: hidden flags, bitmaps,
 * texts, text paints, prepared text layouts, and two kinds of drawing callback, one given a canvas
 * and an Int, the other a canvas and three Ints. Callers fill the maps through the getters, and
 * nothing in this class reads them. The text-dirty flag is the only state changed through a
 * method.
 */
package com.opensource.svgaplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.StaticLayout
import android.text.TextPaint

class SVGADynamicEntity {

    /**
     * isTextDirty starts false and changes only through setTextDirty(Boolean).
     */
    private var isTextDirty: Boolean = false
    /**
     * Declared var, but no method here reassigns them, so a map fetched once stays this object's
     * map.
     */
    private var dynamicHidden = hashMapOf<String, Boolean>()
    private var dynamicImage = hashMapOf<String, Bitmap>()
    private var dynamicText = hashMapOf<String, String>()
    private var dynamicTextPaint = hashMapOf<String, TextPaint>()
    private var dynamicLayoutText = hashMapOf<String, StaticLayout>()
    private var dynamicDrawer = hashMapOf<String, (Canvas, Int) -> Boolean>()
    private var dynamicDrawerSized = hashMapOf<String, (Canvas, Int, Int, Int) -> Boolean>()

    /**
     * The getters return the live maps, not copies, so callers change this object's state
     * directly.
     */
    fun getDynamicHidden(): HashMap<String, Boolean> = dynamicHidden

    fun getDynamicImage(): HashMap<String, Bitmap> = dynamicImage

    fun getDynamicText(): HashMap<String, String> = dynamicText

    fun getDynamicTextPaint(): HashMap<String, TextPaint> = dynamicTextPaint

    fun getDynamicLayoutText(): HashMap<String, StaticLayout> = dynamicLayoutText

    fun getDynamicDrawer(): HashMap<String, (Canvas, Int) -> Boolean> = dynamicDrawer

    fun getDynamicDrawerSized(): HashMap<String, (Canvas, Int, Int, Int) -> Boolean> = dynamicDrawerSized

    fun setTextDirty(isTextDirty: Boolean) {
        this.isTextDirty = isTextDirty
    }

    fun isTextDirty(): Boolean = isTextDirty

}
