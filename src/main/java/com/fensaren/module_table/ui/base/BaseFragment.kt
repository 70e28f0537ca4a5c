package com.fensaren.module_table.ui.base

import androidx.compose.runtime.Composable

/**
 * Base of the table page fragment (Hilt_TableFragment): the page content is [SetContent] and
 * [collectEvent] starts its collectors each time the view is created (they live as long as the
 * view), over the common compose fragment.
 */
abstract class BaseFragment : com.fensaren.module_common.ui.base.BaseFragment() {

    @Composable
    abstract fun SetContent()

    @Composable
    override fun Content() {
        SetContent()
    }

    override fun collectEvents() {
        super.collectEvents()
        collectEvent()
    }

    open fun collectEvent() {}
}
