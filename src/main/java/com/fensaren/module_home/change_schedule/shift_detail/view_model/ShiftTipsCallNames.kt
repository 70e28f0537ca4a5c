package com.fensaren.module_home.change_schedule.shift_detail.view_model

import app.common.util.ToastHelper

/*
 * The helper calls of the tips list under the names it uses.
 */

fun ToastHelper.showSuccess() = showSuccessRes()

fun ToastHelper.showFailure() = showFailureIcon()
