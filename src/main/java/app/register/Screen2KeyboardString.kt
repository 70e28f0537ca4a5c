/*
 * Turns Screen2Keyboard key presses into edits of a string it never stores. Each press builds a
 * new string from the caller's value and returns it through onChange, so the caller must keep it
 * and pass it back in.
 */
package app.register

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

import com.fensaren.module_common.ui.screen2.components.KeyboardLayout

// ==================== KeyboardString 组件 ====================

/**
 * 自定义键盘（字符串版本）
 *
 * @param layout 键盘布局方向
 * @param value 输入的值
 * @param onChange 值变化回调
 * @param maxLength 最大长度，-1 表示不限制
 * @param onDoneClick 完成按钮点击回调
 */
@Composable
fun Screen2KeyboardString(
    modifier: Modifier = Modifier,
    layout: KeyboardLayout = KeyboardLayout.VERTICAL,
    value: String,
    onChange: (String) -> Unit,
    maxLength: Int = -1,
    onDoneClick: () -> Unit
) {
    // 初始化时验证长度
    LaunchedEffect(Unit) {
        // Runs only once, on first composition, so later changes to value or maxLength are not
        // trimmed again. With maxLength 4 and value "123456" it sends "1234".
        if (maxLength > 0 && value.length > maxLength) {
            onChange(value.take(maxLength))
        }
    }

    Screen2Keyboard(
        modifier = modifier,
        layout = layout,
        onKeyClick = { keyId, num ->
            when (keyId) {
                103 -> {
                    // 删除一个字符
                    if (value.length > 1) {
                        // Lengths 1 and 0 both lead to "", so a delete on an empty value still
                        // calls onChange with an empty string.
                        onChange(value.substring(0, value.length - 1))
                    } else {
                        onChange("")
                    }
                }

                105 -> {
                    onDoneClick()
                }

                104 -> {
                    // 不处理
                }

                else -> {
                    if (num != null) {
                        // 追加按键字符
                        if (maxLength > 0) {
                            // A maxLength of 0 or below means no limit. With maxLength 4 and value
                            // "1234", a fifth key is dropped and onChange is not called.
                            if (value.length < maxLength) {
                                onChange(value + num)
                            }
                        } else {
                            onChange(value + num)
                        }
                    }
                }
            }
        }
    )
}
