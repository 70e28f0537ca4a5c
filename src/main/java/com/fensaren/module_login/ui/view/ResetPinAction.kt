/*
 * A module-internal callback that opens the attendance list through the home router.
 */
package com.fensaren.module_login.ui.view

import app.router.home.RouterHome

internal val ResetPinAction: () -> Unit = { RouterHome.openAttendanceList() }
