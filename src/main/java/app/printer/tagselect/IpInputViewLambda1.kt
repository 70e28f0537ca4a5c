package app.printer.tagselect

import androidx.compose.runtime.Composable

// Empty content slot.
internal val IpInputViewLambda1: @Composable () -> Unit = {}
