/*
 * Exposes the two DropdownMenuItem content lambdas, each rendering IpInputSection, through one
 * shared object.
 */
package app.printer.tagselect

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object SelectPrinterViewSingletons {
    val lambda1: @Composable RowScope.() -> Unit = SelectPrinterViewLambda1
    val lambda2: @Composable RowScope.() -> Unit = SelectPrinterViewLambda2
}
