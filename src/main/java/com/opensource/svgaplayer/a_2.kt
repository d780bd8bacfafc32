package com.opensource.svgaplayer

interface a_2 {
    fun a()
    fun a(frame: Int, percentage: Double)
    fun b()
}
