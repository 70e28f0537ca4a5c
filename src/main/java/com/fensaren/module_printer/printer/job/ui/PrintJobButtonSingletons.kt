/*
 * Holds the row contents of the reprint and delete buttons as shared composable lambdas for a
 * RowScope, such as a button's content slot. Each one draws a 20 dp icon tinted white, then an 8
 * dp gap, then a label in the button text style recoloured white. This keeps the two buttons
 * visually matched.
 */
package com.fensaren.module_printer.printer.job.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import theme.buttonTextStyle
import com.fensaren.module_printer.R

object PrintJobButtonSingletons {
    /**
     * Reprint content uses the print icon and the reprint-selected label. The icon's content
     * description is a fixed string, not a string resource.
     */
    val reprintButtonContent: @Composable RowScope.() -> Unit = {
        val painter: Painter = painterResource(R.drawable.ic_print_print_svg)
        val tintFilter: ColorFilter = ColorFilter.tint(Color.White)
        val iconModifier: Modifier = Modifier.size(20.dp)
        Image(
            painter = painter,
            contentDescription = "print",
            modifier = iconModifier,
            colorFilter = tintFilter
        )
        Spacer(
            modifier = Modifier.width(
                width = 8.dp
            )
        )
        val label: String = stringResource(R.string.print_reprint_selected)
        val labelStyle: TextStyle = buttonTextStyle().copy(color = Color.White)
        Text(
            text = label,
            style = labelStyle
        )
    }
    /**
     * Delete content copies the reprint layout with the delete icon and the remove-selected label.
     * Change sizes, spacing or colours in both lambdas to keep the buttons alike.
     */
    val deleteButtonContent: @Composable RowScope.() -> Unit = {
        val painter: Painter = painterResource(R.drawable.ic_print_delete_svg)
        val tintFilter: ColorFilter = ColorFilter.tint(Color.White)
        val iconModifier: Modifier = Modifier.size(20.dp)
        Image(
            painter = painter,
            contentDescription = "Delete",
            modifier = iconModifier,
            colorFilter = tintFilter
        )
        Spacer(
            modifier = Modifier.width(
                width = 8.dp
            )
        )
        val label: String = stringResource(R.string.print_remove_selected)
        val labelStyle: TextStyle = buttonTextStyle().copy(color = Color.White)
        Text(
            text = label,
            style = labelStyle
        )
    }
}
