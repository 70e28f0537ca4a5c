package com.fensaren.module_order.common_order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

/**
 * A fragment whose whole view is one Compose screen ([SetContent]). [onViewReady] runs once the view
 * is made, [collectEvents] once it is attached (collectors started there end with the view).
 */
abstract class BaseRawComposeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireActivity()).apply {
            setContent { SetContent() }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
        collectEvents()
    }

    @Composable
    abstract fun SetContent()

    protected open fun onViewReady() {}

    open fun collectEvents() {}
}
