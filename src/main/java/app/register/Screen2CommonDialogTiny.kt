/*
 * Draws a dialog inline in the current composition: while visible, a tinted full-size Box centres
 * a white rounded card of the given width. The card stacks an optional icon, title, message,
 * subtitle and caller content above a button group chosen by buttonArrangement, with an optional
 * close icon at its top-right corner. The function keeps no state of its own, so the caller owns
 * visible and must set it to false in onDismissRequest, onConfirm or onCancel for the dialog to go
 * away. Back presses, scrim taps and the close icon all call onDismissRequest, and
 * dialogProperties controls the first two.
 */
package app.register

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.ui.screen2.components.Screen2TinyType
import theme.AppColors2

/**
 * A customizable dialog component with support for various styles and interactions
 *
 * Features:
 * - Optional icon display
 * - Title, message and subtitle support
 * - Multiple button arrangements (vertical, horizontal, single)
 * - Support for additional custom content
 * - Close button option
 * - Configurable width
 */
@Composable
fun Screen2CommonDialogTiny(
    // Visibility control
    visible: Boolean,

    // Text content parameters
    title: String = "",
    message: String = "",
    subtitle: String = "",

    // Text styling parameters
    messageStyle: TextStyle = TextStyle(
        color = AppColors2.titleColor(),
        fontSize = getScaleValue(20).sp,
        fontWeight = FontWeight.W400
    ),

    // Icon parameter
    iconType: Screen2TinyType? = null, // null means no icon will be shown

    // Button configuration
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIcon: Int? = null,
    cancelIcon: Int? = null,
    buttonArrangement: Screen2TinyButtonArrangement = Screen2TinyButtonArrangement.Single,

    // Dialog behavior parameters
    dialogProperties: DialogProperties = DialogProperties(),
    showCloseIcon: Boolean = false,

    // Event handlers
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,

    // Layout parameters
    width: Dp = getScaleValue(400).dp,

    // Optional custom content
    content: (@Composable () -> Unit)? = null,
) {
    // Registered outside the visibility check, but enabled only while the dialog is visible.
    // Only when visible and dismissOnBackPress is true does a back press call
    // onDismissRequest.
    BackHandler(enabled = visible) {
        if (visible && dialogProperties.dismissOnBackPress) {
            onDismissRequest()
        }
    }
    // When visible is false nothing below is composed. The overlay is a plain Box that fills
    // whatever space the parent gives it, not a separate window. Of dialogProperties, only
    // dismissOnBackPress and dismissOnClickOutside are read.
    if (visible) {
        // Full-screen overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.backgroundColor())
                .clickableNoIndication {
                    // The scrim stays clickable even when dismissOnClickOutside is false, so taps
                    // on it never reach content drawn beneath it. The flag only decides whether
                    // onDismissRequest is called.
                    if (dialogProperties.dismissOnClickOutside) {
                        onDismissRequest()
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // Main dialog container
            Box(
                modifier = Modifier
                    .width(width)
                    .clip(RoundedCornerShape(getScaleValue(12).dp))
                    .background(Color.White)
                    .clickableNoIndication { /* Prevent click propagation to background */ }
                    .padding(getScaleValue(24).dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Sections appear in a fixed order: icon, title, message, subtitle, custom
                // content, buttons. Spacing comes from each section's own top padding, and the
                // title has none. For example, with an empty title and a non-empty message, the
                // message still starts 24 scaled units below the card's top padding.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {

                    // Optional icon section
                    iconType?.let { type ->
                        Image(
                            painter = painterResource(R.drawable.ic_pay_success),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(bottom = getScaleValue(16).dp)
                                .size(getScaleValue(80).dp)
                        )
                    }

                    // Optional title section
                    if (title.isNotEmpty()) {
                        // The title size depends on showCloseIcon. It is 22 when the close icon is
                        // shown and 24 otherwise, both passed through getScaleValue, and its
                        // colour and weight are fixed.
                        Text(
                            text = title,
                            modifier = Modifier,
                            style = TextStyle(
                                color = AppColors2.textColor(),
                                fontSize = getScaleValue(
                                    if (showCloseIcon) {
                                        22
                                    } else {
                                        24
                                    }
                                ).sp,
                                fontWeight = FontWeight.W600
                            ),
                            textAlign = TextAlign.Center
                        )
                    }

                    // Optional message section
                    if (message.isNotEmpty()) {
                        // The caller's messageStyle replaces the whole default style, which uses
                        // titleColor at scaled size 20. Centre alignment is still applied either
                        // way.
                        Text(
                            text = message,
                            modifier = Modifier.padding(top = getScaleValue(24).dp),
                            style = messageStyle,
                            textAlign = TextAlign.Center
                        )
                    }

                    // Optional subtitle section
                    if (subtitle.isNotEmpty()) {
                        // Unlike the message, the subtitle's style cannot be overridden. It always
                        // uses textColor at scaled size 18, with a 12-unit top gap instead of 24.
                        Text(
                            text = subtitle,
                            modifier = Modifier.padding(
                                top = getScaleValue(12).dp,
                            ),
                            style = TextStyle(
                                color = AppColors2.textColor(),
                                fontSize = getScaleValue(18).sp,
                                fontWeight = FontWeight.W400
                            ),
                            textAlign = TextAlign.Center
                        )
                    }

                    // Optional custom content section
                    content?.invoke()

                    // Button arrangement section
                    when (buttonArrangement) {
                        // Confirm sits above cancel with a 12-unit gap, and each button gets its
                        // own trailing icon when one is given.
                        Screen2TinyButtonArrangement.Vertical -> {
                            // Vertical arrangement of buttons
                            Column(
                                modifier = Modifier.padding(top = getScaleValue(24).dp),
                                verticalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Screen2ConfirmButton(
                                    onClick = onConfirm,
                                    text = confirmText,
                                    trailingIcon = confirmIcon
                                )
                                Screen2CancelButton(
                                    onClick = onCancel,
                                    text = cancelText,
                                    trailingIcon = cancelIcon
                                )
                            }
                        }

                        // Cancel comes first, which is the left side in left-to-right layouts, and
                        // confirm comes second. Each button has weight 1f, so the two split the
                        // width left after the 16-unit gap. Assuming getScaleValue scales
                        // proportionally, the default width 400 minus 24 padding on each side
                        // leaves 352, and after the gap each button gets 168. confirmIcon and
                        // cancelIcon are not passed in this arrangement.
                        Screen2TinyButtonArrangement.Horizontal -> {
                            // Horizontal arrangement of buttons
                            Row(
                                modifier = Modifier.padding(top = getScaleValue(24).dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(getScaleValue(16).dp)
                            ) {
                                Screen2CancelButton(
                                    modifier = Modifier.weight(1f),
                                    onClick = onCancel,
                                    text = cancelText,
                                )
                                Screen2ConfirmButton(
                                    modifier = Modifier.weight(1f),
                                    onClick = onConfirm,
                                    text = confirmText,
                                )
                            }
                        }

                        // This is the default arrangement. Only the confirm button is shown, so
                        // onCancel, cancelText and cancelIcon have no effect.
                        Screen2TinyButtonArrangement.Single -> {
                            // Single button arrangement
                            Screen2ConfirmButton(
                                modifier = Modifier.padding(top = getScaleValue(24).dp),
                                onClick = onConfirm,
                                text = confirmText,
                                trailingIcon = confirmIcon,
                            )
                        }

                        // No buttons are drawn. The dialog can then only end through the close
                        // icon, a back press or scrim tap allowed by dialogProperties, or the
                        // caller's own content changing visible.
                        Screen2TinyButtonArrangement.None -> {}

                        else -> {}
                    }
                }

                // Optional close icon section
                if (showCloseIcon) {
                    // This Box is a sibling of the Column inside the padded card, aligned TopEnd.
                    // It therefore overlaps the column's top-right area and can overlap a long
                    // title rather than pushing it aside. Tapping it always calls
                    // onDismissRequest, whatever dialogProperties say, and never calls onCancel.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .clickableNoIndication {
                                onDismissRequest()
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.icon_screen2_common_dialog_close),
                            contentDescription = null,
                        )
                    }
                }
            }
        }
    }
}
