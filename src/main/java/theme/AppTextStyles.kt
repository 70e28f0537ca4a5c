package theme

import androidx.compose.ui.text.TextStyle

/**
 * Text styles under the names some dialogs use; same sizes as AppTypography.
 * Screens read a style either as a property or by calling it; where both forms are used, both
 * give the same style. Values come from TypeScale.
 */
object AppTextStyles {
    // 20sp semi-bold: titles
    fun title(): TextStyle = TypeScale.Title
    fun titleStyle(): TextStyle = TypeScale.Title

    // 16sp: body text and inputs
    val body: TextStyle = TypeScale.Body
    fun body(): TextStyle = TypeScale.Body
    fun bodyText(): TextStyle = TypeScale.Body
    fun hintStyle(): TextStyle = TypeScale.Body
    fun inputStyle(): TextStyle = TypeScale.Body

    // 14sp medium: labels, headers, tabs
    fun labelStyle(): TextStyle = TypeScale.Label

    // 12sp medium: tags, badges, status
    fun statusText(): TextStyle = TypeScale.LabelSmall
    fun tagStyle(): TextStyle = TypeScale.LabelSmall
}
