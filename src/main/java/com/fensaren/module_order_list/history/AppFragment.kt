package com.fensaren.module_order_list.history

import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.base.BaseFragment

/**
 * Base of the order history fragments: the page content is [SetContent]; [collectGlobalEvent]
 * runs once when the fragment is created (its collectors live as long as the fragment), and
 * [collectEvent] runs each time the view is created (its collectors live as long as the view).
 */
abstract class AppFragment : BaseFragment() {

    @Composable
    abstract fun SetContent()

    @Composable
    override fun Content() {
        SetContent()
    }

    override fun onInitialize() {
        super.onInitialize()
        collectGlobalEvent()
    }

    override fun collectEvents() {
        super.collectEvents()
        collectEvent()
    }

    open fun collectGlobalEvent() {}

    open fun collectEvent() {}
}
