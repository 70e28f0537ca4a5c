package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.DialogProperties

/*
 * NewCommonDialog for call forms whose button lambdas end early with `return@NewCommonDialog`: a bare
 * return only fits a Unit-returning lambda, so these take (() -> Unit) actions and pass them on to the
 * general NewCommonDialog (which takes (() -> Any?) to accept any action).
 */

/** Dialog with its own bottom bar and body (the customer tips page). */
@Composable
fun NewCommonDialog(
    show: Boolean,
    title: String?,
    newButtonArrangement: NewButtonArrangement?,
    dialogProperties: DialogProperties?,
    onDismiss: (() -> Unit)?,
    onConfirm: (() -> Unit)?,
    minH: Dp?,
    onCustomBottom: (@Composable () -> Unit)?,
    block: (@Composable () -> Unit)?,
) = NewCommonDialog(
    overlay = false,
    show = show,
    title = title,
    newButtonArrangement = newButtonArrangement,
    dialogProperties = dialogProperties,
    onDismiss = onDismiss,
    onConfirm = onConfirm,
    minH = minH,
    onCustomBottom = onCustomBottom,
    block = block,
)

/** Dialog with a close icon, one confirm button and a body (the tax exempt list). */
@Composable
fun NewCommonDialog(
    isShow: Boolean,
    title: String?,
    buttonArrangement: NewButtonArrangement?,
    dialogProperties: DialogProperties?,
    showCloseIcon: Boolean,
    onDismiss: (() -> Unit)?,
    confirmButtonClick: (() -> Unit)?,
    onDismissButtonClick: (() -> Unit)?,
    content: (@Composable () -> Unit)?,
) = NewCommonDialog(
    overlay = false,
    isShow = isShow,
    title = title,
    buttonArrangement = buttonArrangement,
    dialogProperties = dialogProperties,
    showCloseIcon = showCloseIcon,
    onDismiss = onDismiss,
    confirmButtonClick = confirmButtonClick,
    onDismissButtonClick = onDismissButtonClick,
    content = content,
)
