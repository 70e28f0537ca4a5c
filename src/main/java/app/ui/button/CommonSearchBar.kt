/*
 * A search bar composable that takes focus as soon as it enters composition, scrolls itself into
 * view once focused, and hides the soft keyboard when focus leaves. Typed text goes straight into
 * the caller's searchKeyword state, and onSearch runs after every edit, after the keyboard's
 * search action and after the clear button, so the caller always reads the updated keyword. The
 * hint shows only while the keyword is empty, and the clear icon shows only while it is not.
 */
package app.ui.button

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//公共搜索栏
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun CommonSearchBar(
    hint: String,
    width: Dp,
    searchKeyword: MutableState<String>,
    onSearch: () -> Unit
) {
    //键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered, so the LaunchedEffect key below stays stable and the focus request runs once per
    // entry into composition, not on every recomposition.
    val focus = remember { FocusRequester() }
    // 获焦后请求把本视图滚动到可视区域
    val bringInto = remember { BringIntoViewRequester() }
    val view = LocalView.current
    // Effects run after the composition is applied, so the focusRequester modifier is already
    // attached when this request runs.
    LaunchedEffect(focus) { focus.requestFocus() }

    // The Row has no focus target of its own, so the focus modifiers in this chain act on the text
    // field inside it.
    Row(modifier = Modifier
        .width(width)
        .height(40.dp)
        .clip(AppShapes.searchBarShape())
        .background(Color.White)
        .bringIntoViewRequester(bringInto)
        .padding(
            start = 16.dp,
            end = 4.dp
        )
        .onFocusChanged {
            //当监听到失去焦点时，强制隐藏输入法键盘面板
            if (!it.isFocused) {
                // Runs on every focus change whose state is not focused, including clearFocus from
                // the search action and from the clear button, so the keyboard is hidden there
                // too.
                KeyboardUtils.hideSoftInput(view)
            }
        }
        .onFocusEvent {
            // Only the gain of focus triggers the scroll; losing focus does nothing here.
            if (it.isFocused) {
                coroutineScope.launch {
                    // The scroll waits 250 ms after focus and is not immediate, so it uses the
                    // layout as it stands at that point.
                    delay(250)
                    // Uses the requester attached to the whole Row, so the icons scroll into view
                    // along with the text.
                    bringInto.bringIntoView()  // 把当前输入框滚进可视区
                }
            }
        }
        .focusRequester(focus),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_search_32),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )

        // Weight 1f lets the field take the width left over after the 32 dp icon, the optional 24
        // dp clear icon and the 8 dp gaps.
        BasicTextField(
            modifier = Modifier.weight(1f),
            value = searchKeyword.value,//输入的字符
            onValueChange = {
                searchKeyword.value = it
                onSearch()
            },
            textStyle = AppTypography.body()
                .copy(color = AppColors.textColor()),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                autoCorrect = true,
                keyboardType = KeyboardType.Text,  //文本类型
                imeAction = ImeAction.Search  //右下角的键盘按钮为搜索
            ),
            keyboardActions = KeyboardActions(  //对应的键盘监听事件
                onSearch = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    onSearch()
                }
            ),
            singleLine = true,
            maxLines = 1,
            cursorBrush = SolidColor(AppColors.cursorColor()),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    // The hint is drawn under the inner field in the same top-start Box and
                    // disappears with the first typed character.
                    if (searchKeyword.value.isEmpty()) {
                        Text(
                            text = hint,
                            style = AppTypography
                                .body()
                                .copy(color = AppColors.hintColor()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    // The inner field must be called in every case, or no text or cursor is drawn.
                    innerTextField()
                }
            }
        )

        // With an empty keyword the clear icon is not composed at all, so it takes no space in the
        // Row.
        if (searchKeyword.value.isNotEmpty()) {
            Image(
                painter = painterResource(id = R.drawable.ic_clear_black_24),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {  //清空关键字并隐藏键盘
                        // The keyword is cleared first, so the onSearch call below sees an empty
                        // string.
                        searchKeyword.value =
                            ""
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        // Runs even though the text was not edited by typing, because
                        // onValueChange is not called for this change.
                        onSearch()
                    }
            )
        }
    }
}
