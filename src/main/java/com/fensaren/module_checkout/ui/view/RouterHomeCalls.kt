package com.fensaren.module_checkout.ui.view

import app.common.ui.ToastManager
import app.router.home.RouterHome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Switches the main screen to its home page (the page-change event of the main activity). */
fun RouterHome.openHome() {
    CoroutineScope(Dispatchers.Main).launch { ToastManager.sendChangePageEvent("new_home") }
}
