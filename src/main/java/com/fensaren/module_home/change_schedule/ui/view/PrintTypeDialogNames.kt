package com.fensaren.module_home.change_schedule.ui.view

import app.common.util.StringResUtils
import app.log.LogUtils

/** A string resource of the app (StringResUtils.getStringResource). */
fun StringResUtils.Companion.getString(id: Int): String = getStringResource(id)

/** The app's own frames (com.fensaren.*) of the current call, at most 10. */
fun LogUtils.Companion.getStackTrace(): String = buildCallStack()
