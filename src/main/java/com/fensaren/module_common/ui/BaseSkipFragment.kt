/*
 * Hosts Compose content inside a white FrameLayout. onCreateView builds a ComposeView that renders
 * this fragment's Content(), calls onViewReady and collectEvents, then attaches the ComposeView
 * and returns the layout as the fragment's view.
 */
package com.fensaren.module_common.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import com.fensaren.module_common.ui.base.BaseFragment

abstract class BaseSkipFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootLayout = FrameLayout(requireContext()).apply {
            setBackgroundColor(Color.WHITE) // Set background color of the root layout
        }
        val composeView = ComposeView(requireContext()).apply {
            setContent {
                // The label makes the call resolve to the fragment's Content rather than to a
                // member of the ComposeView receiver.
                this@BaseSkipFragment.Content()
            }
        }

        onViewReady()

        collectEvents()

        rootLayout.addView(composeView)

        return rootLayout
    }

}
