package com.fensaren.hardware.screen2

import android.app.Presentation
import android.content.Context
import android.hardware.display.DisplayManager
import android.view.WindowManager
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * The customer screen's text size setting ("small", "normal" or "large"), given when a
 * presentation is put on a display. The callers name it textSize or cartTextDisplaySize.
 */
class DisplaySetting(
    textSize: String? = null,
    cartTextDisplaySize: String? = null,
) {
    val textSize: String? = textSize ?: cartTextDisplaySize

    /** How much the customer screen's text is scaled for this setting. */
    val fontScale: Float
        get() = when (textSize) {
            "small" -> 0.85f
            "large" -> 1.15f
            else -> 1f
        }

    companion object {
        /** The setting of the presentation put on a display last; null until one is. */
        @Volatile
        var current: DisplaySetting? = null
    }
}

/**
 * A customer-screen font size for the current display setting: the design size times the setting's
 * scale (1 for "normal" or no setting). getScaleValue then fits it to the display.
 */
fun getScaleFontSize(baseValue: Int): Float = baseValue * (DisplaySetting.current?.fontScale ?: 1f)

/**
 * Holds one Presentation (the app's window on a secondary display, e.g. a customer display):
 * addPresentation makes it for a display, show / dismiss put it on and take it off that display.
 */
class HelpHandPresentation {
    var presentation: Presentation? = null
        private set
    var displayId: Int = -1
        private set
    var displaySetting: DisplaySetting? = null
        private set

    /** Makes the presentation on the display with displayId; nothing when there is no such display. */
    fun addPresentation(context: Context, displayId: Int, displaySetting: DisplaySetting?) {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val display = displayManager.getDisplay(displayId) ?: return
        this.displayId = displayId
        this.displaySetting = displaySetting
        DisplaySetting.current = displaySetting
        Screen2Scale.update(display)
        presentation = Presentation(context, display)
        // Compose content in the presentation's window runs on the activity's lifecycle, view
        // models and saved state (a plain Dialog window has none of its own).
        (context as? androidx.activity.ComponentActivity)?.let { activity ->
            presentation?.window?.decorView?.let { root ->
                root.setViewTreeLifecycleOwner(activity)
                root.setViewTreeViewModelStoreOwner(activity)
                root.setViewTreeSavedStateRegistryOwner(activity)
            }
        }
    }

    fun show() {
        try {
            presentation?.show()
        } catch (e: WindowManager.InvalidDisplayException) {
            // The display went away between adding and showing; nothing is shown.
            presentation = null
        }
    }

    fun dismiss() {
        presentation?.dismiss()
    }
}
