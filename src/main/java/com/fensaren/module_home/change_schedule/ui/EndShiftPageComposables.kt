/*
 * Holds reusable composable lambdas for an end-shift page: content for a cancel button and
 * keypad-style keys, plus a wrapper for a text field's inner content. Each value is created once
 * in a singleton object, so callers can pass the same lambda into slot parameters instead of
 * building it inline. Icons come from the common module's drawables, while strings come from this
 * module's resources.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_home.R

object EndShiftPageComposables {

    /**
     * The nested Row sets its own vertical centering and 8dp gap, so the icon and label stay
     * together whatever arrangement the enclosing RowScope uses.
     */
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null description keeps the icon out of accessibility output, and the label beside
            // it carries the meaning.
            Icon(
                painter = painterResource(id = com.fensaren.module_common.R.drawable.ic_close_circle_svg),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Text(
                text = stringResource(id = R.string.common_cancel),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }

    val openCashDrawerIconContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(id = com.fensaren.module_common.R.drawable.ic_open_cash_drawer_svg),
            contentDescription = stringResource(id = R.string.open_cash_drawer),
            modifier = Modifier.size(36.dp)
        )
    }

    /**
     * Has the same shape as a BasicTextField decorationBox: the field's editable content is passed
     * in and must be called exactly once.
     */
    val innerTextFieldContainer: @Composable (innerTextField: @Composable () -> Unit) -> Unit = { innerTextField ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Because the Box fills all available space, CenterEnd places the text at the trailing
            // edge of the whole field, vertically centered.
            innerTextField()
        }
    }

    /**
     * Image draws the drawable in its own colors, while the Icon keys are tinted with the current
     * content color.
     */
    val backspaceIconContent: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(id = com.fensaren.module_common.R.drawable.ic_key_clean_svg),
            contentDescription = "Backspace",
            modifier = Modifier.size(36.dp)
        )
    }

    val confirmIconContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(id = com.fensaren.module_common.R.drawable.ic_key_next_svg),
            contentDescription = "Confirm",
            modifier = Modifier.size(36.dp)
        )
    }
}
