/*
 * Shows a reusable modal card with an optional header, status icon, message, custom content,
 * button group and footer, and it only draws while the caller's show flag is true. NewCommonDialog
 * picks how the card is hosted: a full-screen scrim drawn in the current composition, or a
 * platform Dialog window. Both paths pass the same arguments to NewCommonDialogContent, which
 * stacks the sections inside NewDialogContentLayout. NewDialogButton chooses one of several button
 * layouts from NewButtonArrangement and builds them from CancelButton and ConfirmButton. No state
 * is kept here, so the caller owns visibility and must clear show from onDismissRequest or the
 * button callbacks.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.NewColor
import theme.NewOverlayColor
import theme.NewShapes
import theme.NewTypography


// 通用弹窗
@Composable
fun NewCommonDialog(
    show: Boolean,
    overlay: Boolean = false,
    title: String = "",
    indentTitle: Boolean = false,
    type: NewCommonDialogType? = null,
    message: String = "",
    style: TextStyle = NewTypography.textMainFontBold34.copy(color = NewColor.textMainFillColor),
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    secondText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIcon: Int = 0,
    secondIcon: Int = 0,
    cancelIcon: Int = 0,
    horizontalPadding: Int = 40,
    verticalPadding: Int = 40,
    arrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
    properties: DialogProperties = DialogProperties(),
    showCloseIcon: Boolean = false,
    onFirst: () -> Unit = {},
    onSecond: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,
    dialogWidth: Dp = 520.dp,
    headerBackground: Color = NewColor.dialogHeaderFillColor,
    contentBackground: Color = NewColor.dialogContentFillColor,
    header: @Composable (() -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,


    ) {
    // When show is false nothing is composed at all, and this function never changes show itself.
    // A tap on the scrim or the close icon only reports through onDismissRequest, so the card
    // stays up until the caller flips the flag.
    if (show) {
        val dismissOnBackPress = properties.dismissOnBackPress
        val dismissOnClickOutside = properties.dismissOnClickOutside
        val securePolicy = properties.securePolicy
        // The caller's properties are rebuilt, keeping only back press, outside tap and
        // securePolicy, and usePlatformDefaultWidth is forced to false. Without that, the platform
        // width would cap the card and dialogWidth would not be honoured. Any other field of the
        // passed DialogProperties falls back to its default, and this local shadows the parameter
        // for the rest of the block.
        val properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            securePolicy = securePolicy,
            usePlatformDefaultWidth = false
        )
        // The overlay branch draws the scrim as an ordinary Box in the current layout, not a
        // separate window. It therefore only covers the area of the parent it is placed in.
        // dismissOnBackPress is read only by the Dialog branch below, never here.
        if (overlay) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(NewOverlayColor.dialogOverlayFillColor)
                    .clickableNoIndication(onClick = {
                        if (properties.dismissOnClickOutside) {
                            // A tap on the dimmed area calls onDismissRequest only when
                            // dismissOnClickOutside is true. Otherwise the tap is swallowed by the
                            // scrim without effect.
                            onDismissRequest()
                        }
                    }),
                contentAlignment = Alignment.Center
            ) {
                // Taps inside the card are consumed here so they do not reach the scrim.
                Box(modifier = Modifier.clickableNoIndication(onClick = {})) {
                // This call and the one in the Dialog branch pass the same argument list. A
                // parameter added to the dialog must be forwarded in both places, or one hosting
                // mode will silently use the default.
                NewCommonDialogContent(
                    title = title,
                    indentTitle = indentTitle,
                    type = type,
                    message = message,
                    style = style,
                    textAlign = textAlign,
                    confirmText = confirmText,
                    secondText = secondText,
                    cancelText = cancelText,
                    confirmIcon = confirmIcon,
                    secondIcon = secondIcon,
                    cancelIcon = cancelIcon,
                    horizontalPadding = horizontalPadding,
                    verticalPadding = verticalPadding,
                    arrangement = arrangement,
                    showCloseIcon = showCloseIcon,
                    header = header,
                    content = content,
                    footer = footer,
                    dialogWidth = dialogWidth,
                    headerBackground = headerBackground,
                    contentBackground = contentBackground,
                    onFirst = onFirst,
                    onSecond = onSecond,
                    onCancel = onCancel,
                    onDismissRequest = onDismissRequest
                )
                }
            }
        } else {
            // In this branch the platform Dialog handles the back key and outside taps according
            // to the rebuilt properties, and it reports both through onDismissRequest.
            Dialog(
                onDismissRequest = onDismissRequest, properties = properties
            ) {
                NewCommonDialogContent(
                    title = title,
                    indentTitle = indentTitle,
                    type = type,
                    message = message,
                    style = style,
                    textAlign = textAlign,
                    confirmText = confirmText,
                    secondText = secondText,
                    cancelText = cancelText,
                    confirmIcon = confirmIcon,
                    secondIcon = secondIcon,
                    cancelIcon = cancelIcon,
                    horizontalPadding = horizontalPadding,
                    verticalPadding = verticalPadding,
                    arrangement = arrangement,
                    showCloseIcon = showCloseIcon,
                    header = header,
                    footer = footer,
                    content = content,
                    dialogWidth = dialogWidth,
                    headerBackground = headerBackground,
                    contentBackground = contentBackground,
                    onFirst = onFirst,
                    onSecond = onSecond,
                    onCancel = onCancel,
                    onDismissRequest = onDismissRequest
                )
            }
        }
    }
}

/**
 * Draws the card shell, a column of fixed width whose children are centred horizontally. A null
 * content gives an empty rounded card of that width.
 */
@Composable
fun NewDialogContentLayout(
    background: Color = NewColor.backgroundFillColor, width: Dp = 520.dp, content: @Composable (() -> Unit)? = null
) {
    // The clip comes before background, so the fill is cut to the 16 corner radius. In the reverse
    // order the colour would show as a square behind the rounded shape.
    Column(
        modifier = Modifier
            .width(width)
            .clip(NewShapes.cornerRadius16)
            .background(background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        content?.let { it() }
    }
}

/**
 * Stacks the card sections top to bottom: header bar, then a padded column with type icon,
 * message, content slot and buttons, then the footer. The default contentBackground here is
 * backgroundFillColor, while NewCommonDialog defaults to dialogContentFillColor. A direct caller
 * that omits it therefore gets a different fill.
 */
@Composable
fun NewCommonDialogContent(
    title: String = "",
    indentTitle: Boolean = false,
    type: NewCommonDialogType? = null,
    message: String = "",
    style: TextStyle = NewTypography.textMainFontBold34.copy(color = NewColor.textMainFillColor),
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    secondText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIcon: Int = 0,
    secondIcon: Int = 0,
    cancelIcon: Int = 0,
    horizontalPadding: Int = 40,
    verticalPadding: Int = 40,
    arrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
    showCloseIcon: Boolean = false,
    onFirst: () -> Unit = {},
    onSecond: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,
    header: @Composable (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
    footer: @Composable (() -> Unit)? = null,

    dialogWidth: Dp = 520.dp,
    headerBackground: Color = NewColor.dialogHeaderFillColor,
    contentBackground: Color = NewColor.backgroundFillColor,
) {
    NewDialogContentLayout(background = contentBackground, width = dialogWidth) {
        // The 72dp header bar appears when either a title or a header slot is given. With an empty
        // title and a null header there is no bar at all, so the close icon is not drawn even if
        // showCloseIcon is true.
        if (title.isNotEmpty() || header != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(headerBackground),
                contentAlignment = Alignment.CenterStart
            ) {
                // A header slot fully replaces the title text. In that case title only decides
                // nothing here, since the slot is drawn instead.
                if (null == header) {
                    // With indentTitle, the title is left aligned with 20dp of start padding.
                    // Otherwise it is centred across the full width with no padding.
                    Text(
                        text = title,
                        modifier = Modifier
                            .padding(start = if (indentTitle) 20.dp else 0.dp)
                            .fillMaxWidth(),
                        style = NewTypography.textMainFontBold28.copy(color = NewColor.halfDialogBtnBlue),
                        textAlign = if (indentTitle) TextAlign.Left else TextAlign.Center
                    )
                } else {
                    header()
                }
                // The close box is declared after the title, so it sits on top of the title's
                // trailing area. It is 64 by 72dp and aligned to the end. It calls
                // onDismissRequest, not onCancel, so callers that react only to onCancel will not
                // see this close.
                if (showCloseIcon) {
                    Box(
                        modifier = Modifier
                            .width(64.dp)
                            .height(72.dp)
                            .align(Alignment.CenterEnd)
                            .clickableNoIndication(onClick = { onDismissRequest() }), // 点击关闭弹窗
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.icon_common_dialog_close),
                            contentDescription = null
                        )
                    }
                }
            }
        }
        // The Int paddings are read as dp. The default of 40 gives 40dp on the left and right and
        // 40dp at the top and bottom, around the icon, message, content and buttons.
        Column(
            modifier = Modifier.padding(horizontal = horizontalPadding.dp, vertical = verticalPadding.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 类型 图标
            if (null != type) {
                // This when is used as a value with no else branch, so it must cover every
                // NewCommonDialogType. A new type will not compile until it gets an image here.
                val img = when (type) {
                    NewCommonDialogType.Success -> R.drawable.ic_toast_success
                    NewCommonDialogType.Warn -> R.drawable.ic_toast_tips
                    NewCommonDialogType.Error -> R.drawable.ic_toast_error
                }
                Image(
                    painter = painterResource(id = img), contentDescription = null, modifier = Modifier
                        .padding(bottom = 16.dp)
                        .size(60.dp)
                )
            }

            // The caller's style is applied only when a title is present. Without a title the
            // message always uses bold 34 in the main text colour, whatever style is passed. The
            // 40dp gap below the message is dropped when a content slot follows, so the content
            // sits right under the text.
            if (message.isNotEmpty()) {
                Text(
                    text = message,
                    modifier = Modifier.padding(bottom = if (null == content) 40.dp else 0.dp),
                    style = if (title.isNotEmpty()) style else NewTypography.textMainFontBold34.copy(color = NewColor.textMainFillColor),
                    textAlign = textAlign
                )
            }
            // Custom content goes between the message and the buttons, inside the same padded,
            // centred column. It therefore inherits the horizontal and vertical padding.
            content?.let {
                it()
            }
            // The arguments are passed by position. confirmText, confirmIcon and onFirst land in
            // the first* parameters, and cancel and second follow the same pattern. Reordering the
            // parameters of NewDialogButton would silently swap labels or actions.
            NewDialogButton(
                arrangement, confirmText, secondText, cancelText, confirmIcon, secondIcon, cancelIcon, onFirst, onSecond, onCancel
            )
        }
        // The footer sits outside the padded column, so it spans the full card width. Its
        // background is always dialogHeaderFillColor, not the headerBackground argument.
        footer?.let {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(NewColor.dialogHeaderFillColor),
                contentAlignment = Alignment.TopStart
            ) {
                footer()
            }
        }
    }
}

/**
 * Lays out buttons for the given arrangement. The default here is Single, while NewCommonDialog
 * defaults to Horizontal.
 */
@Composable
fun NewDialogButton(
    arrangement: NewButtonArrangement = NewButtonArrangement.Single,
    firstText: String = stringResource(R.string.common_confirm),
    secondText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    firstIcon: Int = 0,
    secondIcon: Int = 0,
    cancelIcon: Int = 0,
    firstAction: () -> Unit = {},
    secondAction: () -> Unit = {},
    cancelAction: () -> Unit = {},
) {
    when (arrangement) {
        NewButtonArrangement.Horizontal -> {
            // Cancel is placed on the left and confirm on the right. Each has weight 1f, so they
            // split the width left after the 24dp gap equally. The second button is not used in
            // this layout.
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                CancelButton(
                    modifier = Modifier.weight(1f), icon = cancelIcon, text = cancelText, onClick = cancelAction
                )
                ConfirmButton(
                    modifier = Modifier.weight(1f), icon = firstIcon, text = firstText, onClick = firstAction
                )
            }
        }

        NewButtonArrangement.Single -> {
            // A lone confirm button, which stretches to the available width through fillMaxWidth
            // inside ConfirmButton.
            ConfirmButton(icon = firstIcon, text = firstText, onClick = firstAction)
        }

        NewButtonArrangement.SingleCancel -> {
            CancelButton(icon = cancelIcon, text = cancelText, onClick = cancelAction)
        }

        // Confirm is placed above cancel with a 24dp gap. Both are full width because neither gets
        // a weight.
        NewButtonArrangement.VerticalTypeI -> {
            Column(
                verticalArrangement = Arrangement.spacedBy(24.dp), horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ConfirmButton(icon = firstIcon, text = firstText, onClick = firstAction)
                CancelButton(icon = cancelIcon, text = cancelText, onClick = cancelAction)
            }
        }

        // This is the only layout that uses secondText, secondIcon and secondAction. Two confirm
        // buttons share the top row equally, and a full-width cancel button sits below them.
        NewButtonArrangement.VerticalTypeII -> {
            Column(
                verticalArrangement = Arrangement.spacedBy(24.dp), horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically
                ) {
                    ConfirmButton(
                        modifier = Modifier.weight(1f), icon = firstIcon, text = firstText, onClick = firstAction
                    )
                    ConfirmButton(
                        modifier = Modifier.weight(1f), icon = secondIcon, text = secondText, onClick = secondAction
                    )
                }
                CancelButton(icon = cancelIcon, text = cancelText, onClick = cancelAction)
            }
        }

        // No buttons are drawn. Actions then have to come from the content slot, the footer, the
        // close icon or dismissal.
        NewButtonArrangement.None -> {

        }
    }
}

/**
 * Draws a 60dp-high rounded button filled with the cancel colour. The caller's modifier goes
 * first, so a weight set inside a Row still applies before the height, width and fill are added.
 */
@Composable
private fun CancelButton(
    modifier: Modifier = Modifier, icon: Int, text: String, onClick: () -> Unit = {}
) {
    Box(
        modifier = modifier
            .clip(NewShapes.cornerRadius32)
            .height(60.dp)
            .fillMaxWidth()
            .background(NewColor.cancelButton)
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top
        ) {
            // The default icon of 0 means no icon. Any positive value is taken as a drawable id
            // and shown 24dp square, 12dp before the text.
            if (icon > 0) {
                Image(
                    painter = painterResource(id = icon), contentDescription = null, modifier = Modifier.size(24.dp)
                )
            }
            Text(
                text = text, style = NewTypography.buttonText.copy(color = Color.White)
            )
        }
    }
}

/**
 * Works the same way as CancelButton, with the same size, shape, icon rule and white text, and
 * differs only in using the confirm colour as its fill.
 */
@Composable
private fun ConfirmButton(
    modifier: Modifier = Modifier, icon: Int, text: String, onClick: () -> Unit = {}
) {
    Box(
        modifier = modifier
            .clip(NewShapes.cornerRadius32)
            .height(60.dp)
            .fillMaxWidth()
            .background(NewColor.confirmButton)
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top
        ) {
            // As in CancelButton, an icon value of 0 or less skips the image, and the label is
            // then centred alone.
            if (icon > 0) {
                Image(
                    painter = painterResource(id = icon), contentDescription = null, modifier = Modifier.size(24.dp)
                )
            }
            Text(
                text = text, style = NewTypography.buttonText.copy(color = Color.White)
            )
        }
    }
}
