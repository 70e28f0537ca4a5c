/*
 * Models a Gson-parsed push payload that asks for order list data, using snake_case JSON keys, and
 * checks whether a paged fetch is possible.
 */
package com.fensaren.module_delivery.common.model

import com.google.gson.annotations.SerializedName

data class VeltaLiaOrderListPushModel(
    @SerializedName("req_more_data")
    val reqMoreData: Boolean,
    @SerializedName("req_order_list")
    val reqOrderIdList: List<OrderIdModel?>?,
    @SerializedName("req_page_num")
    val reqPageNum: Int?,
    @SerializedName("req_page_size")
    val reqPageSize: Int?,
){

    /**
     * True only when more data is requested and both page number and size are positive; a null
     * value counts as 0, so a null reqPageNum gives false.
     */
    fun isReqMoreDataEnable(): Boolean {
        return reqMoreData && (reqPageNum ?: 0) > 0 && (reqPageSize ?: 0) > 0
    }
}
