/*
 * Builds Compose modifiers for clicks and for dashed outlines. The press-effect modifiers keep a
 * remembered pressed flag that pointer handlers set and clear, and recomposition then repaints the
 * background or border from it. The throttled modifiers keep a remembered last-click timestamp and
 * drop clicks that come too soon after it. The dashed border converts its Dp sizes to pixels while
 * drawing and passes them through drawDashedOutline to drawDashedRect.
 */
package com.fensaren.module_common.ext

import android.annotation.SuppressLint
import android.view.MotionEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitDragOrCancellation
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * Passes its arguments straight to drawDashedRect, so both functions draw the same outline.
 */
public fun DrawScope.drawDashedOutline(
    color: Color,
    strokeWidth: Float,
    dashWidth: Float,
    dashGap: Float
) {
        this.drawDashedRect(
            color = color,
            strokeWidth = strokeWidth, // 线宽
            dashWidth = dashWidth, // 每条虚线的长度
            dashGap = dashGap // 间隔
        )
    }

/* 防止快速点击
 * @param enabled 是否启用
 * @param preventQuick 是否防止快速点击
 * @param backgroundColor 背景色
 * @param normalColor 正常颜色
 * @param pressedColor 点击时颜色
 * @param borderColor 边框颜色
 * @param pressedBorderColor 点击时边框颜色
 * @param borderWidth 边框粗细
 * @param shape 形状
 * @param onClick 点击回调
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.clickWithEffect(
    enabled: Boolean = true,
    preventQuick: Boolean = false,
    backgroundColor: Color? = null,
    normalColor: Color = Color.Transparent,
    pressedColor: Color = AppColors.surfaceColor().copy(alpha = 0.05f),
    borderColor: Color? = null,
    pressedBorderColor: Color? = null,
    borderWidth: Dp = 1.dp,
    shape: Shape = RectangleShape,// ← 参数，默认无圆角
    label: String? = null,
    onPressChanged: ((Boolean) -> Unit)? = null,
    onClick: () -> Unit
): Modifier = composed {
    //false 代表没被点击，true代表被点击
    val pressed = remember { mutableStateOf(false) }
    //键盘管理
    val focusManager = LocalFocusManager.current
    //记录最后点击时间
    var lastClickTime = remember { mutableStateOf(0L) }
    // Filled by onSizeChanged and read by the ACTION_MOVE bounds check. While it is still
    // IntSize.Zero, every MOVE counts as outside and clears the press.
    val touchSize = remember { mutableStateOf(IntSize.Zero) }

    // ---- 可选：背景（先铺底） ----
    var result: Modifier = this
    // Drawn before the press layer, so the pressed or normal color is painted over this fill.
    if (backgroundColor != null) {
        result = result.background(
            color = backgroundColor,
            shape = shape
        )
    }
    // The pressed background and border below read pressed.value during composition, so each
    // change of the flag recomposes and swaps the colors.
    if (enabled) {
        // ---- 点按感知（纯互操作）----
        result = result.onSizeChanged { touchSize.value = it }.pointerInteropFilter { motionEvent ->
            when (motionEvent.action) {
                // Returning true for DOWN makes the filter receive the MOVE, UP and CANCEL events
                // that follow in the same gesture.
                MotionEvent.ACTION_DOWN -> {
                    pressed.value = true// 按压时状态
                    onPressChanged?.invoke(pressed.value)
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // Taken before the reset, so an UP that follows a MOVE out of bounds sees
                    // false and does not click.
                    val wasPressed = pressed.value
                    pressed.value = false// 恢复状态
                    onPressChanged?.invoke(pressed.value)
                    // 只有在 ACTION_UP 才回调 onClick
                    if (wasPressed && (!preventQuick || System.currentTimeMillis() - lastClickTime.value >= 1500)) {
                        // With preventQuick, a click stamped at 10000 ms blocks an UP at 11200
                        // (1200 < 1500) and allows one at 11600. The first click passes because
                        // the stored time starts at 0.
                        onClick()
                        focusManager.clearFocus()
                        // The stamp is taken after onClick and clearFocus return, so the 1500 ms
                        // window counts from the end of the handler.
                        lastClickTime.value = System.currentTimeMillis()
                    }
                    true
                }

                // MOVE outside the bounds clears the press, so an UP after dragging away does not
                // reach the click branch.
                MotionEvent.ACTION_MOVE -> {
                    // For a 200×100 px node, a MOVE at x = 210 is outside. The right and bottom
                    // edges are exclusive.
                    val inside = motionEvent.x >= 0f && motionEvent.y >= 0f &&
                        motionEvent.x < touchSize.value.width && motionEvent.y < touchSize.value.height
                    if (pressed.value && !inside) {
                        pressed.value = false
                        onPressChanged?.invoke(pressed.value)
                    }
                    true
                }
                // CANCEL only resets the press and never clicks.
                MotionEvent.ACTION_CANCEL -> {
                    pressed.value = false// 恢复原状态
                    onPressChanged?.invoke(pressed.value)
                    true
                }

                else -> {
                    // Any other action code also clears the press, and returning false reports
                    // that this filter did not handle the event.
                    pressed.value = false // 恢复原状态
                    onPressChanged?.invoke(pressed.value)
                    false }
            }
        }
        // Apply background
        result = result.background(
            color = if (pressed.value) pressedColor else normalColor,
            shape = shape
        )
        // Apply border only when both colors are provided
        if (borderColor != null && pressedBorderColor != null) {
            result = result.border(
                width = borderWidth,
                color = if (pressed.value) pressedBorderColor else borderColor,
                shape = shape
            )
        }
    } else {
        // When disabled, normalColor is drawn only if no backgroundColor was given, so the two
        // fills are never stacked.
        if (backgroundColor == null) result = result.background(normalColor, shape)
        // Apply border when provided
        if (borderColor != null) {
            // Unlike the enabled branch, this branch needs only borderColor. pressedBorderColor is
            // ignored because no press is tracked.
            result = result.border(
                width = borderWidth,
                color = borderColor,
                shape = shape
            )
        }
    }
    // Returns the receiver unchanged when disabled and no colors or border are given.
    result
}

/**
 * Uses clickWithEffect with its other defaults, so it is enabled and unthrottled and darkens the
 * node with 30% black while pressed.
 */
fun Modifier.clickWithDimEffect(
    onClick: () -> Unit
): Modifier = clickWithEffect(pressedColor = Color.Black.copy(alpha = 0.3f), onClick = onClick)

/**
 * 无点击效果的点击
 */
fun Modifier.clickableNoIndication(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    label: String? = null,
    onClick: () -> Unit,
): Modifier = composed {
    // Remembered so that the same source lives across recompositions of this node.
    val interactionSource = remember { MutableInteractionSource() }
    // indication = null removes the visual press feedback. Click handling and the semantics label
    // and role stay.
    clickable(indication = null, enabled = enabled, interactionSource = interactionSource,  onClickLabel = onClickLabel, role = role, onClick = onClick)
}

fun Modifier.clickableNoIndicationPreventQuick(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    label: String? = null,
    intervalMillis: Long = 1500L, // 防抖间隔时间
    onClick: () -> Unit,
): Modifier {
    var onClick2: () -> Unit = onClick
    // Forwards with no indication, so it behaves like clickableNoIndication plus the interval
    // check in clickablePreventQuick.
    return clickablePreventQuick(indication = null, enabled = enabled, onClickLabel = onClickLabel, role = role, intervalMillis = intervalMillis, onClick = onClick2)
}

fun Modifier.clickablePreventQuick(
    indication: Indication?,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    label: String? = null,
    intervalMillis: Long, // 防抖间隔时间
    onClick: () -> Unit,
): Modifier = composed {
    // Starts at 0, so the first click always clears the interval check.
    val lastClickTime = remember { mutableStateOf(0L) }
    val interactionSource = remember { MutableInteractionSource() }
    clickable(
        indication = indication,
        interactionSource = interactionSource,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role
    ) {
        // Clicks inside the interval are dropped, not queued. With intervalMillis = 1500, a second
        // click 800 ms after the first does nothing.
        if (System.currentTimeMillis() - lastClickTime.value >= intervalMillis) {
            onClick()
            // Stamped after onClick returns, so a slow handler pushes the next allowed click
            // further back.
            lastClickTime.value = System.currentTimeMillis()
        }
    }
}

/**
 * Clicks with no indication, throttled at a fixed 1500 ms, and clears focus on each accepted
 * click.
 */
fun Modifier.clickableWithClearFocus(
    label: String? = null,
    onClick: (() -> Unit)? = null
): Modifier = composed {
    val keyboardController = LocalFocusManager.current
    val lastClickTime = remember { mutableStateOf(0L) }
    val interactionSource = remember { MutableInteractionSource() }
    // clearFocus runs on each accepted click even when onClick is null, so the modifier can also
    // just dismiss focus.
    clickable(indication = null, interactionSource = interactionSource, onClick = {
        if (System.currentTimeMillis() - lastClickTime.value >= 1500) {
            onClick?.invoke()
            keyboardController.clearFocus()
            lastClickTime.value = System.currentTimeMillis()
        }
    })
}

// 自定义无点击效果的修饰符
fun Modifier.clickableWithInteraction(
    interactionSource: MutableInteractionSource,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    label: String? = null,
    intervalMillis: Long = 0L,
    clearFocusOnClick: Boolean = true,
    onClick: () -> Unit
) = composed {
    // Unlike the other clickable helpers, this one takes its interaction source from the caller,
    // so the caller can observe press and hover interactions.
    val keyboardController = LocalFocusManager.current

    // With the default intervalMillis of 0, every click passes unless the wall clock moved
    // backward.
    val lastClickTime = remember { mutableStateOf(0L) }
    clickable(indication = null,
        enabled = enabled,
        interactionSource = interactionSource,
        onClickLabel = onClickLabel,
        role = role,
        onClick = {
            if (System.currentTimeMillis() - lastClickTime.value >= intervalMillis) {
                // Stamped before clearFocus and onClick run, so the interval counts from when the
                // click was accepted.
                lastClickTime.value = System.currentTimeMillis()
                if (clearFocusOnClick){
                    keyboardController.clearFocus()
                }
                // Focus is cleared first, so onClick already sees the cleared focus.
                onClick()
            }
        })
}

/**
 * Press-effect modifier built on detectTapGestures for tap, double tap and long press. The gesture
 * block, together with the callbacks and flags it captured, is kept until key changes. When
 * disabled, only backgroundColor is applied and no press color is drawn.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.combinedClickWithEffect(
    key: Any,
    enabled: Boolean = true,
    preventQuick: Boolean = false,
    backgroundColor: Color? = null,
    normalColor: Color = Color.Transparent,
    pressedColor: Color = AppColors.surfaceColor().copy(alpha = 0.05f),
    shape: Shape = RectangleShape,// ← 参数，默认无圆角
    label: String? = null,
    onPressChanged: ((Boolean) -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onDoubleClick: (() -> Unit)? = null,
    onClick: () -> Unit
): Modifier = composed {
    //false 代表没被点击，true代表被点击
    val pressed = remember { mutableStateOf(false) }
    //键盘管理
    val focusManager = LocalFocusManager.current
    //记录最后点击时间
    var lastClickTime = remember { mutableStateOf(0L) }
    // ---- 可选：背景（先铺底） ----
    var result: Modifier = this
    // Painted under the pressed or normal background that is added when the node is enabled.
    if (backgroundColor != null) {
        result = result.background(
            color = backgroundColor,
            shape = shape
        )
    }
    // Two pointerInput blocks both see each gesture. The first reports taps, and the second only
    // clears the pressed flag when the pointer goes away.
    if (enabled) {
        // Merge click handlers into pointerInput block
        result = result
            .pointerInput(key) {
                // onLongPress is supplied only when onLongClick is set; without it a long hold still
                // ends in onTap. A non-null onDoubleClick
                // delays onTap until the double-tap timeout has passed.
                detectTapGestures(
                    onDoubleTap = if (onDoubleClick != null) {
                        {
                            // The press is cleared before the caller's handler runs, so
                            // onPressChanged(false) comes before onDoubleClick.
                            pressed.value = false // 恢复回去
                            onPressChanged?.invoke(pressed.value)
                            onDoubleClick()
                        }
                    } else null,
                    onLongPress = if (onLongClick != null) {
                        {
                            // Same order as double tap: onPressChanged(false) comes first, then
                            // onLongClick.
                            pressed.value = false // 恢复回去
                            onPressChanged?.invoke(pressed.value)
                            onLongClick()
                        }
                    } else null,
                    onPress = {
                        pressed.value = true // 按压时状态
                        onPressChanged?.invoke(pressed.value)
                    },
                    onTap = {
                        pressed.value = false // 恢复回去
                        onPressChanged?.invoke(pressed.value)
                        if (!preventQuick || System.currentTimeMillis() - lastClickTime.value >= 1500) {
                            // onTap uses the same 1500 ms window as clickWithEffect. Double taps
                            // and long presses are not throttled.
                            onClick()
                            focusManager.clearFocus()
                            lastClickTime.value = System.currentTimeMillis()
                        }
                    }
                )
            }
            .pointerInput(Unit) {
                // Keyed on Unit, so this watcher is never restarted and handles each gesture one
                // after another.
                forEachGesture {
                    awaitPointerEventScope {
                        // Waits for the first pointer down of each gesture.
                        val down: PointerInputChange = awaitFirstDown()
                        do {
                            // The loop ends once a change is an up, or when the call returns null,
                            // and both cases lead to the reset below.
                            val change = awaitDragOrCancellation(down.id) ?: break
                        } while (!change.changedToUp())

                        // Pointer released (either up or cancel)
                        pressed.value = false
                        // This covers gestures where none of the tap callbacks clears the press,
                        // such as a cancelled one.
                        onPressChanged?.invoke(pressed.value)
                    }
                }
            }
            .background(if (pressed.value) pressedColor else normalColor, shape)
    }
    // Unlike clickWithEffect, no normalColor background is drawn when disabled.
    result
}

/* 无点击效果的组合点击
 * @param enabled 是否启用
 * @param onClick 点击事件
 * @param onDoubleClick 双击事件
 * @param onLongClick 长按事件
 */
@SuppressLint("ModifierFactoryUnreferencedReceiver")
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.combinedClickableNoIndication(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    label: String? = null,
    onLongClickLabel: String? = null,
    onLongClick: (() -> Unit)? = null,
    onDoubleClick: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = composed(
    inspectorInfo =
        debugInspectorInfo {
            // The name and properties are what the layout inspector shows for this modifier. The
            // block only builds them while debug inspector info is turned on.
            name = "combinedClickable"
            properties.apply {
                set("enabled", enabled)
                set("onClickLabel", onClickLabel)
                set("role", role)
                set("onClick", onClick)
                set("onDoubleClick", onDoubleClick)
                set("onLongClick", onLongClick)
                set("onLongClickLabel", onLongClickLabel)
            }
        }

) {
    // Remembered so the same source lives across recompositions of this node.
    val interactionSource = remember { MutableInteractionSource() }
    // Built on the bare Modifier inside composed. composed attaches the result where this modifier
    // sits in the caller's chain.
    Modifier.combinedClickable(
        indication = null,
        enabled = enabled,
        interactionSource = interactionSource,
        onClickLabel = onClickLabel,
        role = role,
        onLongClickLabel = onLongClickLabel,
        onLongClick = onLongClick,
        onDoubleClick = onDoubleClick,
        onClick = onClick
    )
}

//自定义虚线边框
fun Modifier.dashedBorder(
    color: Color,
    strokeWidth: Dp,
    dashWidth: Dp,
    dashGap: Dp
): Modifier = then(
    Modifier.drawBehind {
        // Dp values are converted to pixels here, inside the draw scope, so the current density is
        // used.
        drawDashedOutline(
            color = color,
            strokeWidth = strokeWidth.toPx(),
            dashWidth = dashWidth.toPx(),
            dashGap = dashGap.toPx()
        )
    }
)

/**
 * Strokes the outline of the current draw size with a dash pattern.
 */
fun DrawScope.drawDashedRect(
    color: Color,
    strokeWidth: Float, // 线宽
    dashWidth: Float, // 每条虚线的长度
    dashGap: Float // 间隔
) {
    // 构建虚线样式
    val dashPath = Path().apply {
        // The path follows the node's bounds, from (0, 0) to size. A stroke is centered on its
        // path, so half the stroke width falls outside the node. With a 4 px stroke, 2 px fall
        // outside.
        addRect(Rect(Offset(0f, 0f), size))
    }

    // The dash pattern alternates dashWidth on and dashGap off from phase 0. With a 10 px dash and
    // a 5 px gap it repeats every 15 px. Butt caps keep each dash exactly dashWidth long.
    drawPath(
        path = dashPath,
        color = color,
        style = Stroke(
            width = strokeWidth,
            cap = StrokeCap.Butt,
            join = StrokeJoin.Miter,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashWidth, dashGap), 0f)
        )
    )
}
