/*
 * Builds an ImageView that stretches the customer tags background to fill its parent, as a factory
 * from a Context.
 */
package com.fensaren.module_crm.invoice.ui

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.fensaren.module_crm.R

private object CustomerTagsImageFactory : (Context) -> ImageView {
    override fun invoke(context: Context): ImageView {
        return ImageView(context).apply {
            // These layout params are FrameLayout ones, which fit a FrameLayout parent.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // FIT_XY scales width and height independently, so the drawable's aspect ratio is not
            // kept.
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.customer_tags_bg)
        }
    }
}
