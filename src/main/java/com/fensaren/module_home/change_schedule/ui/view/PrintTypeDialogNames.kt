package com.fensaren.module_home.change_schedule.ui.view

import app.log.LogUtils

/** The app's own frames (com.fensaren.*) of the current call, at most 10. */
fun LogUtils.Companion.getStackTrace(): String = buildCallStack()
