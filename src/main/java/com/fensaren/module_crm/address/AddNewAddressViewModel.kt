/*
 * Holds the editable state of a delivery-address form as Compose snapshot state, so a screen
 * reading it through the getters recomposes when any setter changes it. The form is filled from an
 * existing address or a picked customer through fillFromAddress, or edited field by field. While
 * there is no user id and no selected customer, typing a contact name starts a customer search. A
 * map page is opened with the URL from buildMapUrl, and its result is turned into a location by
 * toSelectLocation. confirm or delete then hands a CustomerDeliveryAddress back to the calling
 * activity under the "delivery_address" extra and finishes it.
 */
package com.fensaren.module_crm.address

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.crm.model.CustomerCoordinate
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.getDefaultDeliveryAddress
import com.fensaren.data.crm.model.getDefaultDeliveryAddressModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R
import app.config.urls.ApiUrls
import ext.isTrue
import java.util.regex.Pattern
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.common.util.ShopUtil
import app.common.util.ToastHelper

class AddNewAddressViewModel(
    private val shopRepository: ShopRepository,
    private val crmRepository: CRMRepository
) : ViewModel() {

    /**
     * The running customer search, kept so that a newer search can cancel it.
     */
    private var searchJob: Job? = null

    private val isChecked = mutableStateOf(false)

    /**
     * The address the form was last filled from; null when the form was cleared or not yet filled.
     */
    private val address = mutableStateOf(null as CustomerDeliveryAddress?)
    private val userId = mutableStateOf("")
    /**
     * True only when fillFromAddress was asked to validate and the address had a non-empty id.
     */
    private val isValid = mutableStateOf(false)

    private val addressId = mutableStateOf("")
    private val contactName = mutableStateOf("")
    private val contactNumber = mutableStateOf("")
    private val detail = mutableStateOf("")
    private val site = mutableStateOf("")
    /**
     * Picked map location and its address parts; fillFromAddress and toSelectLocation replace it
     * as a whole.
     */
    private val location = mutableStateOf(DishPriceView())
    /**
     * Starts as Loading and turns Completed once fillFromAddress has run, whether or not it was
     * given an address.
     */
    private val loadState = mutableStateOf(LoadState.Loading as LoadState)
    /**
     * Set from onContactNameChanged to whether the typed name is non-empty, and cleared when the
     * customer selection is cleared.
     */
    private val isSubmitting = mutableStateOf(false)

    /**
     * Both rectangles start empty and are only stored and read back by this class.
     */
    private val bounds = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    private val visibleBounds = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    private val customers = mutableStateListOf<CustomerModel>()
    private val selectedCustomer = mutableStateOf<CustomerModel?>(null)

    fun isSubmitting(): Boolean = isSubmitting.value

    fun searchFiveCustomers(name: String) {
        // Only the latest search is kept running
        searchJob?.cancel()
        // The list is cleared inside the coroutine, so a cancelled search never empties it. A
        // failed or null result leaves it empty, and only the latest search adds rows. For
        // example, typing "Al" and then "Ali" cancels the "Al" search, so only the "Ali" results
        // appear.
        searchJob = viewModelScope.launch {
            customers.clear()
            val shopId = ShopUtil.getShopId2(shopRepository)
            crmRepository.searchFiveCustomers(
                shopId,
                name
            ).getOrNull()?.let {
                customers.addAll(it)
            }
        }
    }

    fun setVisibleBounds(bounds: Rect) {
        this.visibleBounds.value = bounds
    }

    fun setContactName(name: String) {
        this.contactName.value = name
    }

    fun setContactNumber(number: String) {
        this.contactNumber.value = number
    }

    fun setChecked(isChecked: Boolean) {
        this.isChecked.value = isChecked
    }

    fun setAddress(address: CustomerDeliveryAddress?) {
        this.address.value = address
    }

    fun setAddressId(id: String) {
        this.addressId.value = id
    }

    fun setDetail(detail: String) {
        this.detail.value = detail
    }

    fun setLoadState(loadState: LoadState) {
        this.loadState.value = loadState
    }

    fun setBounds(bounds: Rect) {
        this.bounds.value = bounds
    }

    fun setSelectedCustomer(customer: CustomerModel?) {
        this.selectedCustomer.value = customer
    }

    fun setLocation(location: DishPriceView) {
        this.location.value = location
    }

    fun setValid(isValid: Boolean) {
        this.isValid.value = isValid
    }

    fun setSubmitting(isSubmitting: Boolean) {
        this.isSubmitting.value = isSubmitting
    }

    fun setSite(site: String) {
        this.site.value = site
    }

    fun setUserId(id: String) {
        this.userId.value = id
    }

    /**
     * A customer that has a default delivery address fills the whole form from it, passing false
     * so the form is not marked valid. A customer without one only sets the name and phone, with a
     * null phone becoming "", and all other fields keep their values. Null clears every field and
     * the submitting flag.
     */
    fun onCustomerSelected(customer: CustomerModel?) {
        if (customer != null) {
            setSelectedCustomer(customer)
            if (customer.getDefaultDeliveryAddress() != null) {
                fillFromAddress(customer.getDefaultDeliveryAddressModel(), false)
            } else {
                setContactName(customer.name)
                setContactNumber(customer.phone ?: "")
            }
        } else {
            setSelectedCustomer(null)
            fillFromAddress(null, false)
            setSubmitting(false)
        }
    }

    /**
     * Turns the map page's result map into a location. Latitude and longitude are read only when
     * they are Doubles. The street, city, state, country and postcode come from the address
     * components matching "route", "locality", "administrative_area_level_1", "country" and
     * "postal_code", and any part that is absent ends up null.
     */
    fun toSelectLocation(map: Map<String, Any?>) {
        viewModelScope.launch {
            val dishPriceView = DishPriceView()
            @Suppress("UNCHECKED_CAST")
            (map["coordinate"] as? Map<String, Any?>)?.let { coordinate ->
                dishPriceView.latitude = (coordinate["latitude"] as? Double) ?: 0.0
                dishPriceView.longitude = (coordinate["longitude"] as? Double) ?: 0.0
            }
            // If there is no component list, the address fields keep the values of a fresh
            // DishPriceView.
            @Suppress("UNCHECKED_CAST")
            (map["address_components"] as? List<Map<String, Any?>>)?.let { addressComponents ->
                dishPriceView.street = getAddressComponent(addressComponents, "route")
                dishPriceView.city = getAddressComponent(addressComponents, "locality")
                dishPriceView.state = getAddressComponent(addressComponents, "administrative_area_level_1")
                dishPriceView.country = getAddressComponent(addressComponents, "country")
                dishPriceView.postcode = getAddressComponent(addressComponents, "postal_code")
            }
            setLocation(dishPriceView)
        }
    }

    /**
     * The search runs only for a new address with no selected customer, and it runs even for an
     * empty name.
     */
    fun onContactNameChanged(name: String) {
        val field = name
        this.setContactName(field)
        if (getUserId().isEmpty() && getSelectedCustomer() == null) {
            this.setSubmitting(field.isNotEmpty())
            searchFiveCustomers(field)
        }
    }

    /**
     * The pattern needs at least one digit, so an empty string is not numeric and "+6512345" is
     * rejected.
     */
    fun isNumeric(num: String): Boolean = Pattern.compile("[0-9]+").matcher(num).matches()

    /**
     * Success needs a non-empty name, number and detail, with the number at least 7 digits.
     * Otherwise every failing check below shows its own toast, so an empty number hits both the
     * empty and the length checks.
     */
    fun confirm(activity: Activity) {
        viewModelScope.launch {
            // Success needs all of: a non-empty name and detail, and a number of at least 7
            // characters that are all digits. For example, "1234567" passes and "123 4567" fails.
            if (getContactName().isNotEmpty() && getContactNumber().isNotEmpty() && getDetail().isNotEmpty() && getContactNumber().length >= 7 && isNumeric(getContactNumber())) {
                val field = getDetail()
                val site = getSite()
                val coordinate = CustomerCoordinate(
                    getLocation().latitude,
                    getLocation().longitude
                )
                val location = CustomerLocation(
                    coordinate = coordinate,
                    street = getLocation().street,
                    city = getLocation().city,
                    state = getLocation().state,
                    postcode = getLocation().postcode,
                    detail = field,
                    site = site,
                    country = getLocation().country
                )
                // The id is "" when the form was not filled from an existing address.
                val address = CustomerDeliveryAddress(
                    id = getAddressId(),
                    contact_name = getContactName(),
                    contact_number = getContactNumber(),
                    location = location,
                    customer = getSelectedCustomer()
                )
                activity.setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("delivery_address", address)
                })
                activity.finish()
                // Returning here keeps the error toasts below from showing after a successful
                // submit.
                return@launch
            }
            if (getContactName().isEmpty()) {
                ToastHelper.showErrorRes(R.string.customer_input_name_tip)
            }
            if (getContactNumber().isEmpty()) {
                ToastHelper.showErrorRes(R.string.address_please_enter_valid_telephone)
            }
            if (getContactNumber().length < 7) {
                ToastHelper.showErrorRes(R.string.address_please_enter_valid_telephone)
            }
            if (!isNumeric(getContactNumber())) {
                ToastHelper.showErrorRes(R.string.address_please_enter_valid_telephone)
            }
            if (getDetail().isEmpty()) {
                ToastHelper.showErrorRes(R.string.address_please_fill_in_complete_address)
            }
        }
    }

    fun delete(activity: Activity) {
        viewModelScope.launch {
            // The result carries only the id and the delete flag, so the receiver must match it to
            // an existing address by id.
            val address = CustomerDeliveryAddress(
                id = getAddressId(),
                is_delete = true
            )
            activity.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("delivery_address", address)
            })
            activity.finish()
        }
    }

    fun buildMapUrl(): String {
        val baseUrl = ApiUrls.getQrUrl() + "views/map/google_map.html?"
        // The applied language is used first, then the system language, and the code falls back to
        // "en" when neither is known.
        val locale = LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getSystemLanguage()
        var url =
            baseUrl + "lang=${locale?.language ?: "en"}" + "&primary_color=${
                37445L.toString(16).uppercase()
            }"
        // A coordinate of exactly 0.0 counts as unset, and each coordinate is checked on its own.
        // For example, (0.0, 103.8) adds only "&longitude=103.8".
        if (getLocation().latitude != 0.0) {
            url += "&latitude=${getLocation().latitude}"
        }
        if (getLocation().longitude != 0.0) {
            url += "&longitude=${getLocation().longitude}"
        }
        return url
    }

    fun getVisibleBounds(): Rect = visibleBounds.value


    fun getContactName(): String = contactName.value

    fun getContactNumber(): String = contactNumber.value

    fun isChecked(): Boolean = isChecked.value

    fun getAddress() = address.value

    fun getAddressId(): String = addressId.value

    fun getDetail(): String = detail.value

    fun getLoadState(): LoadState = loadState.value

    // Returns the long_name of the first address component whose types contain the given type
    fun getAddressComponent(
        addressComponents: List<Map<String, Any?>>,
        type: String
    ): String? {
        // Picks the first component whose "types" list contains the type. A component without a
        // list of types, or with a long_name that is not a String, gives null.
        return addressComponents.find {
            val types = it["types"] as? List<*>
            types?.contains(type).isTrue()
        }?.get("long_name") as? String
    }

    fun getCustomers(): SnapshotStateList<CustomerModel> = customers

    fun getBounds(): Rect = bounds.value

    fun getSelectedCustomer(): CustomerModel? = selectedCustomer.value

    fun getLocation(): DishPriceView = location.value

    fun isValid(): Boolean = isValid.value

    fun getSite(): String = site.value

    fun getUserId(): String = userId.value

    /**
     * A null address resets every field to "" or 0.0. The form counts as valid only when isValid
     * is true and the address has a non-empty id, so an address with id "" stays invalid even with
     * the default true.
     */
    fun fillFromAddress(
        address: CustomerDeliveryAddress?,
        isValid: Boolean = true
    ) {
        setAddress(address)
        setUserId(address?.user_id ?: "")
        setAddressId(address?.id ?: "")
        // This reads the id stored on the line above, so the two calls must stay in this order.
        setValid(isValid && getAddressId().isNotEmpty())
        setContactName(address?.contact_name ?: "")
        setContactNumber(address?.contact_number ?: "")
        setDetail(address?.location?.detail ?: "")
        setSite(address?.location?.site ?: "")
        setLocation(
            DishPriceView(
                address?.location?.coordinate?.latitude ?: 0.0,
                address?.location?.coordinate?.longitude ?: 0.0,
                address?.location?.street ?: "",
                address?.location?.city ?: "",
                address?.location?.state ?: "",
                address?.location?.country ?: "",
                address?.location?.postcode ?: ""
            )
        )
        // Every call ends loading, including a call that clears the form.
        setLoadState(LoadState.Completed)
    }
}
