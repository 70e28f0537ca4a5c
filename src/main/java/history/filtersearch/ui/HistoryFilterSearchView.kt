/*
 * A full-screen search overlay for filtering history: a centred search bar with a cancel button
 * pinned to the right edge of the same box. The keyword lives in a MutableState that the caller
 * owns. The bar writes every edit into it and reports each edit, each IME search action and each
 * clear through onSearch, so the caller may get the same keyword twice. The bar asks for focus
 * when it first enters composition. Losing focus hides the soft keyboard, and gaining focus
 * scrolls the bar into view after a short delay.
 */
package history.filtersearch.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_order_list.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Declared on BoxScope so the row can use align(Alignment.Center) inside the caller's Box. A
 * 40dp-tall, 480dp-wide row holds a search icon, the text field and, only while text is present, a
 * clear icon.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun BoxScope.FilterSearchBarView(
    hint: String,
    searchKeyword: MutableState<String>,
    onSearch: (keyword: String) -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val view = LocalView.current

    // Keyed on a remembered FocusRequester, so this runs once each time the bar enters
    // composition. Effects run after the modifiers are attached, so requestFocus finds the text
    // field.
    LaunchedEffect(focusRequester) {
        focusRequester.requestFocus()
    }

    Row(
        modifier = Modifier
            .width(480.dp)
            .height(40.dp)
            .clip(AppShapes.medium())
            .background(Color.White)
            .align(Alignment.Center)
            .padding(horizontal = 16.dp)
            .onFocusChanged {
                // The Row itself has no focus target, so this callback and the ones below react to
                // the BasicTextField inside it. Any loss of focus, including clearFocus from the
                // IME action or the clear icon, hides the keyboard through the host view.
                if (!it.isFocused) {
                    KeyboardUtils.hideSoftInput(view)
                }
            }
            .onFocusEvent {
                if (it.isFocused) {
                    // Waits 250 ms, then asks enclosing scrollable parents to bring the row into
                    // view, so the request comes after the focus change rather than during it.
                    coroutineScope.launch {
                        delay(250)
                        bringIntoViewRequester.bringIntoView()
                    }
                }
            }
            .bringIntoViewRequester(bringIntoViewRequester)
            .focusRequester(focusRequester),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_search),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )

        // Each change updates the shared state first and then calls onSearch with the new text,
        // which gives a live search on every keystroke.
        BasicTextField(
            value = searchKeyword.value,
            onValueChange = {
                searchKeyword.value = it
                onSearch(it)
            },
            modifier = Modifier.weight(1f),
            readOnly = false,
            textStyle = AppTypography.body().copy(color = AppColors2.textPrimary()),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                autoCorrect = true,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(onSearch = {
                keyboardController?.hide()
                focusManager.clearFocus()
                onSearch(searchKeyword.value)
            }),
            singleLine = true,
            maxLines = 1,
            cursorBrush = SolidColor(AppColors2.cursor()),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.TopStart) {
                    // The hint is drawn only while the keyword is empty. It shares a TopStart box
                    // with the inner field, so the cursor sits over the start of the hint.
                    if (searchKeyword.value.isEmpty()) {
                        Text(
                            text = hint,
                            style = AppTypography.body().copy(color = AppColors2.hint()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                    innerTextField()
                }
            }
        )

        // The clear icon exists only while there is text, so the row loses its trailing 24dp icon
        // as soon as the keyword becomes empty.
        if (searchKeyword.value.isNotEmpty()) {
            Image(
                painter = painterResource(id = R.drawable.ic_clear_black_24),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Clearing resets the state, hides the keyboard and drops focus, which
                        // also triggers hideSoftInput above. It then reports an empty keyword so
                        // the caller can reset its results.
                        searchKeyword.value = ""
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        onSearch("")
                    }
            )
        }
    }
}

/**
 * A 36dp square icon with no ripple that forwards taps to onClick.
 */
@Composable
fun FilterSearchBtn(onClick: () -> Unit) {
    Image(
        painter = painterResource(R.drawable.ic_search_white),
        contentDescription = null,
        modifier = Modifier
            .width(36.dp)
            .height(36.dp)
            .clickableNoIndication(onClick = onClick)
    )
}

/**
 * Pinned to the centre-end of the parent box, at least 100dp wide and 40dp tall. The whole pill is
 * clickable, not only the icon or the label.
 */
@Composable
fun BoxScope.FilterSearchCancel(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(40.dp)
            .widthIn(min = 100.dp)
            .clip(AppShapes.small())
            .background(AppColors.surface())
            .align(Alignment.CenterEnd)
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_home_search_cancel),
                contentDescription = null,
                modifier = Modifier.height(20.dp)
            )

            Text(
                text = stringResource(R.string.common_cancel),
                style = AppTypography.title().copy(color = AppColors.cancelText())
            )
        }
    }
}

/**
 * Both children share one full-size Box and are both vertically centred at 40dp tall, so they line
 * up on one row. The cancel button is composed second, so it draws on top. For example, in a box
 * 1000dp wide the bar spans 260dp to 740dp and a 100dp cancel button starts at 900dp, so the two
 * overlap only in narrow boxes.
 */
@Composable
fun HistoryFilterSearchView(
    hint: String,
    searchKeyword: MutableState<String>,
    onSearch: (keyword: String) -> Unit,
    onCancel: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        FilterSearchBarView(hint, searchKeyword, onSearch)

        FilterSearchCancel(onCancel)
    }
}
