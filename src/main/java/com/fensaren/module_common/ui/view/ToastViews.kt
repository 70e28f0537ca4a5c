package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.common.ui.ToastManager
import kotlinx.coroutines.delay
import theme.AppTypography

/**
 * The main screen's toast: a dark rounded card in the middle of the screen with an optional icon
 * over the text, larger for LARGE. It calls onDismiss once duration (ms) has passed since the text
 * was shown or changed; the caller removes it there.
 */
@Composable
fun Toast(
    text: String,
    iconRes: Int? = null,
    size: CommonToastSize? = null,
    duration: Long = 1000,
    onDismiss: () -> Unit,
) {
    val dismiss = rememberUpdatedState(onDismiss)
    LaunchedEffect(text) {
        delay(duration)
        dismiss.value()
    }
    val large = size == CommonToastSize.LARGE
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .widthIn(min = if (large) 240.dp else 160.dp, max = if (large) 400.dp else 320.dp)
                .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(if (large) 12.dp else 8.dp))
                .padding(horizontal = if (large) 24.dp else 16.dp, vertical = if (large) 28.dp else 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (iconRes != null && iconRes != 0) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(if (large) 48.dp else 32.dp)
                )
            }
            Text(
                text = text,
                style = AppTypography.body().copy(color = Color.White),
                textAlign = TextAlign.Center
            )
        }
    }
}

/** The main screen's toast with the app's default duration (see Toast); onDismiss may be given trailing. */
@Composable
fun ToastView(
    text: String,
    iconRes: Int? = null,
    size: CommonToastSize? = null,
    onDismiss: () -> Unit,
) {
    Toast(text = text, iconRes = iconRes, size = size, duration = ToastManager.toastDuration, onDismiss = onDismiss)
}
