/*
 * Groups the four empty IpInputView content slots into one object, so callers share the same
 * lambda instances.
 */
package app.printer.tagselect

import androidx.compose.runtime.Composable

internal object IpInputViewSingletons {
    val lambda1: @Composable () -> Unit = IpInputViewLambda1
    val lambda2: @Composable () -> Unit = IpInputViewLambda2
    val lambda3: @Composable () -> Unit = IpInputViewLambda3
    val lambda4: @Composable () -> Unit = IpInputViewLambda4
}
