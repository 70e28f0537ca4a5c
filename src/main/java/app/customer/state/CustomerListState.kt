package app.customer.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.fensaren.data.crm.model.CustomerModel

class CustomerListState {
    /**
     * Each list state owns its own form, and CustomerScreenState creates one list state.
     */
    var form: CustomerFormState = CustomerFormState()
    var customers: SnapshotStateList<CustomerModel> = mutableStateListOf()
    var keyword: MutableState<String> = mutableStateOf("")
    var loadingMore: Boolean by mutableStateOf(false)
    /**
     * Page numbering starts at 0.
     */
    var page: MutableState<Int> = mutableStateOf(0)

    /** Same as setting [loadingMore]. */
    @JvmName("updateLoadingMore")
    fun setLoadingMore(value: Boolean) {
        loadingMore = value
    }

    /** Whether the customer list dialog is shown (the same flag as [loadingMore]). */
    var isLoadingMore: Boolean
        get() = loadingMore
        @JvmName("updateIsLoadingMore")
        set(value) {
            loadingMore = value
        }

    /** Opens or closes the customer list dialog (same as setting [loadingMore]). */
    @JvmName("updateRefreshing")
    fun setRefreshing(value: Boolean) {
        loadingMore = value
    }
}
