package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.orderpin.main.MainViewModel

/** Removes every customer-display presentation (the CDS list is empty): dismissed and forgotten. */
fun BaseActivity.clearPresentations() {
    dismissPresentations()
    presentations.clear()
}

/** The customer displays the main screen shows (MainViewModel.cdsList), as the reload collector names them. */
fun MainViewModel.orderItems() = cdsList
