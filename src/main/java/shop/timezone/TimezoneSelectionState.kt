/*
 * Holds Compose snapshot state for a timezone picker, so composables that read a getter recompose
 * when the matching setter changes the value.
 */
package shop.timezone

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import com.fensaren.data.shop.model.TimezoneInfoShopListItemModel

class TimezoneSelectionState {
    private val expanded = mutableStateOf(false)

    /**
     * Hour and minute are stored as given, with no range check.
     */
    private val hour = mutableStateOf(0)
    private val minute = mutableStateOf(0)
    /**
     * getTimezones returns this same mutable list, so callers fill or edit it in place.
     */
    private var timezones = mutableStateListOf<TimezoneInfoShopListItemModel>()

    fun getExpanded(): Boolean {
        return expanded.value
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded.value = expanded
    }

    fun getHour(): Int {
        return hour.value
    }

    fun setHour(hour: Int) {
        this.hour.value = hour
    }

    fun getMinute(): Int {
        return minute.value
    }

    fun setMinute(minute: Int) {
        this.minute.value = minute
    }

    fun getTimezones(): SnapshotStateList<TimezoneInfoShopListItemModel> {
        return timezones
    }
}
