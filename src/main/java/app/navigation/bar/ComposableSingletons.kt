/*
 * Holds composable lambdas as values of an object, so each one is built once when the object
 * initializes and every caller shares the same instance. One lambda draws a small icon in a short
 * strip. The others each pass a drawable and a string resource to
 * DishSettingSpacers.AccountMenuItem.
 */
package app.navigation.bar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R

/**
 * Composable content used by the account dropdown menu.
 */

internal object ComposableSingletons {

    /**
     * The Box fills the width but is only 16 dp tall, and BottomEnd alignment pins the image to
     * its bottom end corner.
     */
    val accountIconContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(16.dp),
            contentAlignment = Alignment.BottomEnd
        ) {
            // A null contentDescription makes accessibility services skip this image; the 42 dp
            // end padding moves it inward from the end edge.
            Image(
                painter = painterResource(R.drawable.ic_nav_account_rectangle),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 42.dp)
            )
        }
    }


    /**
     * The RowScope receiver lets this lambda be passed where row content is expected; it differs
     * from the items below only in its icon and label resources.
     */
    val endOfDayItemContent: @Composable RowScope.() -> Unit = {
        DishSettingSpacers.AccountMenuItem(
            iconResId = R.drawable.ic_account_end_of_day,
            labelResId = R.string.end_end_of_day
        )
    }

    val shiftItemContent: @Composable RowScope.() -> Unit = {
        DishSettingSpacers.AccountMenuItem(
            iconResId = R.drawable.ic_account_shift,
            labelResId = R.string.shift_shift
        )
    }


    val attendanceItemContent: @Composable RowScope.() -> Unit = {
        DishSettingSpacers.AccountMenuItem(
            iconResId = R.drawable.ic_account_attendance,
            labelResId = R.string.attendance
        )
    }

    val settlementItemContent: @Composable RowScope.() -> Unit = {
        DishSettingSpacers.AccountMenuItem(
            iconResId = R.drawable.ic_account_settlement,
            labelResId = R.string.settlement_daily_ettlement
        )
    }
}
