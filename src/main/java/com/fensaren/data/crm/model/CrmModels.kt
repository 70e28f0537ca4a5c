package com.fensaren.data.crm.model

import java.io.Serializable

/** Body of "add delivery addresses" for one customer. */
data class AddCustomerDeliveryAddress(
    var user_id: String = "",
    var delivery_address: List<CustomerDeliveryAddress> = emptyList(),
) : Serializable

/** Body of "update one delivery address" of a customer. */
data class UpdateCustomerDeliveryAddress(
    var user_id: String = "",
    var delivery_address: CustomerDeliveryAddress? = null,
) : Serializable

/** The consignee sent with a new order: the chosen delivery address and the CRM customer. */
data class CustomerConsigneeInfoModel(
    var address: CustomerLocation? = null,
    var consignee_name: String? = null,
    var consignee_phone: String? = null,
    var customer_user_id: String? = null,
) : Serializable

/** One order of a customer (caller ID / customer history). Money in minor units. */
data class CustomerOrderModel(
    var order_id: String? = null,
    var order_type: String? = null,
    var order_status: String? = null,
    var pick_up_code: String? = null,
    var total_amount: Long = 0L,
    var create_at: Long? = null,
) : Serializable

/** The points activity of the supplier: how points are earned and how they pay. */
data class PointsActivityModel(
    var id: String? = null,
    var is_open: Boolean? = null,
    var point_reward_rule: PointRewardRuleModel? = null,
    var point_payment_rule: PointPaymentRuleModel? = null,
) : Serializable {
    val isPointPaymentRuleOpen: Boolean
        get() = is_open != false && point_payment_rule?.is_open == true
}

/** A top-up (stored value) rule: pay [amount], get [gift_amount] extra. */
data class TopUpRuleModel(
    var id: String = "",
    var name: String? = null,
    var amount: Long = 0L,
    var gift_amount: Long = 0L,
    var company_id: String = "",
    var country: String = "",
    var currency: String = "",
    /** "enable" / "disable" */
    var status: String? = null,
) : Serializable

data class TopUpSettingModel(
    var allow_top_up_at_cashier: Boolean? = null,
) : Serializable

/** A coupon owned by a customer. */
data class UserCouponListModel(
    var id: String = "",
    var coupon_id: String? = null,
    var name: String? = null,
    /** "amount" (discount_amount off) or "rate" (discount_rate percent off) */
    var coupon_type: String? = null,
    var discount_amount: Long = 0L,
    var discount_rate: Long = 0L,
    /** Minimum spend; 0 for none. */
    var threshold_amount: Long = 0L,
    var start_at: Long? = null,
    var expire_at: Long? = null,
    var status: String? = null,
) : Serializable

data class CouponDetailModel(
    var id: String = "",
    var name: String? = null,
    var coupon_type: String? = null,
    var discount_amount: Long = 0L,
    var discount_rate: Long = 0L,
    var threshold_amount: Long = 0L,
    var description: String? = null,
) : Serializable

data class CountModel(
    var count: Int = 0,
) : Serializable

/** A gift card as the backend knows it. Balance in minor units. */
data class GiftCardDetailModel(
    var card_number: String? = null,
    /** "physical" / "digital" */
    var card_type: String? = null,
    /** "unactivated", "activated", "frozen" */
    var status: String? = null,
    var is_exists: Boolean? = null,
    var is_can_sales: Boolean? = null,
    var balance: Long = 0L,
    var expire_at: Long? = null,
) : Serializable

data class GiftCardNumberModel(
    var card_number: String? = null,
) : Serializable

/** The e-invoice screen's input: which order, whose, and the invoice state so far. */
class InvoiceRequestModel(
    var platform: String? = null,
    var userId: String? = null,
    var refNumber: String? = null,
    var refType: String? = null,
    var invoiceStatus: String? = null,
    var hasSetupInvoicingInfoConfiguration: Boolean? = null,
    var checkout_record_id: String? = null,
) : Serializable {
    val customer_id: String? get() = userId
    val order_id: String? get() = refNumber
    val order_type: String? get() = refType
    val status: String? get() = invoiceStatus
    val isSetupInvoicingInfoConfiguration: Boolean? get() = hasSetupInvoicingInfoConfiguration

    companion object {
        operator fun invoke(
            invoiceChannel: String?,
            fensarenUserId: String?,
            orderId: String?,
            orderType: String?,
            invoiceStatus: String?,
            isInvoicingInfoSetupComplete: Boolean?,
        ): InvoiceRequestModel = InvoiceRequestModel(
            platform = invoiceChannel,
            userId = fensarenUserId,
            refNumber = orderId,
            refType = orderType,
            invoiceStatus = invoiceStatus,
            hasSetupInvoicingInfoConfiguration = isInvoicingInfoSetupComplete,
        )
    }
}

/** The same request under the delivery drawer's names. */
fun InvoiceRequestModel(
    invoice_info_platform: String?,
    restaurant_user_id: String?,
    order_id: String?,
    function_type: String?,
    invoiceStatus: String?,
    isShowInvoiceButton: Boolean?,
): InvoiceRequestModel = InvoiceRequestModel(
    platform = invoice_info_platform,
    userId = restaurant_user_id,
    refNumber = order_id,
    refType = function_type,
    invoiceStatus = invoiceStatus,
    hasSetupInvoicingInfoConfiguration = isShowInvoiceButton,
)

data class InvoiceResultModel(
    var isInvoiceSuccess: Boolean = false,
    /** The invoice was issued with "print directly": the caller prints the receipt now. */
    var isPrintDirectly: Boolean? = null,
) : Serializable

/** Malaysian e-invoice taxpayer (buyer) data. */
data class TaxpayerInfoModel(
    var phone: String? = null,
    var name: String? = null,
    var tin: String? = null,
    /** "ic_no", "passport_no", "registration_no" */
    var id_type: String? = null,
    var id_number: String? = null,
    var email: String? = null,
    var additional_info: String? = null,
    var trn_list: List<TaxpayerInfoTrnModel>? = null,
    var address: TaxpayerInfoAddressModel? = null,
) : Serializable

/** A tax registration number and its kind ("sst"). */
data class TaxpayerInfoTrnModel(
    var number: String? = null,
    var type: String? = null,
) : Serializable

data class TaxpayerInfoAddressModel(
    var address_lines: List<String>? = null,
    var city: String? = null,
    var country: String? = null,
    var postcode: String? = null,
    var state: String? = null,
) : Serializable

/** A state for the e-invoice buyer address: code and name. */
data class AddressStateOptionModel(
    var code: String = "",
    var label: String = "",
) : Serializable

data class InvoiceIssueModel(
    var taxpayer_info: TaxpayerInfoModel? = null,
    var order_id: String? = null,
    var order_type: String? = null,
    var shop_id: String? = null,
) : Serializable

data class UpdateTaxpayerInfoModel(
    var taxpayer_info_list: List<TaxpayerInfoModel> = emptyList(),
    var user_id: String = "",
) : Serializable

/** Israeli (Green Invoice) document for a checkout. */
data class IsraelInvoiceCreateModel(
    var checkout_record_id: String = "",
    var order_id: String = "",
    /** "regular" (personal) or "corporate" */
    var invoice_type: String = "",
    var customer: IsraelInvoiceCreateCustomerModel? = null,
) : Serializable

data class IsraelInvoiceCreateCustomerModel(
    var name: String = "",
    var id: String = "",
    var email: String = "",
    var phone: String = "",
) : Serializable
