/*
 * Callbacks for playback: finish, per-frame progress with percentage, pause.
 */
package com.opensource.svgaplayer

interface SVGACallback {
    fun onFinished()
    fun onStep(frame: Int, percentage: Double)
    fun onPause()
}
