package util

import androidx.annotation.StringRes
import app.common.util.ToastHelper

/** Short messages to the user. */
object ToastUtils {
    fun showToast(@StringRes resId: Int) = ToastHelper.showInfoRes(resId)
}
