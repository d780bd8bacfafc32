/*
 * Holds a private integer that starts at zero, read through a static accessor.
 */
package com.opensource.svgaplayer

object e {
    private var a: Int = 0

    @JvmStatic
    fun a(): Int {
        return a
    }
}
