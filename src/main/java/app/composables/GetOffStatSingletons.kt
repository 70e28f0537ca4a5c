/*
 * Decorates a text field by right-aligning it inside a full-width 18dp row and stacking a
 * transparent, full-size layer with an empty click handler on top, so taps reach that layer rather
 * than the field.
 */
package app.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication

object GetOffStatSingletons {

    /**
     * 输入框装饰：内容靠右对齐，并在其上覆盖一层拦截点击的透明层。
     */
    val composable: @Composable (@Composable () -> Unit) -> Unit = { innerTextField ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            innerTextField()
            // Declared after innerTextField so Box draws it above the field and it gets pointer
            // input first; moving it before the field would leave the field exposed to taps.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickableNoIndication {
                        //进行阻塞点击事件
                    }
            )
        }
    }
}
