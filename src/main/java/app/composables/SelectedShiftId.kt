package app.composables

import androidx.compose.runtime.MutableState
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

/** The id of the shift a selection state holds (`shiftViewModel.selectedShift?.id`); null while none is selected. */
val MutableState<ShiftInfoItemModel?>.id: String?
    get() = value?.id
