/*
 * Reduces the many parameter names that screens use for the common dialog to one value per
 * setting, then draws the dialog with those values. The main overload resolves each setting in
 * turn. Visibility is the AND of its show flags. Texts and actions take the first one given and
 * otherwise fall back to string resources or to the dismiss action. Window behaviour is rebuilt
 * from the given properties plus per-flag overrides, and body and footer slots are stacked into
 * columns. The smaller overloads only map their own signatures onto the main one, and
 * NewCommonDialogContent does the same for the card without a window.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import theme.NewColor
import theme.NewTypography

/*
 * The screens call NewCommonDialog (and NewCommonDialogContent) under many names for the same
 * few things: whether it shows, its title and message, the texts and actions of its buttons, the
 * button arrangement, the dialog properties and the slots drawn in its body and below it.
 * These overloads take all of those names and hand one value for each thing to the one dialog in
 * NewCommonDialog.kt. A call that uses only that function's own names still goes to it.
 *
 * Where several names for one thing are given, the first one listed below wins.
 * Buttons follow NewDialogButton: cancel (left / negative / minor) and confirm (right / positive /
 * main / ok / primary); a third button (second / third) shows in VerticalTypeII.
 * Flags that only asked for a variant look the kit does not have (showMask, showNewStyle,
 * provideCornerShape, isHorizontal, isShowSeparator, isMedium, fixedWidth, hasFixedWidth,
 * fullWidth, needOutAnimated, autoFocus, canPress, isLeftEnabled, centerContent, showContentIcon,
 * useCustomContent) are taken and leave the one look as it is.
 */

private fun <T> firstOf(vararg values: T?): T? = values.firstOrNull { it != null }

/** A caller's callback (whatever it returns) as a plain action; the fallback when none is given. */
private fun action(f: (() -> Any?)?, fallback: () -> Unit = {}): () -> Unit =
    if (f != null) { { f() } } else fallback

/**
 * Composable because stringResource is. An id that is null, zero or negative gives null, so
 * firstOf moves on to the next name. For example, confirmTextRes = 0 with no other confirm text
 * leaves singleLeftText or the common_confirm default to decide the label.
 */
@Composable
private fun resText(res: Int?): String? = if (res != null && res > 0) stringResource(res) else null

/** Every body slot given, top to bottom. Null when none is given. */
private fun bodyOf(
    scrollable: Boolean,
    minHeight: Dp?,
    vararg slots: (@Composable () -> Unit)?
): (@Composable () -> Unit)? {
    // filterNotNull keeps the argument order, so the slots draw in the order the caller site lists
    // them.
    val given = slots.filterNotNull()
    // Null rather than an empty column, so the dialog sees that no body slot was given at all.
    if (given.isEmpty()) return null
    // A new composable lambda is built here. The scroll state below is remembered inside it, so it
    // belongs to the place where the dialog composes this body.
    return {
        // The modifier is assembled step by step, because each of the next two settings is
        // optional on its own.
        var modifier: Modifier = Modifier
        // Only a lower bound is set. With minH null the body is as tall as its slots.
        if (minHeight != null) modifier = modifier.heightIn(min = minHeight)
        // The scroll is added after the minimum height, so a body taller than the space it gets
        // scrolls instead of being cut.
        if (scrollable) modifier = modifier.verticalScroll(rememberScrollState())
        // Slots are centred horizontally, matching the centred message text default.
        Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            // Each slot draws in the listed order, for example content above dialogContent, with
            // block last.
            given.forEach { it() }
        }
    }
}

/**
 * Same stacking as bodyOf for the area below the body, but with no scrolling, no minimum height
 * and default start alignment.
 */
private fun footerOf(vararg slots: (@Composable () -> Unit)?): (@Composable () -> Unit)? {
    // Given footer slots keep their listed order, so footer draws above bottomLayout and so on.
    val given = slots.filterNotNull()
    // Null when no footer slot was passed, so the dialog can tell that no footer was given.
    if (given.isEmpty()) return null
    // The footer slots are stacked in one plain column.
    return { Column { given.forEach { it() } } }
}

/**
 * Takes every alias name, resolves each group to one value, then makes one call with the resolved
 * values. Within a group the earlier parameter in the firstOf lists below wins. For example,
 * onConfirm and confirm both given means only onConfirm runs. The cancel action alone falls back
 * to the dismiss action when no cancel callback is given.
 */
@Composable
fun NewCommonDialog(
    show: Boolean = true,
    overlay: Boolean = false,
    title: String? = null,
    // whether it shows
    showDialog: Boolean = true,
    isShow: Boolean = true,
    visible: Boolean = true,
    isVisible: Boolean = true,
    isOpen: Boolean = true,
    condition: Boolean = true,
    shown: Boolean = true,
    isShowDialog: Boolean = true,
    // title
    titleText: String? = null,
    mainTitle: String? = null,
    dialogTitle: String? = null,
    headerTitle: String? = null,
    TITLE: String? = null,
    showTitle: Boolean = true,
    isNeedTitle: Boolean = true,
    showHeader: Boolean = true,
    indentTitle: Boolean = false,
    titleAlignLeft: Boolean = false,
    // message
    message: String? = null,
    text: String? = null,
    textContent: String? = null,
    contentText: String? = null,
    desText: String? = null,
    type: NewCommonDialogType? = null,
    iconRes: Int? = null,
    style: TextStyle? = null,
    textAlign: TextAlign? = null,
    centerText: Boolean = false,
    isError: Boolean = false,
    // confirm button text
    confirmText: String? = null,
    confirmButtonText: String? = null,
    confirmBtnText: String? = null,
    submitButtonText: String? = null,
    operationBtnTitle: String? = null,
    yesTxt: String? = null,
    positiveButtonText: String? = null,
    rightButtonText: String? = null,
    mainButtonText: String? = null,
    okText: String? = null,
    primaryButtonText: String? = null,
    positiveText: String? = null,
    buttonText: String? = null,
    right: String? = null,
    confirmTextRes: Int? = null,
    // cancel button text
    cancelText: String? = null,
    cancelButtonText: String? = null,
    cancelBtnText: String? = null,
    noTxt: String? = null,
    negativeButtonText: String? = null,
    leftButtonText: String? = null,
    minorButtonText: String? = null,
    negativeText: String? = null,
    dismissText: String? = null,
    left: String? = null,
    cancelTextRes: Int? = null,
    // third button text
    secondText: String? = null,
    thirdButtonText: String? = null,
    confirmIcon: Int = 0,
    secondIcon: Int = 0,
    cancelIcon: Int = 0,
    // which buttons
    arrangement: NewButtonArrangement? = null,
    buttonArrangement: NewButtonArrangement? = null,
    buttonsArrangement: NewButtonArrangement? = null,
    newButtonArrangement: NewButtonArrangement? = null,
    secondBtnArrangement: NewButtonArrangement? = null,
    dialogArrangement: NewButtonArrangement? = null,
    footerButtonArrangement: NewButtonArrangement? = null,
    primaryButtonArrangement: NewButtonArrangement? = null,
    btnArrangement: NewButtonArrangement? = null,
    arrangementMode: NewButtonArrangement? = null,
    showCancel: Boolean = true,
    showNoButton: Boolean = true,
    noNeedCancelBtn: Boolean = false,
    isNeedButton: Boolean = true,
    needButton: Boolean = true,
    showBottom: Boolean = true,
    btnLeft: Boolean = true,
    // dialog window
    properties: DialogProperties? = null,
    dialogProperties: DialogProperties? = null,
    dialogProps: DialogProperties? = null,
    dismissOnClickOutside: Boolean? = null,
    cancelable: Boolean? = null,
    isDismissible: Boolean? = null,
    autoDismiss: Boolean? = null,
    canceledOnTouchOutside: Boolean? = null,
    dismissOnBackPress: Boolean? = null,
    isDismissOnBack: Boolean? = null,
    handleBack: Boolean? = null,
    isCanceled: Boolean? = null,
    // close icon in the header
    showCloseIcon: Boolean = false,
    showCloseBtn: Boolean = false,
    showCloseButton: Boolean = false,
    showClose: Boolean = false,
    isShowCloseButton: Boolean = false,
    needCloseButton: Boolean = false,
    // size
    dialogWidth: Dp? = null,
    width: Dp? = null,
    contentWidth: Dp? = null,
    maxWidth: Dp? = null,
    minH: Dp? = null,
    horizontalPadding: Int? = null,
    verticalPadding: Int? = null,
    contentPaddingHorizontal: Int? = null,
    contentPaddingVertical: Int? = null,
    contentHorizontalPadding: Int? = null,
    contentBottomPadding: Int? = null,
    magrinHorizontal: Dp? = null,
    magrinVertical: Dp? = null,
    contentScrollable: Boolean = false,
    headerBackground: Color? = null,
    contentBackground: Color? = null,
    // look variants the kit has one look for
    showMask: Boolean = false,
    showNewStyle: Boolean = false,
    provideCornerShape: Boolean = false,
    isHorizontal: Boolean = false,
    isShowSeparator: Boolean = false,
    isMedium: Boolean = false,
    fixedWidth: Boolean = false,
    hasFixedWidth: Boolean = false,
    fullWidth: Boolean = false,
    needOutAnimated: Boolean = false,
    autoFocus: Boolean = false,
    canPress: Boolean = true,
    isLeftEnabled: Boolean = true,
    centerContent: Boolean = false,
    showContentIcon: Boolean = false,
    useCustomContent: Boolean = false,
    // confirm button action
    onFirst: (() -> Any?)? = null,
    onConfirm: (() -> Any?)? = null,
    onConfirmClick: (() -> Any?)? = null,
    onSubmit: (() -> Any?)? = null,
    onClickOk: (() -> Any?)? = null,
    onPositiveButtonClick: (() -> Any?)? = null,
    onRightButtonClick: (() -> Any?)? = null,
    onRightClick: (() -> Any?)? = null,
    onMainButtonClick: (() -> Any?)? = null,
    onMainBtnClick: (() -> Any?)? = null,
    onButton1Click: (() -> Any?)? = null,
    confirmButtonClick: (() -> Any?)? = null,
    onOkClick: (() -> Any?)? = null,
    onPrimaryButton: (() -> Any?)? = null,
    onConfirmListener: (() -> Any?)? = null,
    onPositiveClick: (() -> Any?)? = null,
    onPositive: (() -> Any?)? = null,
    onConfirmAction: (() -> Any?)? = null,
    onRightClickListener: (() -> Any?)? = null,
    finish: (() -> Any?)? = null,
    rightCall: (() -> Any?)? = null,
    onDoneClick: (() -> Any?)? = null,
    FUNCTION_SUBMIT: (() -> Any?)? = null,
    onContactUs: (() -> Any?)? = null,
    confirm: (() -> Any?)? = null,
    // cancel button action
    onCancel: (() -> Any?)? = null,
    onCancelClick: (() -> Any?)? = null,
    cancel: (() -> Any?)? = null,
    onNegativeButtonClick: (() -> Any?)? = null,
    onLeftButtonClick: (() -> Any?)? = null,
    onLeftClick: (() -> Any?)? = null,
    onMinorButtonClick: (() -> Any?)? = null,
    onLeftBtnClick: (() -> Any?)? = null,
    onButton3Click: (() -> Any?)? = null,
    onDismissButtonClick: (() -> Any?)? = null,
    onCancelListener: (() -> Any?)? = null,
    onNegativeClick: (() -> Any?)? = null,
    onNegative: (() -> Any?)? = null,
    onCancelAction: (() -> Any?)? = null,
    cancelClick: (() -> Any?)? = null,
    onCancelClickListener: (() -> Any?)? = null,
    negativeAction: (() -> Any?)? = null,
    leftCall: (() -> Any?)? = null,
    onChangeEmail: (() -> Any?)? = null,
    onLeftClickListener: (() -> Any?)? = null,
    // third button action (onRightBtnClick is the confirm action)
    onSecond: (() -> Any?)? = null,
    onThirdButtonClick: (() -> Any?)? = null,
    onRightBtnClick: (() -> Any?)? = null,
    // dismiss (back, outside tap, close icon)
    onDismissRequest: (() -> Any?)? = null,
    onDismiss: (() -> Any?)? = null,
    dismissCall: (() -> Any?)? = null,
    onClose: (() -> Any?)? = null,
    onButtonClose: (() -> Any?)? = null,
    onEnd: (() -> Any?)? = null,
    dismiss: (() -> Any?)? = null,
    onDismissListener: (() -> Any?)? = null,
    onDismissAction: (() -> Any?)? = null,
    FUNCTION_DISMISS: (() -> Any?)? = null,
    onCloseClick: (() -> Any?)? = null,
    onCloseButtonClick: (() -> Any?)? = null,
    onClickClose: (() -> Any?)? = null,
    dismissClick: (() -> Any?)? = null,
    storeDismiss: (() -> Any?)? = null,
    centerDismiss: (() -> Any?)? = null,
    onClickOutside: (() -> Any?)? = null,
    onCloseButton: (() -> Any?)? = null,
    // slots
    header: (@Composable () -> Unit)? = null,
    titleTextView: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    dialogContent: (@Composable () -> Unit)? = null,
    customContent: (@Composable () -> Unit)? = null,
    body: (@Composable () -> Unit)? = null,
    centerView: (@Composable () -> Unit)? = null,
    middleContent: (@Composable () -> Unit)? = null,
    sizedContent: (@Composable () -> Unit)? = null,
    extraContent: (@Composable () -> Unit)? = null,
    contentView: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    bottomLayout: (@Composable () -> Unit)? = null,
    bottom: (@Composable () -> Unit)? = null,
    bottomContent: (@Composable () -> Unit)? = null,
    onCustomBottom: (@Composable () -> Unit)? = null,
    bottomView: (@Composable () -> Unit)? = null,
    buttonView: (@Composable () -> Unit)? = null,
    block: (@Composable () -> Unit)? = null,
) {
    // All nine flags default to true and are ANDed, so any single false hides the dialog. For
    // example, show = true with visible = false still hides it.
    val visibleNow = show && showDialog && isShow && visible && isVisible && isOpen && condition && shown && isShowDialog
    // Any one of the three header flags being false blanks the title, even when a title string is
    // given.
    val titleValue = if (showTitle && isNeedTitle && showHeader) {
        // No title under any name gives an empty string, not null.
        firstOf(title, titleText, mainTitle, dialogTitle, headerTitle, TITLE) ?: ""
    } else {
        ""
    }
    // The first non-null message name wins. With none given the message is an empty string.
    val messageValue = firstOf(message, text, textContent, contentText, desText) ?: ""
    // An arrangement passed under any name takes priority over the boolean button flags below.
    val explicitArrangement = firstOf(
        arrangement, buttonArrangement, buttonsArrangement, newButtonArrangement, secondBtnArrangement,
        dialogArrangement, footerButtonArrangement, primaryButtonArrangement, btnArrangement, arrangementMode
    )
    // Only used when no arrangement name was given. The when branches are tried top to bottom.
    val arrangementValue = explicitArrangement ?: when {
        // The no-button check runs before the one-button check. So noNeedCancelBtn = true together
        // with showBottom = false yields None, not Single.
        !isNeedButton || !needButton || !showBottom -> NewButtonArrangement.None
        // Any flag that drops the cancel button leaves one confirm button. With no flags changed
        // the result is Horizontal, two buttons.
        noNeedCancelBtn || !showCancel || !showNoButton -> NewButtonArrangement.Single
        else -> NewButtonArrangement.Horizontal
    }
    // With one confirm button only, a "left" text given for it is its label.
    val singleLeftText = if (arrangementValue == NewButtonArrangement.Single) leftButtonText else null
    // leftButtonText is counted here last, and only in Single. For example, Single with
    // leftButtonText = "OK" and no confirm names labels the one button "OK". In Horizontal that
    // text goes to the cancel button instead. Every argument, including resText, is evaluated
    // before firstOf picks one.
    val confirmTextValue = firstOf(
        confirmText, confirmButtonText, confirmBtnText, submitButtonText, operationBtnTitle, yesTxt,
        positiveButtonText, rightButtonText, mainButtonText, okText, primaryButtonText, positiveText, buttonText,
        right, resText(confirmTextRes), singleLeftText
    ) ?: stringResource(com.fensaren.module_common.R.string.common_confirm)
    // With no cancel text under any name or resource, the common_cancel string is used.
    val cancelTextValue = firstOf(
        cancelText, cancelButtonText, cancelBtnText, noTxt, negativeButtonText, leftButtonText, minorButtonText,
        negativeText, dismissText, left, resText(cancelTextRes)
    ) ?: stringResource(com.fensaren.module_common.R.string.common_cancel)
    // The third button has the same common_confirm default as the confirm button when neither of
    // its names is given.
    val secondTextValue = firstOf(secondText, thirdButtonText)
        ?: stringResource(com.fensaren.module_common.R.string.common_confirm)

    // No fallback is passed, so with no dismiss callback this is an empty action. It also serves
    // as the cancel fallback below.
    val dismissAction: () -> Unit = action(firstOf(
        onDismissRequest, onDismiss, dismissCall, onClose, onButtonClose, onEnd, dismiss, onDismissListener,
        onDismissAction, FUNCTION_DISMISS, onCloseClick, onCloseButtonClick, onClickClose, dismissClick,
        storeDismiss, centerDismiss, onClickOutside, onCloseButton
    ))
    // onRightBtnClick sits in this list, last, so it only runs when no other confirm name is
    // given. With none given the confirm tap runs an empty action.
    val confirmAction: () -> Unit = action(firstOf(
        onFirst, onConfirm, onConfirmClick, onSubmit, onClickOk, onPositiveButtonClick, onRightButtonClick,
        onRightClick, onMainButtonClick, onMainBtnClick, onButton1Click, confirmButtonClick, onOkClick,
        onPrimaryButton, onConfirmListener, onPositiveClick, onPositive, onConfirmAction, onRightClickListener,
        finish, rightCall, onDoneClick, FUNCTION_SUBMIT, onContactUs, confirm, onRightBtnClick
    ))
    // The only action with a fallback. For example, a caller that passes just onDismiss gets
    // onDismiss run by the cancel button too.
    val cancelAction: () -> Unit = action(firstOf(
        onCancel, onCancelClick, cancel, onNegativeButtonClick, onLeftButtonClick, onLeftClick,
        onMinorButtonClick, onLeftBtnClick, onButton3Click, onDismissButtonClick, onCancelListener,
        onNegativeClick, onNegative, onCancelAction, cancelClick, onCancelClickListener, negativeAction, leftCall,
        onChangeEmail, onLeftClickListener
    ), dismissAction)
    // The third button's action. With neither name given it is an empty action.
    val secondAction: () -> Unit = action(firstOf(onSecond, onThirdButtonClick))

    // The first properties object given is the base. With none, DialogProperties() defaults supply
    // the two flags below.
    val baseProperties = firstOf(properties, dialogProperties, dialogProps) ?: DialogProperties()
    // cancelable appears in both this list and the back-press list. cancelable = false therefore
    // turns off both outside taps and back press, unless an earlier name in a list sets that flag.
    val outside = firstOf(dismissOnClickOutside, cancelable, isDismissible, autoDismiss, canceledOnTouchOutside)
        ?: baseProperties.dismissOnClickOutside
    // For example, cancelable = false with dismissOnBackPress = true keeps back press on but turns
    // outside taps off.
    val back = firstOf(dismissOnBackPress, isDismissOnBack, handleBack, isCanceled, cancelable)
        ?: baseProperties.dismissOnBackPress
    // The two resolved flags are combined with securePolicy and usePlatformDefaultWidth from the
    // base. No other setting of the given properties is passed on.
    val propertiesValue = DialogProperties(
        dismissOnBackPress = back,
        dismissOnClickOutside = outside,
        securePolicy = baseProperties.securePolicy,
        usePlatformDefaultWidth = baseProperties.usePlatformDefaultWidth
    )

    // A given style replaces the default style outright. isError then recolours whichever style is
    // in use with the error colour.
    val messageStyle = (style ?: NewTypography.textMainFontBold34.copy(color = NewColor.textMainFillColor))
        .let { if (isError) it.copy(color = theme.BaseColors.Error) else it }

    // One call with the resolved values. textAlign is Center when centerText is set or when no
    // textAlign is given, so a caller's own textAlign only counts when centerText is false. The Dp
    // margins are truncated to Int, for example 12.7.dp becomes 12. Padding defaults to 40 and
    // width to 520.dp. The header takes only the first of its two slots, while footer and body
    // stack every slot given.
    NewCommonDialog(
        show = visibleNow,
        overlay = overlay,
        title = titleValue,
        indentTitle = indentTitle || titleAlignLeft,
        type = type,
        message = messageValue,
        style = messageStyle,
        textAlign = if (centerText) TextAlign.Center else textAlign ?: TextAlign.Center,
        confirmText = confirmTextValue,
        secondText = secondTextValue,
        cancelText = cancelTextValue,
        confirmIcon = confirmIcon,
        secondIcon = secondIcon,
        cancelIcon = cancelIcon,
        horizontalPadding = firstOf(horizontalPadding, contentPaddingHorizontal, contentHorizontalPadding, magrinHorizontal?.value?.toInt()) ?: 40,
        verticalPadding = firstOf(verticalPadding, contentPaddingVertical, contentBottomPadding, magrinVertical?.value?.toInt()) ?: 40,
        arrangement = arrangementValue,
        properties = propertiesValue,
        showCloseIcon = showCloseIcon || showCloseBtn || showCloseButton || showClose || isShowCloseButton || needCloseButton,
        onFirst = confirmAction,
        onSecond = secondAction,
        onCancel = cancelAction,
        onDismissRequest = dismissAction,
        dialogWidth = firstOf(dialogWidth, width, contentWidth, maxWidth) ?: 520.dp,
        headerBackground = headerBackground ?: NewColor.dialogHeaderFillColor,
        contentBackground = contentBackground ?: NewColor.dialogContentFillColor,
        header = firstOf(header, titleTextView),
        footer = footerOf(footer, bottomLayout, bottom, bottomContent, onCustomBottom, bottomView, buttonView),
        content = bodyOf(
            contentScrollable, minH,
            content, dialogContent, customContent, body, centerView, middleContent, sizedContent, extraContent,
            contentView, block
        )
    )
}

/** The calls that pass the message as content = "…". */
@Composable
fun NewCommonDialog(
    show: Boolean = true,
    overlay: Boolean = false,
    title: String? = null,
    content: String,
    showDialog: Boolean = true,
    isShow: Boolean = true,
    visible: Boolean = true,
    shown: Boolean = true,
    btnLeft: Boolean = true,
    arrangement: NewButtonArrangement? = null,
    buttonArrangement: NewButtonArrangement? = null,
    confirmText: String? = null,
    cancelText: String? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    left: String? = null,
    right: String? = null,
    properties: DialogProperties? = null,
    onConfirm: (() -> Any?)? = null,
    onConfirmListener: (() -> Any?)? = null,
    onPositive: (() -> Any?)? = null,
    onPositiveClick: (() -> Any?)? = null,
    rightCall: (() -> Any?)? = null,
    confirm: (() -> Any?)? = null,
    onCancel: (() -> Any?)? = null,
    onCancelListener: (() -> Any?)? = null,
    onNegative: (() -> Any?)? = null,
    onNegativeClick: (() -> Any?)? = null,
    leftCall: (() -> Any?)? = null,
    onDismiss: (() -> Any?)? = null,
    onDismissRequest: (() -> Any?)? = null,
    onDismissListener: (() -> Any?)? = null,
    dismissCall: (() -> Any?)? = null,
    dismiss: (() -> Any?)? = null,
) {
    // The required content string goes on as message, which selects the main overload. Every other
    // argument is passed under its own name, so the same priority and fallback rules apply.
    NewCommonDialog(
        show = show, overlay = overlay, title = title, message = content,
        showDialog = showDialog, isShow = isShow, visible = visible, shown = shown, btnLeft = btnLeft,
        arrangement = arrangement, buttonArrangement = buttonArrangement,
        confirmText = confirmText, cancelText = cancelText, positiveText = positiveText, negativeText = negativeText,
        left = left, right = right, properties = properties,
        onConfirm = onConfirm, onConfirmListener = onConfirmListener, onPositive = onPositive,
        onPositiveClick = onPositiveClick, rightCall = rightCall, confirm = confirm,
        onCancel = onCancel, onCancelListener = onCancelListener, onNegative = onNegative,
        onNegativeClick = onNegativeClick, leftCall = leftCall,
        onDismiss = onDismiss, onDismissRequest = onDismissRequest, onDismissListener = onDismissListener,
        dismissCall = dismissCall, dismiss = dismiss,
    )
}

/** The calls that draw their own title: title = { … }. */
@Composable
fun NewCommonDialog(
    show: Boolean = true,
    title: @Composable () -> Unit,
    onDismissRequest: () -> Unit = {},
    arrangement: NewButtonArrangement = NewButtonArrangement.None,
    properties: DialogProperties = DialogProperties(),
    showCloseIcon: Boolean = false,
    content: (@Composable () -> Unit)? = null,
) {
    // The title slot goes on as header. No title string is passed, so the text title is empty.
    // Buttons default to None here, not the Horizontal default of the main overload.
    NewCommonDialog(
        show = show,
        header = title,
        onDismissRequest = onDismissRequest,
        arrangement = arrangement,
        properties = properties,
        showCloseIcon = showCloseIcon,
        content = content,
    )
}

/** The calls that only flag their body as custom: customContent = true, content = { … }. */
@Composable
fun NewCommonDialog(
    visible: Boolean = true,
    customContent: Boolean,
    title: String? = null,
    buttonArrangement: NewButtonArrangement? = null,
    properties: DialogProperties? = null,
    isError: Boolean = false,
    onDoneClick: (() -> Any?)? = null,
    onDismissRequest: (() -> Any?)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // The Boolean customContent flag is renamed useCustomContent, which does not change the look.
    // The content slot becomes the body, and onDoneClick becomes the confirm action.
    NewCommonDialog(
        visible = visible,
        useCustomContent = customContent,
        title = title,
        buttonArrangement = buttonArrangement,
        properties = properties,
        isError = isError,
        onDoneClick = onDoneClick,
        onDismissRequest = onDismissRequest,
        content = content,
    )
}

/** The dialog card alone (no window), under the names its callers use. */
@Composable
fun NewCommonDialogContent(
    title: String = "",
    onDismiss: () -> Unit = {},
    closeButtonListener: (() -> Any?)? = null,
    titleContent: (@Composable () -> Unit)? = null,
    buttonArrangement: NewButtonArrangement = NewButtonArrangement.None,
    dimBackground: Boolean = false,
    backgroundColor: Color = NewColor.backgroundFillColor,
    showDivider: Boolean = false,
    bottomContent: (@Composable () -> Unit)? = null,
    contentColor: Color? = null,
    dialogWidth: Dp = 520.dp,
    content: (@Composable () -> Unit)? = null,
) {
    // The close icon shows only when closeButtonListener is given. A dismiss request runs that
    // listener if present, otherwise onDismiss, while the cancel button always runs onDismiss.
    // contentColor, when given, replaces backgroundColor as the content background.
    NewCommonDialogContent(
        title = title,
        arrangement = buttonArrangement,
        showCloseIcon = closeButtonListener != null,
        onCancel = onDismiss,
        onDismissRequest = { (closeButtonListener ?: onDismiss)() },
        header = titleContent,
        content = content,
        footer = bottomContent,
        dialogWidth = dialogWidth,
        contentBackground = contentColor ?: backgroundColor,
    )
}
