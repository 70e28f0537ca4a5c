/*
 * Builds and shows styled toasts through the ToastUtils library. createToast gives a centred base
 * with a background, white 16-size text, and no other settings. Callers either show plain text on
 * it or pass a custom view from createToastView that holds a text line and optional icons around
 * it. Info and success-text toasts use the long duration, while error, failure and loading toasts
 * use the short one. Resource-id variants resolve their strings and then hand off to the text or
 * icon variants. A flag persisted in CacheStore records whether a reload toast should be shown.
 */
package app.common.util

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ViewUtils
import com.fensaren.module_common.R
import com.fensaren.project_common.cache.CacheStore

object ToastHelper {

    /**
     * Reads the persisted flag with the application context and returns false when nothing has
     * been saved yet.
     */
    suspend fun readShowReloadToast(): Boolean {
        return CacheStore.getBoolean(Utils.getApp(), "cache_key_is_show_reload_toast", false)
    }

    /**
     * Writes the same key that readShowReloadToast reads, so both must keep the key string
     * identical.
     */
    suspend fun saveShowReloadToast(status: Boolean) {
        CacheStore.putBoolean(Utils.getApp(), "cache_key_is_show_reload_toast", status)
    }


    /**
     * Every showing method in this object starts here, and each call makes a new ToastUtils
     * instance, so settings one caller chains on don't carry into the next toast.
     */
    fun createToast(): ToastUtils {
        val toastUtil = ToastUtils.make()
            .setBgResource(R.drawable.common_toast_bg)
            .setTextColor(Color.WHITE)
            .setTextSize(16)
            .setGravity(Gravity.CENTER, 0, 0)
        return toastUtil
    }

    fun cancelToast() {
        ToastUtils.cancel()
    }

    /**
     * 加载状态
     */
    fun showLoading(@StringRes tipID: Int = 0) {
        // Short toast whose view has the loading drawable on top with its rotation on. A tipID of
        // 0 hides the text line, so only the turning icon shows.
        createToast()
            .setTopIcon(R.drawable.loading)
            .setDurationIsLong(false)
            .show(createToastView(resId = tipID, topRes = R.drawable.loading, showAnim = true))
    }


    /**
     * 创建 toast 视图
     */
    @SuppressLint("ResourceType")
    fun createToastView(
        @StringRes resId: Int = 0,
        @DrawableRes topRes: Int? = null,
        @DrawableRes leftRes: Int? = null,
        @DrawableRes rightRes: Int? = null,
        @DrawableRes bottomRes: Int? = null,
        textStr: String? = null,
        showAnim: Boolean = false
    ): View {
        // A fresh layout is inflated on each call, so every toast gets its own view and its own
        // animation.
        val toastView = ViewUtils.layoutId2View(R.layout.common_toast_view)
        val textView = toastView.findViewById<TextView>(R.id.tv_msg)!!
        // Text shows only if the resource id is positive or textStr is non-empty. When both are
        // given, the resource id wins; with neither, the text line is gone.
        if (resId > 0 || (textStr?.length ?: 0) > 0) {
            textView.visibility = View.VISIBLE
            if (resId > 0) {
                textView.text = StringHelper.getStringResource(resId)
            } else {
                textView.text = textStr
            }
        } else {
            textView.visibility = View.GONE
        }

        // Each edge icon follows the same steps: it is found by id, given the drawable as its
        // background, and made visible only if the drawable resolves. Otherwise its visibility
        // stays as the layout sets it.
        if (topRes != null) {
            val iconView = toastView.findViewById<View>(R.id.utvTopIconView)!!
            val back = ContextCompat.getDrawable(Utils.getApp(), topRes!!)
            if (back != null) {
                ViewCompat.setBackground(iconView, back)
                iconView.visibility = View.VISIBLE
            }
            // Rotation is reset to zero so the turn starts upright. With repeatCount 1 the
            // animation runs twice, making two full turns over 4000 ms before it stops.
            if (showAnim) {
                // 属性动画
                iconView.rotation = 0f
                val animator: ObjectAnimator =
                    // 设置移动方式及数值
                    ObjectAnimator.ofFloat(iconView, "rotation", 0f, 360f)
                // 持续时长
                animator.duration = 2000
                // 设置循环次数
                animator.repeatCount = 1
                // 启动动画
                animator.start()
            }
        }
        // Same steps as the top icon but without animation, and the right and bottom icons below
        // repeat them.
        if (leftRes != null) {
            val iconView = toastView.findViewById<View>(R.id.utvLeftIconView)!!
            val back = ContextCompat.getDrawable(Utils.getApp(), leftRes!!)
            if (back != null) {
                ViewCompat.setBackground(iconView, back)
                iconView.visibility = View.VISIBLE
            }
        }
        if (rightRes != null) {
            val iconView = toastView.findViewById<View>(R.id.utvRightIconView)!!
            val back = ContextCompat.getDrawable(Utils.getApp(), rightRes!!)
            if (back != null) {
                ViewCompat.setBackground(iconView, back)
                iconView.visibility = View.VISIBLE
            }
        }
        if (bottomRes != null) {
            val iconView = toastView.findViewById<View>(R.id.utvBottomIconView)!!
            val back = ContextCompat.getDrawable(Utils.getApp(), bottomRes!!)
            if (back != null) {
                ViewCompat.setBackground(iconView, back)
                iconView.visibility = View.VISIBLE
            }
        }

        return toastView
    }

    /**
     * Plain text on the base style with the long duration; the info resource and formatted
     * variants all route here.
     */
    fun showInfoText(text: String) {
        createToast()
            .setDurationIsLong(true)
            .show(text)
    }

    fun showInfoRes(@StringRes tipID: Int) {
        showInfoText(StringHelper.getStringResource(tipID))
    }

    /**
     * Fills the string resource's placeholder with the single argument through StringResUtils,
     * then shows the result as info.
     */
    fun showInfoFormatted(@StringRes resId: Int, params: String) {
        showInfoText(StringResUtils.getFormattedString(resId, params))
    }

    /**
     * Same as showInfoText but with the short duration; the error resource and formatted variants
     * route here.
     */
    fun showErrorText(text: String) {
        createToast()
            .setDurationIsLong(false)
            .show(text)
    }

    fun showErrorRes(@StringRes tipID: Int) {
        showErrorText(StringHelper.getStringResource(tipID))
    }

    fun showErrorFormatted(@StringRes resId: Int, params: String) {
        showErrorText(StringResUtils.getFormattedString(resId, params))
    }

    /**
     * The failure icon sits above free text in a custom view, shown with the short duration.
     */
    fun showFailureText(text: String) {
        createToast()
            .setTopIcon(R.drawable.ic_common_failure)
            .setDurationIsLong(false)
            .show(createToastView(topRes = R.drawable.ic_common_failure, textStr = text))
    }

    /**
     * Defaults to the generic failure string and goes through showIconError, so it uses the short
     * duration.
     */
    fun showFailureIcon(@StringRes tipID: Int = R.string.common_fail) {
        showIconError(tipID, R.drawable.ic_common_failure)
    }

    /**
     * Same icon and text as showFailureIcon, but with the long duration through showIconInfo.
     */
    fun showFailureInfo(@StringRes tipID: Int = R.string.common_fail) {
        showIconInfo(tipID, R.drawable.ic_common_failure)
    }

    /**
     * Short icon toast whose text comes from a string resource; a tipID of 0 hides the text line.
     */
    fun showIconError(@StringRes tipID: Int, @DrawableRes icon: Int) {
        createToast()
            .setTopIcon(icon)
            .setDurationIsLong(false)
            .show(createToastView(resId = tipID, topRes = icon))
    }

    /**
     * error提示
     */
    fun showNetworkError() {
        // Reuses the short failure icon toast with the network error string.
        showFailureIcon(R.string.common_network_error_tips)
    }

    /**
     * 成功提示
     */
    fun showSuccessText(text: String) {
        // Success icon above free text with the long duration; showSuccessMessage below builds the
        // same view with the short duration.
        createToast()
            .setTopIcon(R.drawable.ic_toast_success)
            .setDurationIsLong(true)
            .show(createToastView(topRes = R.drawable.ic_toast_success, textStr = text))
    }

    /**
     * Goes through showIconError, so the success icon shows with the short duration;
     * showSuccessInfo gives the long one.
     */
    fun showSuccessRes(@StringRes tipID: Int = R.string.common_success) {
        showIconError(tipID, R.drawable.ic_toast_success)
    }

    /**
     * Long-duration counterpart of showIconError, building the same view.
     */
    fun showIconInfo(@StringRes tipID: Int, @DrawableRes icon: Int) {
        createToast()
            .setTopIcon(icon)
            .setDurationIsLong(true)
            .show(createToastView(resId = tipID, topRes = icon))
    }

    fun showSuccessInfo(@StringRes tipID: Int) {
        showIconInfo(tipID, R.drawable.ic_toast_success)
    }

    fun showSuccessMessage(text: String) {
        createToast()
            .setTopIcon(R.drawable.ic_toast_success)
            .setDurationIsLong(false)
            .show(createToastView(topRes = R.drawable.ic_toast_success, textStr = text))
    }

    /** The toasts above under the names other callers use. */
    val instance: ToastHelper
        get() = this

    /**
     * From here down each name only forwards to a method above. The no-argument failure names show
     * the generic failure string with its icon.
     */
    fun showFailure(@StringRes tipID: Int = R.string.common_fail) = showFailureIcon(tipID)

    fun showSuccess(@StringRes tipID: Int = R.string.common_success) = showSuccessRes(tipID)

    fun showError(@StringRes tipID: Int) = showErrorRes(tipID)

    /**
     * Unlike showError(tipID), which shows plain text, this no-argument overload shows the failure
     * icon toast.
     */
    fun showError() = showFailureIcon()

    fun showDefaultFailure() = showFailureIcon()

    fun showDefaultError() = showFailureIcon()

    fun showErrorMessage() = showFailureIcon()

    fun showFail() = showFailureIcon()

    fun showNotFound() = showFailureIcon()

    fun showRequestFailure() = showFailureIcon()

    fun showDefaultSuccess() = showSuccessRes()

    fun showSuccessToast() = showSuccessRes()

    /**
     * Like showDefaultInfo, this shows the success icon and the generic success string, not a
     * plain info text toast.
     */
    fun showInfoDefault() = showSuccessRes()

    fun showDefaultInfo() = showSuccessRes()

    fun showInfo(@StringRes tipID: Int) = showInfoRes(tipID)

    fun show(@StringRes tipID: Int) = showInfoRes(tipID)

    fun showToast(@StringRes tipID: Int) = showInfoRes(tipID)

    /**
     * Warnings share the short plain-text error style.
     */
    fun showWarning(@StringRes tipID: Int) = showErrorRes(tipID)

    fun showLoadingRes(@StringRes tipID: Int) = showLoading(tipID)

    /**
     * This and the five names below all call ToastUtils.cancel. A loading toast has no handle of
     * its own, so hiding it goes through the same cancel as any other toast.
     */
    fun dismiss() = cancelToast()

    fun dismissToast() = cancelToast()

    fun dismissLoading() = cancelToast()

    fun hideLoading() = cancelToast()

    fun clearToast() = cancelToast()

    fun cancel() = cancelToast()
}
