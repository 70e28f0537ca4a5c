package com.fensaren.module_checkout.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import androidx.compose.ui.platform.ComposeView

/**
 * The scan pages' view (what view binding would generate for activity_scan): the camera preview
 * filling the screen with the Compose overlay (frame, hints, buttons) on top.
 */
class ActivityScanBinding private constructor(
    val root: FrameLayout,
    val previewView: PreviewView,
    val composeView: ComposeView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityScanBinding {
            val context = inflater.context
            val root = FrameLayout(context)
            val preview = PreviewView(context)
            val compose = ComposeView(context)
            val match = ViewGroup.LayoutParams.MATCH_PARENT
            root.addView(preview, FrameLayout.LayoutParams(match, match))
            root.addView(compose, FrameLayout.LayoutParams(match, match))
            return ActivityScanBinding(root, preview, compose)
        }
    }
}
