package app.common.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.ui.screen2.components.Screen2TinyType
import app.common.util.StringResUtils

/**
 * Default title and button texts are resolved once, when an instance is built, so they follow the
 * locale at that moment. copy() keeps the already-resolved strings.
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
    // The label printed here differs from the class name. Callbacks and contentView print only as
    // their default object strings.
    override fun toString(): String {
        return "Screen2CommonConfirmParams(title=$title, desc=$desc, desc2=$desc2, " +
                "type=$type, buttonArrangement=$buttonArrangement, confirmButtonText=$confirmButtonText, " +
                "cancelButtonText=$cancelButtonText, confirmButtonCountdown=$confirmButtonCountdown, " +
                "cancelButtonCountdown=$cancelButtonCountdown, properties=$properties, showClose=$showClose, " +
                "onConfirm=$onConfirm, onCancel=$onCancel, onDismissRequest=$onDismissRequest, contentView=$contentView)"
    }
}
