package app.ui.filter

import androidx.compose.runtime.Composable
import com.fensaren.module_common.model.LabelValueBean

/**
 * FilterOptionsDialog under the names some callers use: enabled / isVisible (visible),
 * isSelected (checkIfSelect) and onSelected / onConfirm (onSelect, a tap on an option).
 */
@Composable
fun FilterOptionsDialog(
    visible: Boolean? = null,
    enabled: Boolean? = null,
    isVisible: Boolean? = null,
    options: List<LabelValueBean>,
    checkIfSelect: ((key: String, index: Int) -> Boolean)? = null,
    isSelected: ((key: String, index: Int) -> Boolean)? = null,
    onDismiss: () -> Unit,
    onSelect: ((key: String, index: Int) -> Unit)? = null,
    onSelected: ((key: String, index: Int) -> Unit)? = null,
    onConfirm: ((key: String, index: Int) -> Unit)? = null,
) {
    val check = checkIfSelect ?: isSelected ?: { _, _ -> false }
    val select = onSelect ?: onSelected ?: onConfirm ?: { _, _ -> }
    FilterOptionsDialog(
        visible = visible ?: enabled ?: isVisible ?: false,
        options = options,
        checkIfSelect = check,
        onDismiss = onDismiss,
        onSelect = select,
    )
}
