/*
 * Two composable overloads draw a centered loading spinner as a full-screen overlay. One is a
 * fixed square, and the other is a fixed-width panel with an optional caption under the spinner.
 * Each stacks a full-screen Box with an empty no-indication click handler, a rounded translucent
 * dark Column, and an Image turned by an infinite linear 0 to 360 degree rotation every 1000 ms.
 * Every size passes through scaleValue before becoming dp or sp. The overloads share no state, and
 * each call remembers its own transition.
 */
package app.register

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.scaleValue
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication

/**
 * 显示一个加载动画view。
 *
 * 布局和样式：
 * - Box：整个屏幕的容器，设置为全屏，并拦截点击。
 * - Column：背景颜色为 #CC28282C 的圆角容器，用于放置加载动画，内容居中对齐。
 * - Image：加载动画的图片，使用 `loading` 资源，并通过 `rotate` 修饰符实现动画效果，顺时针旋转 360 度。
 *
 * 动画：
 * - 使用 `rememberInfiniteTransition` 和 `animateFloat` 实现无限旋转的动画效果，持续 1000 毫秒。
 */
@Composable
fun Screen2CommonLoadingView() {
    // The box spans all available space and centers its child, so the panel sits mid-screen at any
    // screen size, and the empty handler receives taps on the overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickableNoIndication({ }),  // 确保背景不可点击
        contentAlignment = Alignment.Center
    ) {
        // Clip comes before background so the tint stays inside the rounded corners, and padding
        // comes after it so the padded border is tinted too. With scaleValue at 1, 100 minus 2×16
        // padding leaves 68 units, enough for the 44-unit image.
        Column(
            modifier = Modifier
                .size(100.scaleValue.dp)  // 宽度和高度都设置为100，使用正方形容器
                .clip(RoundedCornerShape(8.scaleValue.dp))  // 设置圆角，半径为8
                .background(Color(0xCC28282C))  // 设置半透明背景，#CC28282C 转换为 Kotlin 中的颜色值
                .padding(16.scaleValue.dp),  // 添加内边距
            verticalArrangement = Arrangement.Center,  // 设置子视图垂直居中
            horizontalAlignment = Alignment.CenterHorizontally  // 设置子视图水平居中
        ) {
            // 创建一个无限循环的动画值，从 0f 到 360f，模拟旋转效果
            val infiniteTransition = rememberInfiniteTransition()
            // LinearEasing gives a constant speed of 0.36 degrees per ms, so the value is 90 at
            // 250 ms. The default Restart repeat mode jumps from 360 back to 0, which looks the
            // same on screen.
            val rotation by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = 1000,
                        easing = LinearEasing
                    ), // 定义动画的持续时间和缓动效果
                )
            )
            // A null contentDescription marks the image as decorative for accessibility. Reading
            // rotation in the modifier recomposes this image on every animation frame, and it
            // turns around the center of its 44-unit square.
            Image(
                painter = painterResource(R.drawable.loading),  // 加载动画图片资源
                contentDescription = null,
                modifier = Modifier
                    .size(44.scaleValue.dp)
                    .rotate(rotation)
                    .clickableNoIndication({}),// 使用 rotate 修饰符旋转图片，rotation 是动画当前的旋转角度
            )
        }
    }
}

/**
 * 显示一个加载动画和加载文案。
 *
 * 布局和样式：
 * - Box：背景为透明的全屏容器，并拦截点击。
 * - Column：固定宽度，背景色为 #CC28282C 的圆角容器，用于放置加载动画和文本，内容居中对齐。
 * - Image：加载动画，使用 `loading` 资源，并通过 `rotate` 修饰符实现动画效果，顺时针旋转 360 度。
 * - Text：文案不为空白时显示加载文案
 *
 * 动画：
 * - 使用 `rememberInfiniteTransition` 和 `animateFloat` 实现无限旋转的动画效果，持续 1000 毫秒。
 */
@Composable
fun Screen2CommonLoadingView(text: String) {
    // A transparent background draws nothing, so whatever is underneath stays visible while the
    // full-size box still receives taps.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent)
            .clickableNoIndication({}),  // 确保背景不可点击
        contentAlignment = Alignment.Center
    ) {
        // Only the width is fixed and the height wraps its content, so the panel grows taller as
        // the caption wraps onto more lines.
        Column(
            modifier = Modifier
                .width(219.scaleValue.dp)
                .clip(RoundedCornerShape(8.scaleValue.dp))  // 设置圆角，半径为8
                .background(Color(0xCC28282C))  // 设置半透明背景，#CC28282C 转换为 Kotlin 中的颜色值
                .padding(16.scaleValue.dp),  // 添加内边距
            verticalArrangement = Arrangement.Center,  // 设置子视图垂直居中
            horizontalAlignment = Alignment.CenterHorizontally  // 设置子视图水平居中
        ) {
            // 创建一个无限循环的动画值，从 0f 到 360f，模拟旋转效果
            val infiniteTransition = rememberInfiniteTransition()
            // This works the same as the square variant: one turn per 1000 ms at constant speed,
            // restarting at 0.
            val rotation by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = 1000,
                        easing = LinearEasing
                    ), // 定义动画的持续时间和缓动效果
                )
            )
            Image(
                painter = painterResource(R.drawable.loading),  // 加载动画图片资源
                contentDescription = null,
                modifier = Modifier
                    .size(44.scaleValue.dp)
                    .rotate(rotation)
                    .clickableNoIndication({}),// 使用 rotate 修饰符旋转图片，rotation 是动画当前的旋转角度
            )
            // isNotBlank hides both "" and whitespace-only captions. Those leave a panel 16+44+16
            // = 76 units tall at a scaleValue of 1.
            if (text.isNotBlank()) {
                // The caption gets 219 minus 32 = 187 scaled units of width and wraps centered
                // within it, with 8 units of space above it separating it from the spinner.
                Text(
                    text,
                    modifier = Modifier.padding(top = 8.scaleValue.dp),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 16.scaleValue.sp,
                        fontWeight = FontWeight.W400,
                    ),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
