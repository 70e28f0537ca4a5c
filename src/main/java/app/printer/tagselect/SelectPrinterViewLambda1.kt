package app.printer.tagselect

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import printer.ipinput.IpInputSection

// Content of a DropdownMenuItem.
internal val SelectPrinterViewLambda1: @Composable RowScope.() -> Unit = {
    IpInputSection()
}
