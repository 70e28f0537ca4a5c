/*
 * Supplies the home top bar's state and its account menu. HomeStateHolder maps ShopSettingsStore's
 * current user to a name flow and passes on HomeNavigationHelper's lock flag. DishSettingSpacers
 * draws the account dropdown, whose rows each close the menu before running their callback, and a
 * shared icon-and-label row.
 */
package app.navigation.bar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.shift.ShopSettingsStore
import com.fensaren.data.shop.model.ShopOperateSettingModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import theme.AppColors
import theme.AppTypography

/** The shop's operate setting as the top bar's helpers read it. */
val ShopSettingsStore.shopOperateSettingFlow: MutableStateFlow<ShopOperateSettingModel?>
    get() = shopOperateSettings

/** What the home top bar shows of the signed-in user and the lock button. */
object HomeStateHolder {
    /**
     * This scope lives as long as the object and is never cancelled; SupervisorJob keeps one
     * failing child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Being lazy, the flow and its collection start on the first userName() call.
     * SharingStarted.Eagerly then keeps collecting with or without subscribers.
     */
    private val userNameFlow: StateFlow<String> by lazy {
        // The initial value is the nickname read at creation, so a first read does not show an
        // empty name; a null user or null nickname yields "".
        ShopSettingsStore.currentUser
            .map { it?.nickname ?: "" }
            .stateIn(scope, SharingStarted.Eagerly, ShopSettingsStore.currentUser.value?.nickname ?: "")
    }

    /** The signed-in user's name. */
    fun userName(): StateFlow<String> = userNameFlow

    /** The lock button shows while the shop's PIN login is on. */
    fun lockEnabled(): StateFlow<Boolean> = HomeNavigationHelper.featureDFlow
}

/** The top bar's account menu (end of day, shift, attendance, daily settlement). */
internal object DishSettingSpacers {

    @Composable
    fun AccountDropdownMenu(
        modifier: Modifier,
        expanded: MutableState<Boolean>,
        onAttendance: () -> Unit,
        onShiftClick: () -> Unit,
        onEmployeeAttendanceClick: () -> Unit,
        onDecrement: () -> Unit,
    ) {
        // Visibility follows expanded, and a dismiss such as a tap outside sets it to false.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = modifier.testTag("home_account_menu")
        ) {
            // The account icon content comes first and sits outside any DropdownMenuItem, so
            // tapping it triggers no callback.
            ComposableSingletons.accountIconContent()
            // Every item sets expanded to false before running its callback. The end-of-day row
            // calls onAttendance, the settlement row calls onDecrement, and each content lambda
            // receives the item's RowScope as this.
            DropdownMenuItem(onClick = { expanded.value = false; onAttendance() }) {
                ComposableSingletons.endOfDayItemContent(this)
            }
            DropdownMenuItem(onClick = { expanded.value = false; onShiftClick() }) {
                ComposableSingletons.shiftItemContent(this)
            }
            DropdownMenuItem(onClick = { expanded.value = false; onEmployeeAttendanceClick() }) {
                ComposableSingletons.attendanceItemContent(this)
            }
            DropdownMenuItem(onClick = { expanded.value = false; onDecrement() }) {
                ComposableSingletons.settlementItemContent(this)
            }
        }
    }

    /** One row of the account menu: its icon and label. */
    @Composable
    fun AccountMenuItem(iconResId: Int, labelResId: Int) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The icon is decorative, so the text label alone carries its meaning for
            // accessibility.
            Image(painter = painterResource(iconResId), contentDescription = null)
            Text(
                text = stringResource(labelResId),
                style = AppTypography.body.copy(color = AppColors.textPrimary)
            )
        }
    }
}
