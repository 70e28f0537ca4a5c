/*
 * Shows a loading animation that loops forever, played from the bundled asset lottie_loading.json
 * at 72dp and centred in a Box that takes the caller's modifier, with an empty handler given to
 * clickableNoIndication.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.fensaren.module_common.ext.clickableNoIndication

/**
 * 全局通用加载动画
 *
 * 用法示例：
 * var isLoading by remember { mutableStateOf(false) }
 * if (isLoading) CommonLoading(Modifier.align(Alignment.Center))
 */
@Composable
fun CommonLoading(modifier: Modifier = Modifier) {
    // The composition loads asynchronously and is null until ready, so LottieAnimation draws
    // nothing for the first frames.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.Asset("lottie_loading.json")
    )

    Box(
        modifier = modifier
            .clickableNoIndication {},
        contentAlignment = Alignment.Center,
    ) {
        // IterateForever keeps looping for as long as this composable stays in composition.
        LottieAnimation(
            composition,
            modifier = Modifier.size(72.dp),
            iterations = LottieConstants.IterateForever
        )
    }
}
