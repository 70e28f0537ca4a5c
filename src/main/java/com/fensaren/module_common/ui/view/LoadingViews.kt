package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography
import theme.NewOverlayColor

/** The spinner with an optional line of text under it, centred in the space it is given. */
@Composable
private fun LoadingContent(text: String?, modifier: Modifier, textColor: Color) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CommonLoading()
        if (!text.isNullOrBlank()) {
            Text(
                text = text,
                modifier = Modifier.padding(top = 12.dp, start = 24.dp, end = 24.dp),
                style = AppTypography.body().copy(color = textColor),
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * The loading page: a spinner and an optional message filling the space it is given. It takes the
 * taps, so nothing under it can be tapped while it shows. The callers name the message text, msg,
 * message or str.
 */
@Composable
fun LoadingView(
    text: String? = null,
    msg: String? = null,
    message: String? = null,
    str: String? = null,
) {
    LoadingContent(
        text = text ?: msg ?: message ?: str,
        modifier = Modifier.fillMaxSize().clickableNoIndication {},
        textColor = AppColors.textPrimary()
    )
}

/** A spinner with an optional message, filling the space it is given (a list or page while it loads). */
@Composable
fun LoadingIndicators(message: String? = null) {
    LoadingContent(text = message, modifier = Modifier.fillMaxSize(), textColor = AppColors.textPrimary())
}

/** A spinner with a message over a dimmed screen, taking all taps while it shows. */
@Composable
fun LoadingIndicator(message: String? = null) {
    LoadingContent(
        text = message,
        modifier = Modifier
            .fillMaxSize()
            .background(NewOverlayColor.dialogOverlayFillColor)
            .clickableNoIndication {},
        textColor = Color.White
    )
}

/** A loading dialog that the user cannot close: spinner and message on a dark card. */
@Composable
fun LoadingDialog(message: String? = null) {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Box(
            modifier = Modifier
                .background(Color.Black.copy(alpha = 0.8f), theme.AppShapes.dialogShape())
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            LoadingContent(text = message, modifier = Modifier, textColor = Color.White)
        }
    }
}

/** A dimmed, tap-taking cover with a spinner and message, shown while visible holds true. */
@Composable
fun LoadingOverlay(visible: State<Boolean>, text: String? = null) {
    if (visible.value) LoadingIndicator(text)
}

/** A dimmed, tap-taking cover with a spinner and message. */
@Composable
fun LoadingOverlay(text: String? = null) {
    LoadingIndicator(text)
}

/** The loading cover with the app's current loading message. */
@Composable
fun showLoadingMessage(message: String) {
    LoadingIndicator(message)
}

/**
 * The empty state: an image and a line of text, centred. The callers name the text text, message,
 * title or viewType and the image imageRes or icon.
 */
@Composable
fun EmptyView(
    modifier: Modifier = Modifier,
    imageRes: Int? = null,
    text: String? = null,
    message: String? = null,
    title: String? = null,
    viewType: String? = null,
    icon: Int? = null,
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = imageRes ?: icon ?: R.drawable.ic_empty_normal),
            contentDescription = null,
            modifier = Modifier.size(width = 160.dp, height = 124.dp)
        )
        val line = text ?: message ?: title ?: viewType ?: stringResource(R.string.common_no_data_yet)
        Text(
            text = line,
            modifier = Modifier.padding(top = 12.dp),
            style = AppTypography.hintText().copy(color = AppColors.textSecondary()),
            textAlign = TextAlign.Center
        )
    }
}
