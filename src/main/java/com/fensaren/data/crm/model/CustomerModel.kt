package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * A CRM customer (member) as the backend sends it, and the body of a create-customer request.
 * Money (wallet) is in minor units.
 */
data class CustomerModel(
    var user_id: String? = null,
    var name: String = "",
    var nickname: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var avatar: String? = null,
    var birthday: Long? = null,
    var remark: String? = null,
    var member_card: String? = null,
    var address: List<String>? = null,
    var tag_ids: List<String>? = null,
    var tags: List<CustomerTagModel>? = null,
    var delivery_address: List<CustomerDeliveryAddress>? = null,
    var taxpayer_info_list: List<TaxpayerInfoModel>? = null,
    /** Stored-value balance. */
    var wallet: Long = 0L,
    var point_info: CustomerPointInfoModel? = null,
    /** The points shown on screen; set from point_info.current_point when a customer is chosen. */
    var point_count: Int = 0,
    var company_id: String? = null,
    var shop_id: String? = null,
    var country: String? = null,
    var create_at: Long? = null,
    /** Where the customer signed up; 1 = on the customer display. */
    var belong_to: Byte? = null,
) : Serializable {
    /** The first six fields by position, as the checkout's empty customer is built (a null name = ""). */
    constructor(user_id: String?, name: String?, nickname: String?, phone: String, email: String?, avatar: String) :
        this(user_id = user_id, name = name ?: "", nickname = nickname, phone = phone, email = email, avatar = avatar, birthday = null)
}

/** The customer's points and the rule that turns points into money at checkout. */
data class CustomerPointInfoModel(
    var current_point: Long = 0L,
    var point_payment_rule: PointPaymentRuleModel? = null,
) : Serializable

/**
 * Points payment rule: [point] points are worth [amount] (minor units). Open only when [is_open].
 */
data class PointPaymentRuleModel(
    var is_open: Boolean? = null,
    var point: Long = 0L,
    var amount: Long = 0L,
) : Serializable

/** Points reward rule: every [amount] (minor units) spent earns [point] points. */
data class PointRewardRuleModel(
    var is_open: Boolean? = null,
    var amount: Long = 0L,
    var point: Long = 0L,
) : Serializable

data class CustomerTagModel(
    var id: String = "",
    var name: String = "",
    /** "#RRGGBB" */
    var color: String = "#FFC6C6",
) : Serializable

/** A delivery address of a customer; [customer] is set when the address picker chose one. */
data class CustomerDeliveryAddress(
    var id: String? = null,
    var user_id: String? = null,
    var contact_name: String? = "",
    var contact_number: String? = "",
    var location: CustomerLocation? = null,
    var is_default: Boolean? = null,
    var is_delete: Boolean? = null,
    var customer: CustomerModel? = null,
) : Serializable {
    /** The customer chosen in the address picker, for whom the address is saved. */
    val saveCustomer: CustomerModel? get() = customer

    /** The address editor asked to delete this address (same as [is_delete]). */
    val deleteDeliveryAddress: Boolean? get() = is_delete

    /** A new address of the customer [customer_id], with the contact prefilled. */
    constructor(customer_id: String?, contact_name: String?, contact_number: String?) :
        this(user_id = customer_id, contact_name = contact_name, contact_number = contact_number)
}

data class CustomerLocation(
    var coordinate: CustomerCoordinate? = null,
    var street: String? = null,
    var city: String? = null,
    var state: String? = null,
    var postcode: String? = null,
    var country: String? = null,
    /** Free text the cashier typed (house number, floor, ...). */
    var detail: String? = null,
    /** Building / landmark. */
    var site: String? = null,
) : Serializable

data class CustomerCoordinate(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
) : Serializable

/**
 * One line for the address: detail, site, street, city, state, postcode and country, the empty
 * parts left out.
 */
fun CustomerLocation.getLocationDetail(): String =
    listOf(detail, site, street, city, state, postcode, country)
        .filter { !it.isNullOrBlank() }
        .joinToString(", ")

/** The address marked default, else the first one; null without addresses. */
fun CustomerModel.getDefaultDeliveryAddressModel(): CustomerDeliveryAddress? =
    delivery_address?.firstOrNull { it.is_default == true } ?: delivery_address?.firstOrNull()

/** The text of the default delivery address, null without addresses. */
fun CustomerModel.getDefaultDeliveryAddress(): String? =
    getDefaultDeliveryAddressModel()?.let { it.location?.getLocationDetail() ?: "" }

private fun CustomerModel.openPointRule(): PointPaymentRuleModel? =
    point_info?.point_payment_rule?.takeIf { it.is_open == true && it.point > 0L && it.amount > 0L }

/** Points payment is possible: the rule is open and the customer has points. */
fun CustomerModel.canUsePointsPayment(): Boolean =
    openPointRule() != null && (point_info?.current_point ?: 0L) > 0L

/** What all the customer's points are worth (minor units, rounded down); 0 without an open rule. */
fun CustomerModel.calculatePointsForAmount(): Long {
    val rule = openPointRule() ?: return 0L
    val points = point_info?.current_point ?: 0L
    if (points <= 0L) return 0L
    return (points.toBigInteger() * rule.amount.toBigInteger() / rule.point.toBigInteger()).toLong()
}

@JvmName("calculatePointsForAmountOf")
fun calculatePointsForAmount(customer: CustomerModel): Long = customer.calculatePointsForAmount()

/** The points needed to pay [amount] (rounded up), at most the customer's points. */
fun CustomerModel.calculatePointsNeededForAmount(amount: Long): Long {
    val rule = openPointRule() ?: return 0L
    if (amount <= 0L) return 0L
    val needed = (amount.toBigInteger() * rule.point.toBigInteger() + rule.amount.toBigInteger() - 1.toBigInteger()) /
        rule.amount.toBigInteger()
    return needed.toLong().coerceAtMost(point_info?.current_point ?: 0L)
}

/** The points used when all of [calculatePointsForAmount] is redeemed. */
fun CustomerModel.maxRedeemablePoints(): Long = calculatePointsNeededForAmount(calculatePointsForAmount())
