/*
 * Shows a centered toast overlay with an optional icon above the text, styled as a large variant
 * or a compact one. It asks the caller to dismiss it two seconds after the text appears or
 * changes. The caller must remove it from composition in onDismissRequest, and a full-screen layer
 * blocks touches beneath while it shows.
 */
package app.register

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.screen2.components.CommonToastSize

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Only CommonToastSize.LARGE selects the large styling; MEDIUM, any other value and null all get
 * the compact styling.
 */
@Composable
fun CommonToast(
    text: String,
    iconRes: Int? = null,
    size: CommonToastSize? = CommonToastSize.MEDIUM,
    onDismissRequest: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Dismiss the toast two seconds after the text is shown or changes.
    LaunchedEffect(text) {
        // LaunchedEffect cancels this child coroutine when the text key changes or the toast
        // leaves composition, so a pending dismissal for old text never fires.
        launch {
            delay(2000)
            onDismissRequest()
        }
    }
    val isLarge = size == CommonToastSize.LARGE
    // Each size passes through getScaleValue before becoming dp, for example 300 for the large
    // width and 208 for the compact one.
    val boxWidth = (if (isLarge) getScaleValue(300) else getScaleValue(208)).dp
    val contentPadding = PaddingValues(
        horizontal = (if (isLarge) getScaleValue(20) else getScaleValue(16)).dp,
        vertical = (if (isLarge) getScaleValue(40) else getScaleValue(16)).dp
    )
    // The gap between icon and text is 20 (large) or 8 (compact) before scaling, with the content
    // centered vertically.
    val spacing = if (isLarge) Arrangement.spacedBy(
        (if (isLarge) getScaleValue(20) else getScaleValue(8)).dp,
        Alignment.CenterVertically
    ) else Arrangement.spacedBy(
        (if (isLarge) getScaleValue(20) else getScaleValue(8)).dp,
        Alignment.CenterVertically
    )
    val corner = if (isLarge) RoundedCornerShape(
        getScaleValue(12).dp
    ) else
        RoundedCornerShape(
            getScaleValue(8).dp
        )
    // Both colors are about 80% opaque, since the 0xCC alpha byte is 204/255.
    val bgColor = if (isLarge) Color.Black.copy(alpha = 0.8f) else Color(0xCC28282C)
    val iconSize = if (isLarge) getScaleValue(60).dp else getScaleValue(44).dp
    val textFont = if (isLarge) TextStyle(
        color = Color.White,
        fontSize = getScaleValue(20).sp,
        fontWeight = FontWeight(500)
    ) else TextStyle(
        color = Color.White,
        fontSize = getScaleValue(16).sp,
        fontWeight = FontWeight(400)
    )
    // Full-screen box swallows clicks so the content beneath stays untouched while the toast shows.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickableNoIndication {},
        contentAlignment = Alignment.Center
    ) {
        // Clipping before the background makes the fill follow the rounded corners, and padding
        // after the background lets the fill cover the padded area.
        Column(
            modifier = Modifier
                .width(boxWidth)
                .clip(corner)
                .background(bgColor)
                .padding(contentPadding),
            verticalArrangement = spacing,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is drawn only when iconRes is non-null and is skipped by accessibility
            // services; its own empty click also consumes taps.
            iconRes?.let {
                Image(
                    painterResource(it),
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize)
                        .clickableNoIndication { }
                )
            }
            // Centered text wraps inside the width left after padding, for example 208 minus 16 on
            // each side leaves 176 before scaling.
            Text(
                text = text,
                style = textFont,
                textAlign = TextAlign.Center
            )
        }
    }
}
