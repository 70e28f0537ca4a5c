/*
 * Carries everything a confirm dialog shows and does: title, two description lines, button type
 * and arrangement, button texts and countdowns, dialog window properties, a close-button flag,
 * three callbacks and optional custom content. The secondary constructor takes alias names, all
 * nullable, and folds them into the primary fields. For each pair, the first non-null name wins,
 * e.g. content = "A" with description = "B" gives desc "A". description and secondaryDescription
 * read desc and desc2 back under those names. CommonToastState.showConfirmDialog stores a copy of
 * an instance with its callbacks wrapped.
 */
package app.common.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.ui.screen2.components.Screen2TinyType
import app.common.util.StringResUtils

/**
 * The title and button-text defaults call StringResUtils each time an instance is built without
 * them, so they reflect the resources at that moment. Every callback defaults to an empty lambda,
 * so callers can invoke them without null checks.
 */
data class ConfirmDialogParams(
    /**
     * 标题
     */
    val title: String = StringResUtils.getStringResource(R.string.settlement_confirm_dialog_title),
    /**
     * 描述
     */
    val desc: String = "",
    /**
     * 描述1
     */
    val desc2: String = "",
    /**
     * 按钮类型
     */
    val type: Screen2TinyType? = null,
    /**
     * 按钮样式
     */
    val buttonArrangement: Screen2TinyButtonArrangement = Screen2TinyButtonArrangement.Single,
    /**
     * 确认按钮文字
     */
    val confirmButtonText: String = StringResUtils.getStringResource(R.string.common_yes),
    /**
     * 取消按钮文字
     */
    val cancelButtonText: String = StringResUtils.getStringResource(R.string.common_no),
    /**
     * 确认按钮倒计时
     */
    val confirmButtonCountdown: Int? = null,
    /**
     * 取消按钮倒计时
     */
    val cancelButtonCountdown: Int? = null,
    /**
     * 弹窗的属性
     */
    val properties: DialogProperties = DialogProperties(),
    /**
     * 是否展示关闭按钮
     */
    val showClose: Boolean = true,
    /**
     * 点击确认按钮
     */
    val onConfirm: () -> Unit = {},
    /**
     * 点击取消按钮
     */
    val onCancel: () -> Unit = {},
    /**
     * 弹窗关闭请求的回调
     */
    val onDismissRequest: () -> Unit = {},
    /**
     * 自定内容View
     */
    val contentView: (@Composable () -> Unit)? = null
) {
    /**
     * The same parameters under the names some callers use: content / description (desc),
     * subContent / secondaryDescription (desc2), arrangement (buttonArrangement), cancelable (back
     * and outside tap close it), onConfirmClick / onCancelClick / onDismiss (the actions).
     */
    constructor(
        title: String = StringResUtils.getStringResource(R.string.settlement_confirm_dialog_title),
        content: String? = null,
        description: String? = null,
        subContent: String? = null,
        secondaryDescription: String? = null,
        type: Screen2TinyType? = null,
        arrangement: Screen2TinyButtonArrangement? = null,
        buttonArrangement: Screen2TinyButtonArrangement? = null,
        confirmButtonText: String = StringResUtils.getStringResource(R.string.common_yes),
        cancelButtonText: String = StringResUtils.getStringResource(R.string.common_no),
        confirmButtonCountdown: Int? = null,
        cancelButtonCountdown: Int? = null,
        properties: DialogProperties? = null,
        cancelable: Boolean? = null,
        showClose: Boolean = true,
        onConfirm: (() -> Unit)? = null,
        onConfirmClick: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onCancelClick: (() -> Unit)? = null,
        onDismissRequest: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null,
        contentView: (@Composable () -> Unit)? = null,
    ) : this(
        title = title,
        desc = content ?: description ?: "",
        desc2 = subContent ?: secondaryDescription ?: "",
        type = type,
        buttonArrangement = arrangement ?: buttonArrangement ?: Screen2TinyButtonArrangement.Single,
        confirmButtonText = confirmButtonText,
        cancelButtonText = cancelButtonText,
        confirmButtonCountdown = confirmButtonCountdown,
        cancelButtonCountdown = cancelButtonCountdown,
        properties = properties ?: if (cancelable != null) {
            // An explicit properties argument is checked first and wins. Otherwise cancelable sets
            // back-press and outside-tap dismissal together, e.g. cancelable = false gives
            // DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false).
            DialogProperties(dismissOnBackPress = cancelable, dismissOnClickOutside = cancelable)
        } else {
            // With neither properties nor cancelable given, this matches the primary constructor's
            // default.
            DialogProperties()
        },
        showClose = showClose,
        onConfirm = onConfirm ?: onConfirmClick ?: {},
        onCancel = onCancel ?: onCancelClick ?: {},
        onDismissRequest = onDismissRequest ?: onDismiss ?: {},
        contentView = contentView,
    )

    /** The message (desc), as the customer-screen dialog reads it. */
    val description: String
        get() = desc

    /** The line under the message (desc2), as the customer-screen dialog reads it. */
    val secondaryDescription: String
        get() = desc2

    // Replaces the generated toString with one labelled Screen2CommonConfirmParams that lists
    // every primary field in order. The callbacks and contentView print as the lambdas' own string
    // form.
    override fun toString(): String {
        return "Screen2CommonConfirmParams(title=$title, desc=$desc, desc2=$desc2, " +
                "type=$type, buttonArrangement=$buttonArrangement, confirmButtonText=$confirmButtonText, " +
                "cancelButtonText=$cancelButtonText, confirmButtonCountdown=$confirmButtonCountdown, " +
                "cancelButtonCountdown=$cancelButtonCountdown, properties=$properties, showClose=$showClose, " +
                "onConfirm=$onConfirm, onCancel=$onCancel, onDismissRequest=$onDismissRequest, contentView=$contentView)"
    }
}
