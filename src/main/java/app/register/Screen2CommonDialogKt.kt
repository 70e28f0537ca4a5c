/*
 * Draws a modal confirmation dialog as ordinary layout in the caller's composition: a dimmed
 * backdrop covers the space the parent gives it, and a rounded card is centred on it. The card
 * stacks an optional header bar, a message or custom body with a button group, and an optional
 * strip at the bottom. Screen2CommonDialog handles visibility, back presses and backdrop taps, and
 * hands the rest to Screen2CommonDialogContent. That function lays out inside
 * Screen2DialogContentLayout and gets its buttons from Screen2DialogButton. The confirm and cancel
 * buttons can count down and fire their own click at zero, and every size passes through
 * getScaleValue before it becomes dp or sp.
 */
package app.register

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.screen2.components.Screen2ButtonArrangement
import theme.AppColors
import theme.AppColors2
import kotlinx.coroutines.delay

/**
 * Of properties, only dismissOnBackPress and dismissOnClickOutside are read; no other
 * DialogProperties setting has any effect here. The default headerBackground (white) and
 * dialogBackground (contentBackground) are always passed on, so they override the different
 * defaults declared on Screen2CommonDialogContent.
 */
@Composable
fun Screen2CommonDialog(
    visible: Boolean,
    title: String = "",
    message: String = "",
    style: TextStyle = TextStyle(
        color = AppColors.bodyText(),
        fontSize = getScaleValue(20).sp,
        fontWeight = FontWeight.W500,
    ),
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIcon: Int = 0,
    cancelIcon: Int = 0,
    horizontalPadding: Int = 40,
    verticalPadding: Int = 40,
    buttonArrangement: Screen2ButtonArrangement = Screen2ButtonArrangement.Horizontal,
    properties: DialogProperties = DialogProperties(),
    showClose: Boolean = false,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,
    width: Dp = getScaleValue(520).dp,
    headerBackground: Color = Color.White,
    dialogBackground: Color = AppColors.contentBackground(),
    header: @Composable (() -> Unit)? = null,
    overlayContent: @Composable (() -> Unit)? = null,
    bodyContent: @Composable (() -> Unit)? = null
) {
    // The handler is enabled only while the dialog is visible, so when hidden, back presses reach
    // outer handlers.
    BackHandler(enabled = visible) {
       if (visible) {
           // When dismissOnBackPress is false, the enabled handler still consumes the press while
           // the dialog is visible, so back does nothing instead of reaching an outer handler.
           if (properties.dismissOnBackPress) {
               onDismissRequest()
           }
       }
    }
    // While hidden, nothing below is composed. All remembered state inside, including any button
    // countdown, is discarded and starts fresh on the next show.
    if (visible) {
        // Full-screen backdrop; tapping it dismisses the dialog when allowed
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = AppColors2.overlayColor())
                .clickableNoIndication {
                    // onDismissRequest only asks to close; the dialog disappears only when the
                    // caller passes visible = false.
                    if (properties.dismissOnClickOutside) {
                        onDismissRequest()
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // onDismissRequest is passed on so the header's close icon can request dismissal too.
            Screen2CommonDialogContent(
                title = title,
                message = message,
                style = style,
                textAlign = textAlign,
                confirmText = confirmText,
                cancelText = cancelText,
                horizontalPadding = horizontalPadding,
                verticalPadding = verticalPadding,
                buttonArrangement = buttonArrangement,
                confirmIcon = confirmIcon,
                cancelIcon = cancelIcon,
                showClose = showClose,
                onConfirm = onConfirm,
                onCancel = onCancel,
                onDismissRequest = onDismissRequest,
                header = header,
                overlayContent = overlayContent,
                bodyContent = bodyContent,
                width = width,
                headerBackground = headerBackground,
                dialogBackground = dialogBackground,
            )
        }
    }
}

/**
 * Lays out top to bottom: a 72-scaled-dp header bar, a padded centred column holding the message,
 * the body and the buttons, and then the full-width overlay strip. A header slot replaces the
 * title text, but the close icon can appear over either.
 */
@Composable
fun Screen2CommonDialogContent(
    title: String = "",
    message: String = "",
    style: TextStyle = TextStyle(
        color = AppColors.bodyText(),
        fontSize = getScaleValue(20).sp,
        fontWeight = FontWeight.W500,
    ),
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIcon: Int = 0,
    cancelIcon: Int = 0,
    horizontalPadding: Int = 40,
    verticalPadding: Int = 40,
    buttonArrangement: Screen2ButtonArrangement = Screen2ButtonArrangement.Horizontal,
    showClose: Boolean = false,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,
    header: @Composable (() -> Unit)? = null,
    bodyContent: @Composable (() -> Unit)? = null,
    overlayContent: (@Composable (() -> Unit))? = null,
    width: Dp = getScaleValue(520).dp,
    headerBackground: Color = AppColors.overlayBackground(),
    dialogBackground: Color = AppColors.dialogBackground(),
) {
    Screen2DialogContentLayout(color = dialogBackground, width = width) {
        // The bar needs a non-empty title or a header. Example: title "" and header null skip the
        // bar completely, so showClose shows no close icon and the card starts with the padded
        // column.
        if (title.isNotEmpty() || header != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(getScaleValue(72).dp)
                    .background(headerBackground),
                contentAlignment = Alignment.CenterStart
            ) {
                // The title text gets a 40-scaled-dp start inset; a custom header gets no padding
                // and sits at CenterStart, so it must inset itself.
                if (header == null) {
                    Text(
                        modifier = Modifier
                            .padding(start = getScaleValue(40).dp)
                            .fillMaxWidth(),
                        text = title,
                        style = TextStyle(
                            color = AppColors.titleText(),
                            fontSize = getScaleValue(24).sp,
                            fontWeight = FontWeight.W600
                        )
                    )
                } else {
                    header()
                }
                // The icon is aligned CenterEnd inside the same Box, so it draws over the end of
                // the title or header. A tap calls onDismissRequest directly, whatever the dismiss
                // flags in properties say.
                if (showClose) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = getScaleValue(40).dp)
                            .clickableNoIndication {
                                onDismissRequest.invoke()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(R.drawable.icon_screen2_common_dialog_close),
                            contentDescription = null
                        )
                    }
                }
            }
        }
        // The padding parameters are unscaled numbers. Example: the default 40 becomes
        // getScaleValue(40).dp on each side, the same inset the title uses.
        Column(
            modifier = Modifier.padding(
                horizontal = getScaleValue(horizontalPadding).dp,
                vertical = getScaleValue(verticalPadding).dp
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (message.isNotEmpty()) {
                // Without a title the message uses the default body style
                val s = if (title.isEmpty()) {
                    TextStyle(
                        color = AppColors.bodyText(),
                        fontSize = getScaleValue(20).sp,
                        fontWeight = FontWeight.W500,
                    )
                } else {
                    style
                }
                // The 40-scaled-dp bottom gap separates the message from the buttons. When
                // bodyContent is given, the gap is dropped and any spacing is left to the body.
                Text(
                    modifier = Modifier.padding(bottom = if (bodyContent != null) 0.dp else getScaleValue(40).dp),
                    text = message,
                    textAlign = textAlign, style = s
                )
            }
            // The body shares the padded, horizontally centred column, so it sits between the
            // message and the buttons.
            bodyContent?.invoke()
            // No countdownSeconds reaches the buttons from here, so dialog buttons never count
            // down.
            Screen2DialogButton(
                arrangement = buttonArrangement,
                confirmText = confirmText,
                cancelText = cancelText,
                confirmIcon = confirmIcon,
                cancelIcon = cancelIcon,
                onConfirm = onConfirm,
                onCancel = onCancel
            )
        }
        // The strip sits outside the column's padding, spans the full card width and always uses
        // overlayBackground, whatever headerBackground is.
        if (overlayContent != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = AppColors.overlayBackground()),
                contentAlignment = Alignment.TopStart
            ) {
                overlayContent()
            }
        }
    }
}

/**
 * A card of fixed width. With content null it is an empty rounded card that still swallows taps.
 */
@Composable
fun Screen2DialogContentLayout(
    color: Color = AppColors.dialogBackground(),
    width: Dp = getScaleValue(520).dp,
    content: (@Composable () -> Unit)? = null,
) {
    // clip comes before background, so the fill follows the 12-scaled-dp rounded corners.
    Column(
        modifier = Modifier
            .width(width = width)
            .clip(shape = RoundedCornerShape(getScaleValue(12).dp))
            .background(color = color)
            // Consumes clicks so they don't reach the dismissing backdrop
            .clickableNoIndication {
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        content?.invoke()
    }
}

/**
 * Picks the button layout from arrangement; its own default is Single, while the dialog functions
 * pass Horizontal unless told otherwise.
 */
@Composable
fun Screen2DialogButton(
    arrangement: Screen2ButtonArrangement = Screen2ButtonArrangement.Single,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIcon: Int = 0,
    cancelIcon: Int = 0,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
) {
    when (arrangement) {
        // No buttons at all. The dialog can then close only through the backdrop, back, the close
        // icon or the caller's own body content.
        Screen2ButtonArrangement.None -> {

        }
        // Only confirm is shown, so cancelText, cancelIcon and onCancel go unused.
        Screen2ButtonArrangement.Single -> {
            Screen2ConfirmButton(iconRes = confirmIcon, text = confirmText, onClick = onConfirm)
        }
        Screen2ButtonArrangement.Horizontal -> {
            // Each button gets weight 1f, so the two split the row width left after the
            // 24-scaled-dp gap equally.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(getScaleValue(24).dp)
            ) {
                // Cancel is placed first, on the left, with confirm on the right.
                Screen2CancelButton(
                    iconRes = cancelIcon,
                    text = cancelText,
                    modifier = Modifier.weight(1f),
                    onClick = onCancel
                )
                Screen2ConfirmButton(
                    modifier = Modifier.weight(1f),
                    iconRes = confirmIcon,
                    text = confirmText,
                    onClick = onConfirm
                )
            }
        }
        Screen2ButtonArrangement.Vertical -> {
            // The vertical order is the reverse of the horizontal one, with confirm on top and
            // cancel below. Each button fills the column width.
            Column(
                verticalArrangement = Arrangement.spacedBy(getScaleValue(24).dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Screen2ConfirmButton(iconRes = confirmIcon, text = confirmText, onClick = onConfirm)
                Screen2CancelButton(iconRes = cancelIcon, text = cancelText, onClick = onCancel)
            }
        }
    }
}

/**
 * A confirm-styled button that can auto-click. The countdown starts on the first composition and
 * ticks once a second, showing the seconds left after the label. At zero it calls the latest
 * onClick and then shows the plain label.
 */
@Composable
fun Screen2ConfirmButton(
    modifier: Modifier = Modifier,
    iconRes: Int = 0,
    text: String,
    countdownSeconds: Int? = null,
    onClick: () -> Unit = {},
) {
    // countdownSeconds is read only on first composition; later changes to the argument are
    // ignored until the button leaves composition.
    val seconds = remember { mutableStateOf(countdownSeconds) }
    // Null means no countdown. Zero or a negative value skips the loop and fires onClick as soon
    // as the effect starts.
    val isCountingDown = remember { mutableStateOf(countdownSeconds != null) }
    // The effect is launched once with key Unit, so it reads onClick through this state to call
    // the newest lambda rather than the one from the first composition.
    val currentOnClick = rememberUpdatedState(onClick)

    // Counts down once per second, then triggers the click automatically
    LaunchedEffect(Unit) {
        if (isCountingDown.value && seconds.value != null) {
            // Example with 3: the label shows "(3s)", then "(2s)" and "(1s)" one second apart, and
            // the loop ends after about three seconds. A tap is noticed only when a delay ends, so
            // the loop stops at the next tick. seconds is only ever set to a decremented number,
            // so once non-null it stays non-null.
            while (isCountingDown.value && seconds.value!! > 0) {
                delay(1000L)
                seconds.value = seconds.value!! - 1
            }
            // The automatic call happens only if no tap cleared the flag while the count ran.
            if (isCountingDown.value) {
                currentOnClick.value()
            }
            // A manual tap during the countdown stops it, so onClick does not run a second time
            // when the count reaches zero.
            isCountingDown.value = false
        }
    }
    // Every tap calls onClick. The flag only governs the automatic call and the label suffix, so
    // clearing it first also hides the suffix.
    Box(
        modifier = modifier
            .clip(shape = RoundedCornerShape(getScaleValue(8).dp))
            .height(getScaleValue(60).dp)
            .fillMaxWidth()
            .background(color = AppColors.confirmBackground())
            .clickableNoIndication(
                onClick = { isCountingDown.value = false; onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
            verticalAlignment = Alignment.Top
        ) {
            // iconRes 0 is the no-icon default; only positive resource ids are drawn.
            if (iconRes > 0) {
                Image(
                    modifier = Modifier.size(getScaleValue(24).dp),
                    painter = painterResource(iconRes),
                    contentDescription = null
                )
            }
            // The suffix is shown only while counting. It is dropped as soon as the click has
            // run.
            if (isCountingDown.value) {
                // Example: text "OK" with 5 seconds left reads "OK (5s)".
                Text(
                    text = "$text (${seconds.value}s)",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = getScaleValue(20).sp,
                        fontWeight = FontWeight.W500,
                    )
                )
            } else {
                Text(
                    text = text, style = TextStyle(
                        color = Color.White,
                        fontSize = getScaleValue(20).sp,
                        fontWeight = FontWeight.W500,
                    )
                )
            }
        }
    }
}

/**
 * Same countdown and tap rules as Screen2ConfirmButton. Only the look differs: a white fill, a 1
 * dp outline that is not scaled, and text in the border colour.
 */
@Composable
fun Screen2CancelButton(
    modifier: Modifier = Modifier,
    iconRes: Int = 0,
    text: String,
    countdownSeconds: Int? = null,
    onClick: () -> Unit = {},
) {
    // As in the confirm button, countdownSeconds takes effect only on first composition.
    val seconds = remember { mutableStateOf(countdownSeconds) }
    val isCountingDown = remember { mutableStateOf(countdownSeconds != null) }
    val currentOnClick = rememberUpdatedState(onClick)

    // Counts down once per second, then triggers the click automatically
    LaunchedEffect(Unit) {
        // A null start value never enters here, so the button behaves as a plain button.
        if (isCountingDown.value && seconds.value != null) {
            while (isCountingDown.value && seconds.value!! > 0) {
                delay(1000L)
                seconds.value = seconds.value!! - 1
            }
            // Skipped when a tap cleared the flag during the count, so a tapped button never also
            // auto-clicks.
            if (isCountingDown.value) {
                currentOnClick.value()
            }
            isCountingDown.value = false
        }
    }
    // The border reuses the clip's rounded shape, so the outline follows the clipped corners.
    Box(
        modifier = modifier
            .clip(shape = RoundedCornerShape(getScaleValue(8).dp))
            .height(getScaleValue(60).dp)
            .fillMaxWidth()
            .background(Color.White)
            .border(1.dp, AppColors2.borderColor(), RoundedCornerShape(getScaleValue(8).dp))
            .clickableNoIndication(
                onClick = { isCountingDown.value = false; onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
            verticalAlignment = Alignment.Top
        ) {
            if (iconRes > 0) {
                Image(
                    modifier = Modifier.size(getScaleValue(24).dp),
                    painter = painterResource(iconRes),
                    contentDescription = null
                )
            }
            // The suffix shows the remaining seconds only while the flag is set; a tap or the
            // automatic click removes it.
            if (isCountingDown.value) {
                Text(
                    text = "$text (${seconds.value}s)",
                    style = TextStyle(
                        color = AppColors2.borderColor(),
                        fontSize = getScaleValue(20).sp,
                        fontWeight = FontWeight.W500,
                    )
                )
            } else {
                Text(
                    text = text,
                    style = TextStyle(
                        color = AppColors2.borderColor(),
                        fontSize = getScaleValue(20).sp,
                        fontWeight = FontWeight.W500,
                    )
                )
            }
        }
    }
}
