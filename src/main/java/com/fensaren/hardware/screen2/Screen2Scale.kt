package com.fensaren.hardware.screen2

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.DisplayMetrics
import android.view.Display
import com.blankj.utilcode.util.Utils

/**
 * Scaling for the customer (second) screen. Its layouts are designed for a 1280 x 800 dp screen,
 * the same width the main screen is laid out for; every design size is multiplied by the ratio of
 * the real display to that, so the layout fills the display whatever its size and density.
 * The ratio is measured from the first presentation display on first use; a presentation shown on
 * another display calls update with it. With no second display the ratio is 1.
 */
object Screen2Scale {
    const val DESIGN_WIDTH_DP = 1280f
    const val DESIGN_HEIGHT_DP = 800f

    @Volatile
    private var cached: Float? = null

    fun ratio(): Float = cached ?: measure(presentationDisplay()).also { cached = it }

    fun update(display: Display?) {
        cached = measure(display)
    }

    private fun presentationDisplay(): Display? {
        val displayManager = Utils.getApp().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        return displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).firstOrNull()
    }

    private fun measure(display: Display?): Float {
        if (display == null) return 1f
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        display.getRealMetrics(metrics)
        if (metrics.density <= 0f || metrics.widthPixels <= 0 || metrics.heightPixels <= 0) return 1f
        val widthDp = metrics.widthPixels / metrics.density
        val heightDp = metrics.heightPixels / metrics.density
        return minOf(widthDp / DESIGN_WIDTH_DP, heightDp / DESIGN_HEIGHT_DP)
    }
}

/** A design size of the customer screen scaled to the real display, e.g. getScaleValue(8).dp. */
fun getScaleValue(baseValue: Int): Float = baseValue * Screen2Scale.ratio()

fun getScaleValue(baseValue: Float): Float = baseValue * Screen2Scale.ratio()

// Same scaling as extensions (8.getScaleValue(), 8.scaleValue); the JVM names keep them apart
// from getScaleValue(Int).
@JvmName("scaleIntValue")
fun Int.getScaleValue(): Float = getScaleValue(this)

val Int.scaleValue: Float
    @JvmName("intScaleValue")
    get() = getScaleValue(this)
