package com.fensaren.orderpin.main.store_manage.base

/**
 * Base of the store-settings pages (web back office, payment terminal, language): a page loads
 * when it is first shown, not when it is created. On the fragment's first resume [initData] and
 * then [lazyInit] run, once.
 */
abstract class BaseFragment : com.fensaren.module_common.ui.BaseFragment() {

    /** Loads the page's data; runs once, on the first resume. */
    open fun initData() {}

    /** Starts the page's work; runs once, on the first resume, after [initData]. */
    open fun lazyInit() {}

    override fun collectEvents() {
        initData()
        lazyInit()
    }
}
