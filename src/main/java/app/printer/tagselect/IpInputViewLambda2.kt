package app.printer.tagselect

import androidx.compose.runtime.Composable

// Empty content slot.
internal val IpInputViewLambda2: @Composable () -> Unit = {}
