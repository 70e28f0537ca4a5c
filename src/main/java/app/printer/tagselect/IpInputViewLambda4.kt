package app.printer.tagselect

import androidx.compose.runtime.Composable

// Empty content slot.
internal val IpInputViewLambda4: @Composable () -> Unit = {}
