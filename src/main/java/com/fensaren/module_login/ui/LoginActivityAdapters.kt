package com.fensaren.module_login.ui

import app.common.util.ToastHelper

/** The generic failure toast, for an event the login page does not know. */
internal fun ToastHelper.showUnknownError() = showFailureIcon()
