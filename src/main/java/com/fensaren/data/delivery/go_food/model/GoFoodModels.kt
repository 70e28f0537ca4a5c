package com.fensaren.data.delivery.go_food.model

import com.google.gson.annotations.SerializedName

/** One error of a GoFood reply. */
data class GoFoodError(
    var code: String? = null,
    var message: String? = null,
)

/**
 * A GoFood merchant API reply: "success" with the payload in "data", or the reasons it failed in
 * "errors".
 */
open class GoFoodBaseModel<T>(
    @SerializedName("success")
    var isSuccess: Boolean? = null,
    var data: T? = null,
    var errors: List<GoFoodError>? = null,
) {
    fun success(): Boolean = isSuccess == true && errors.isNullOrEmpty()
}

/** The OTP request's reply: the token the code is checked against. */
data class GoFoodValidateModel(
    var otp_token: String? = null,
    var otp_expires_in: Int? = null,
)

/** The token reply (OTP check or refresh). */
class GoFoodCheckValidateModel<T>(
    var access_token: String? = null,
    var refresh_token: String? = null,
    var expires_in: Long? = null,
) : GoFoodBaseModel<T>()

/** The merchant's GoFood configuration. */
class MerchantConfigModel(
    var uuid: String? = null,
    var acceptance_mode: AcceptanceModeModel? = null,
) : GoFoodBaseModel<Any?>()

data class AcceptanceModeModel(
    var options: List<AcceptanceModeOption>? = null,
)

data class AcceptanceModeOption(
    var title: String? = null,
    var selected: Boolean = false,
)

/** The logged-in user's outlet. */
class UserConfigModel(
    var merchant_id: String? = null,
    var outlet_id: String? = null,
    var outlet_name: String? = null,
) : GoFoodBaseModel<Any?>()

/** The restaurant's open status: status OPEN / CLOSED / FORCE_CLOSED / FORCE_CLOSED_TEMPORARILY. */
class OpenStatusModel(
    var open_status: OpenStatusDetail? = null,
) : GoFoodBaseModel<Any?>()

data class OpenStatusDetail(
    var status: String? = null,
    var next_open: String? = null,
)

/** The reply of closing or reopening the restaurant. */
class OpenCloseModel : GoFoodBaseModel<Any?>()

/** The reply of marking an order's food prepared. */
class PreparedModel : GoFoodBaseModel<Any?>()

/** The reply of accepting or cancelling an order. */
class RejectModel : GoFoodBaseModel<Any?>()

/** Why an order is cancelled; out-of-stock reasons list the items and variants. */
data class RejectRequestModel(
    var cancel_reason_code: String? = null,
    var cancel_reason_description: String? = null,
    var out_of_stock_items: ArrayList<OutOfStockItem>? = null,
    // the out-of-stock items' names
    var out_of_stock_variants: ArrayList<String>? = null,
)

/** The order lists the backend asks for after a push: the orders whose detail it needs. */
data class OrderListPushModel(
    var order_id_list: List<OrderVersionModel>? = null,
    var req_order_list: List<OrderVersionModel>? = null,
    var next_page: String? = null,
)

data class OrderVersionModel(
    var order_id: String = "",
    var version: Int = 0,
)

/** The GoFood order list an order is in, by the status value the list query takes. */
enum class OrderType(val value: String) {
    AWAITING_ACCEPTANCE("AWAITING_MERCHANT_ACCEPTANCE"),
    ONGOING("ONGOING"),
}

/** The GoFood platform's service status, as the backend reports it. */
typealias DeliveryPlatformStatusModel = com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
