/*
 * Holds observable Compose state for a customer form, mostly MutableState strings plus a nested
 * ColorPickerState and snapshot tag lists. reset clears most inputs and calls colorState.reset to
 * clear the picker too. Several Boolean properties and setters read or write the same backing
 * flags (active, defaultAddress, loading). Their @JvmName annotations give them distinct JVM
 * method names, because a setter for isX would otherwise compile to the same setX signature as the
 * setter for x.
 */
package app.customer.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Rect

import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerTagModel

class CustomerFormState {
    var active: Boolean by mutableStateOf(true)
    var name: MutableState<String> = mutableStateOf("")
    var idNumber: MutableState<String> = mutableStateOf("")
    var remark: MutableState<String> = mutableStateOf("")
    /**
     * reset calls reset on this instance rather than replacing it, so anything holding a reference
     * to colorState keeps seeing the same object.
     */
    var colorState: ColorPickerState = ColorPickerState()
    var selectedTags: SnapshotStateList<CustomerTagModel> = mutableStateListOf()
    var source: MutableState<String> = mutableStateOf("")
    var loading: Boolean by mutableStateOf(false)
    var contentBounds: Rect by mutableStateOf(Rect(0f, 0f, 0f, 0f))
    var iconBounds: Rect by mutableStateOf(Rect(0f, 0f, 0f, 0f))
    /**
     * reset leaves tags and tagOptions untouched and clears only selectedTags.
     */
    var tags: SnapshotStateList<CustomerTagModel> = mutableStateListOf()
    var tagOptions: SnapshotStateList<CustomerTagModel> = mutableStateListOf()

    var deliveryAddress: MutableState<CustomerDeliveryAddress> =
        mutableStateOf(CustomerDeliveryAddress())

    var memo: MutableState<String> = mutableStateOf("")
    var defaultAddress: Boolean by mutableStateOf(false)
    var points: MutableState<Long> = mutableStateOf(0L)
    var code: MutableState<String> = mutableStateOf("")
    var phone: MutableState<String> = mutableStateOf("")
    var vip: Boolean by mutableStateOf(false)
    var birthday: MutableState<String> = mutableStateOf("")
    var nickname: MutableState<String> = mutableStateOf("")
    var city: MutableState<String> = mutableStateOf("")
    var province: MutableState<String> = mutableStateOf("")
    var address: MutableState<String> = mutableStateOf("")
    /**
     * A plain field, not snapshot state, so changing it does not trigger recomposition.
     */
    var editing: Boolean = false

    // Clears the form, optionally prefilling name, ID number and remark.
    fun reset(name: String? = null, idNumber: String? = null, remark: String? = null) {
        // A null argument becomes an empty string, so calling reset() with no arguments blanks
        // name, idNumber and remark. active, source, city, vip, defaultAddress, editing and both
        // bounds keep their values.
        this.name.value = name ?: ""
        phone.value = ""
        this.idNumber.value = idNumber ?: ""
        this.remark.value = remark ?: ""
        province.value = ""
        address.value = ""
        birthday.value = ""
        nickname.value = ""
        loading = false
        selectedTags.clear()
        colorState.reset()
        // Stores a fresh CustomerDeliveryAddress instead of editing the old one, so readers of
        // deliveryAddress.value get a new object.
        deliveryAddress.value = CustomerDeliveryAddress()
        memo.value = ""
        code.value = ""
        points.value = 0L
    }


    /** Whether the form can be edited (same as [active]). */
    var isEnabled: Boolean
        get() = active
        set(value) {
            // No @JvmName is needed here, because this setter compiles to setEnabled, which no
            // other member uses.
            active = value
        }

    /** Same as [active]. */
    var isActive: Boolean
        get() = active
        /**
         * Without this name the setter would be setActive, which is also the JVM name of the
         * setter for active.
         */
        @JvmName("updateIsActive")
        set(value) {
            active = value
        }

    /** Whether the add-customer dialog is open (the same flag as [defaultAddress]). */
    var isDefaultAddress: Boolean
        get() = defaultAddress
        /**
         * Renamed because setDefaultAddress is already taken on the JVM by both the defaultAddress
         * setter and the function below.
         */
        @JvmName("updateIsDefaultAddress")
        set(value) {
            defaultAddress = value
        }

    /** Same as [loading]. */
    var isLoading: Boolean
        get() = loading
        /**
         * Renamed because setLoading is already the JVM name of the loading setter.
         */
        @JvmName("updateIsLoading")
        set(value) {
            loading = value
        }

    /** Clears the form (same as [reset]); [phone] prefills the phone input. */
    fun resetForm(phone: String? = null) = reset(idNumber = phone)

    /** Opens (true) or closes the add-customer dialog (same as setting [defaultAddress]). */
    @JvmName("updateDefaultAddress")
    fun setDefaultAddress(use: Boolean) {
        // Writes the same snapshot state as the isDefaultAddress setter, so reads of either
        // property reflect this call.
        defaultAddress = use
    }
}
