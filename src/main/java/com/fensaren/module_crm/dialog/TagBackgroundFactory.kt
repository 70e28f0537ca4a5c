/*
 * Builds the tag section's background as a classic Android ImageView, for use where a view factory
 * that takes a Context is expected.
 */
package com.fensaren.module_crm.dialog

import android.content.Context
import android.widget.ImageView
import com.fensaren.module_crm.R

val TagBackgroundFactory: (Context) -> ImageView = { context ->
    ImageView(context).apply {
        layoutParams =
            android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            )
        // FIT_XY stretches the drawable to fill both dimensions and ignores its aspect ratio.
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(R.drawable.customer_tags_bg)
    }
}
