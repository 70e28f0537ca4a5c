/*
 * Builds an ImageView that fills its parent and shows the customer_tags_bg drawable. FIT_XY
 * stretches the image to the view's bounds without keeping its aspect ratio.
 */
package com.fensaren.module_crm.address

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.fensaren.module_crm.R

private object ImageViewFactory: (Context) -> ImageView {
    override fun invoke(context: Context): ImageView {
        return ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.customer_tags_bg)
        }
    }
}
