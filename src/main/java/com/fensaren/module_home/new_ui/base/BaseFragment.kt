package com.fensaren.module_home.new_ui.base

import androidx.compose.runtime.Composable

/**
 * Base of the home fragment (Hilt_HomeFragment extends it) over module_common's BaseFragment:
 * the page content is [SetContent]; [initData] runs once when the fragment is created (the view
 * models are injected by then); [collectEvent] runs each time the fragment's view is created.
 */
abstract class BaseFragment : com.fensaren.module_common.ui.base.BaseFragment() {

    @Composable
    abstract fun SetContent()

    @Composable
    override fun Content() {
        SetContent()
    }

    override fun onInitialize() {
        super.onInitialize()
        initData()
    }

    override fun collectEvents() {
        super.collectEvents()
        collectEvent()
    }

    open fun initData() {}

    open fun collectEvent() {}
}
