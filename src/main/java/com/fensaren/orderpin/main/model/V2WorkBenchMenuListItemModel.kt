package com.fensaren.orderpin.main.model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import com.fensaren.orderpin.main.view_model.MenuAttendanceAction
import com.fensaren.orderpin.main.view_model.MenuHomeAction
import com.fensaren.orderpin.main.view_model.MenuMemberAction
import com.fensaren.orderpin.main.view_model.MenuProductAction
import com.fensaren.orderpin.main.view_model.MenuRefreshAction
import com.fensaren.orderpin.main.view_model.MenuShiftAction
import com.fensaren.orderpin.main.view_model.MenuSyncAction

/**
 * The lambda is compared by reference in equals(), so copies with different lambda instances are
 * never equal.
 */
data class V2WorkBenchMenuListItemModel(
    val iconRes: Int,
    var name: String,
    val onClickLogic: suspend () -> Unit,
    var isMore: Boolean = false,
    var enable: Boolean = true
) {
    /** An entry with the action that runs when it is tapped. */
    constructor(iconRes: Int, name: String, action: suspend () -> Unit) : this(iconRes, name, action, false, true)

    // The workbench's navigation entries (each a callable MenuXxxAction).
    constructor(iconRes: Int, name: String, action: MenuHomeAction) : this(iconRes, name, { MenuHomeAction.invoke() })
    constructor(iconRes: Int, name: String, action: MenuSyncAction) : this(iconRes, name, { MenuSyncAction.invoke() })
    constructor(iconRes: Int, name: String, action: MenuRefreshAction) : this(iconRes, name, { MenuRefreshAction.invoke() })
    constructor(iconRes: Int, name: String, action: MenuMemberAction) : this(iconRes, name, { MenuMemberAction.invoke() })
    constructor(iconRes: Int, name: String, action: MenuAttendanceAction) : this(iconRes, name, { MenuAttendanceAction.invoke() })
    constructor(iconRes: Int, name: String, action: MenuShiftAction) : this(iconRes, name, { MenuShiftAction.invoke() })
    constructor(iconRes: Int, name: String, action: MenuProductAction) : this(iconRes, name, { MenuProductAction.invoke() })

    /**
     * Each sorting of the entries (updateMoreItems, the last step of the workbench's loading) writes it: the
     * workbench panel, which reads it, is drawn again with the loaded entries.
     */
    private val moreState = mutableStateOf(isMore, neverEqualPolicy())

    /** The entry sits behind the "more" entry. */
    @set:JvmName("setMoreValue")
    var more: Boolean
        get() = moreState.value
        set(value) {
            isMore = value
            moreState.value = value
        }
}
