package app.login.util

import app.common.util.ToastHelper

/** The generic failure toast, under the name LoginUtils uses. */
internal fun ToastHelper.showError() = showFailureIcon()
