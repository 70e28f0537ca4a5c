/*
 * Rescales the display density so that every screen is laid out as if it were 1280 dp wide. It
 * also keeps a process-wide flag for wide-aspect screens, which checkLargeScreen computes or
 * setLargeScreen sets directly.
 */
package app.common.util

import android.content.Context
import android.content.res.Resources

class ScreenAdapter {

    companion object {
        /**
         * Starts false and only changes through setLargeScreen.
         */
        private var largeScreen = false

        fun isLargeScreen(): Boolean {
            return largeScreen
        }

        fun adjustDensity(context: Context) {
            val resources = context.resources
            applyDensity(resources)
        }

        fun applyDensity(resources: Resources) {
            val targetWidth = 1280
            val displayMetrics = resources.displayMetrics
            // 根据屏幕宽度和目标宽度计算出新的密度
            val widthDp = displayMetrics.widthPixels
            // 计算密度
            val newDensity: Float = (widthDp.toFloat()) / (targetWidth)
            // For a 1920 px wide display, density becomes 1.5, densityDpi becomes 240 and
            // screenWidthDp becomes 1280.
            displayMetrics.density = newDensity
            displayMetrics.scaledDensity = newDensity
            // 适配xhdpi,xxhpi,xxxdpi
            val densityDp = (160 * newDensity).toInt()
            displayMetrics.densityDpi = densityDp
            // Recomputed from the new density so the dp sizes agree with it.
            resources.configuration.screenHeightDp =
                (resources.displayMetrics.heightPixels / resources.displayMetrics.density).toInt()
            resources.configuration.screenWidthDp =
                (resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
        }

        fun setLargeScreen(largeScreen: Boolean) {
            this.largeScreen = largeScreen
        }

        fun checkLargeScreen(context: Context) {
            val displayMetrics = context.resources.displayMetrics
            val screenHeight = displayMetrics.heightPixels
            val screenWidth = displayMetrics.widthPixels

            // 通常认为屏幕宽高比大于1.6的是大屏幕
            if (screenHeight / screenWidth.toFloat() > 1.6f || screenWidth / screenHeight.toFloat() > 1.6f) {
                setLargeScreenFlag(true)
            } else {
                setLargeScreenFlag(false)
            }
        }

        private fun setLargeScreenFlag(isLarge: Boolean) {
            ScreenAdapter.setLargeScreen(isLarge)
        }
    }

}
