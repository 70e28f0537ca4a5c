/*
 * Draws one login input field in Jetpack Compose, with its look and keyboard set by
 * LoginInputType: Phone, Password and Account are handled, and any other type falls to the else
 * branches. The caller owns the text through value, onValueChange and onClear. The composable
 * keeps only local UI state across recompositions: border color, background color and whether the
 * password is shown. Focus events on the outer Column set those colors, hide the soft keyboard
 * when focus is lost, and scroll the field into view through the given BringIntoViewRequester
 * after a short delay. The decoration box lays out a leading part (a country code or an icon), the
 * text with an optional placeholder, and trailing clear and show-password icons.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun LoginInputItemView(
    countryCode: String = "+86",
    type: LoginInputType,
    value: String,
    label: String = stringResource(
        when (type) {
            // The default label depends on type: Password gets the login_password string, and
            // every other type gets login_account.
            LoginInputType.Password -> R.string.login_password
            else -> R.string.login_account
        }
    ),
    alwaysShowPlaceholder: Boolean = false,
    showLabel: Boolean = true,
    clearable: Boolean = true,
    showIcon: Boolean = true,
    cursorColor: Color = AppColors.cursorColor(),
    onValueChange: (String) -> Unit,
    showTips: Boolean,
    bringIntoViewRequester: BringIntoViewRequester,
    onClear: () -> Unit = {},
) {

    // Held in state so that a focus change recomposes the decoration box with the new border
    // color; it starts as borderColor() until a focus event sets it.
    val borderColor = remember {
        mutableStateOf(AppColors.borderColor())
    }


    // Works like the border color: transparent while focused, and the unfocused background color
    // otherwise.
    val backgroundColorState = remember {
        mutableStateOf(AppColors.unfocusedBackgroundColor())
    }
    val scope = rememberCoroutineScope()
    // Types other than Password start visible, so no masking is applied to them; a Password field
    // starts masked.
    val passwordVisible = remember { mutableStateOf(type != LoginInputType.Password) }
    // Holds the current Android View, not a controller; KeyboardUtils.hideSoftInput needs this
    // View to reach its window.
    val keyboardController = LocalView.current

    // The focus modifiers sit on the Column, so they see focus changes of the BasicTextField
    // inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // onFocusChanged runs only when the state changes, so the keyboard is hidden once,
                // on the switch from focused to unfocused.
                if (!it.isFocused) {
                    KeyboardUtils.hideSoftInput(keyboardController)
                }
            }
            .onFocusEvent { focusState ->
                if (focusState.isFocused) {
                    // The 250 ms delay gives the soft keyboard time to open and resize the layout
                    // before the scroll is requested; scrolling at once could use the layout from
                    // before the keyboard appeared.
                    scope.launch {
                        delay(250)
                        bringIntoViewRequester.bringIntoView()
                    }
                    // While focused, the border uses the cursor color so that it matches the
                    // caret.
                    borderColor.value = cursorColor
                    backgroundColorState.value = Color.Transparent
                } else {
                    borderColor.value = AppColors.unfocusedBorderColor()
                    backgroundColorState.value = AppColors.unfocusedBackgroundColor()
                }
            },
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A Phone field never gets a label above it; its label is drawn inside the field as a
        // placeholder instead.
        if (type != LoginInputType.Phone && showLabel) {
            Text(
                text = label,
                style = AppTypography.labelStyle()
                    .copy(color = AppColors.textColor())

            )
        }


        // value and onValueChange pass straight through, so the text changes only when the caller
        // stores the new value and recomposes.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTagsAsResourceId = true }
                .testTag(
                    when (type) {
                        // testTagsAsResourceId exposes these tags as resource ids for UI tests;
                        // every type other than Password shares the "account" tag.
                        LoginInputType.Password -> "password"
                        else -> "account"
                    }
                ),
            textStyle = AppTypography.inputTextStyle().copy(
                color = AppColors.textColor()
            ),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrect = false,
                keyboardType = when (type) {
                    // Password uses the password keyboard, Phone the numeric one, and all other
                    // types plain text.
                    LoginInputType.Password -> KeyboardType.Password
                    LoginInputType.Phone -> KeyboardType.Number
                    else -> KeyboardType.Text
                },
                imeAction = if (type != LoginInputType.Password) {
                    // Non-password fields show Next and keep KeyboardActions.Default, so the
                    // default IME action handling applies.
                    ImeAction.Next
                } else {
                    ImeAction.Done
                }
            ),
            keyboardActions = if (type != LoginInputType.Password) {
                KeyboardActions.Default
            } else {
                // Password shows Done with an empty onDone, which replaces the default Done
                // handling.
                KeyboardActions(onDone = {})
            },
            singleLine = true,
            maxLines = 1,
            visualTransformation = if (passwordVisible.value) {
                VisualTransformation.None
            } else {
                // Masking is applied only while passwordVisible is false, which only a Password
                // field can reach.
                PasswordVisualTransformation()
            },
            cursorBrush = SolidColor(cursorColor),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .border(
                            width = 1.dp,
                            color = borderColor.value,
                            shape = AppShapes.inputShape()
                        )
                        .background(
                            backgroundColorState.value
                        )
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Phone fields show the country code (default "+86") followed by a 1 dp by 26
                    // dp vertical divider.
                    if (type == LoginInputType.Phone) {
                        Text(
                            text = countryCode,
                            style = AppTypography.captionStyle()
                                .copy(color = AppColors.prefixColor())
                        )
                        TabRowDefaults.Divider(
                            modifier = Modifier
                                .padding(start = 12.dp, end = 6.dp)
                                .width(1.dp)
                                .height(26.dp),
                            color = AppColors.borderColor()
                        )
                    } else {
                        // For a non-Phone field, Account gets the account icon, and every other
                        // type gets the password icon.
                        if (showIcon) {
                            Image(
                                painter = painterResource(
                                    if (type == LoginInputType.Account)
                                        R.drawable.ic_login_account
                                    else
                                        R.drawable.ic_login_password
                                ), contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                    // weight(1f) gives the text area all remaining width, which pushes the clear
                    // and show-password icons to the end of the row.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(horizontal = 6.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The placeholder sits under the inner text field in the same Box and
                        // shows only while value is empty. Phone always shows it; other types show
                        // it only with alwaysShowPlaceholder. For example, an Account field with
                        // the defaults shows the label above the box and no placeholder.
                        if ((type == LoginInputType.Phone || alwaysShowPlaceholder) && value.isEmpty()) {
                            Text(
                                text = label,
                                style = AppTypography.captionStyle()
                                    .copy(color = AppColors.placeholderColor()),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        innerTextField()
                    }

                    // The clear icon only calls onClear and does not empty the field itself, so
                    // the caller must reset value.
                    if (value.isNotEmpty() && clearable) {
                        Image(
                            painter = painterResource(R.drawable.ic_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .size(16.dp)
                                .clickableNoIndication {
                                    onClear()
                                }
                        )
                    }

                    // The show-password toggle appears only for a Password field that holds text,
                    // after a 12 dp gap.
                    if (value.isNotEmpty() && type == LoginInputType.Password) {
                            Spacer(modifier = Modifier.width(12.dp))

                            Image(
                                painter = painterResource(
                                    if (passwordVisible.value)
                                        R.drawable.ic_no_show_password
                                    else
                                        R.drawable.ic_show_password
                                ),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(16.dp)
                                    .clickableNoIndication {
                                        // Flipping passwordVisible switches both the
                                        // transformation above and this icon: ic_no_show_password
                                        // is shown while the text is visible.
                                        if (type == LoginInputType.Password) passwordVisible.value =
                                            !passwordVisible.value
                                    }
                            )
                    }
                }
            }
        )

        // For the hint text, Account gets the account hint, and every other type, Phone included,
        // gets the password hint string.
        if (showTips) {
            Text(
                text = stringResource(
                    if (type == LoginInputType.Account) {
                        R.string.login_account_tips
                    } else {
                        R.string.login_password_tips
                    }
                ),
                style = AppTypography.captionStyle()
                    .copy(
                        color = AppColors.tipsColor()
                    )
            )
        }
    }
}
