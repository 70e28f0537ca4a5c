/*
 * Wraps calls to the CRM service (customers, delivery addresses, invoices, tags, gift cards,
 * points and top-ups) in suspend functions that run each request on Dispatchers.IO and return a
 * Kotlin Result. Most methods use one pattern: they build a request body, either a map with
 * snake_case keys or a model object, call the matching CrmApi method, and then read the response's
 * code. A code of 0 becomes success. A few known codes become specific exceptions, such as a
 * repeated phone, email, member card, tag or invoice, or a shift that is not open. Any other code
 * becomes CommonApiException. The injected CrmApi is the only shared state, and customer lists for
 * scrolling screens come from a Paging 3 Pager instead of a Result.
 */
package com.fensaren.data.crm.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.fensaren.data.crm.exception.CrmInvoiceCannotIssuedException
import com.fensaren.data.crm.exception.CrmInvoicingCannotCanceledException
import com.fensaren.data.crm.exception.CrmRepeatedInvoicingException
import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.exception.RepeatTagErrorException
import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.model.GiftCardNumberModel
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.model.TopUpSettingModel
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_data.R
import com.fensaren.project_common.net.CommonApiException
import app.util.StringResources
import api.CrmApi
import request.RequestTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Keeps no mutable state of its own, so the methods can be called in any order. Callers may invoke
 * each suspend method from the main thread because the network call itself switches to the IO
 * dispatcher.
 */
class CRMRepository(val crmApi: CrmApi) {

    /** The same service under the name the per-call handlers use. */
    val api: CrmApi get() = crmApi

    /**
     * Writes page_num and page_size into the caller's map, so the caller's map still holds them
     * after the call. Asking for page 1 with a size of 10000 is meant to fetch every coupon in a
     * single request instead of paging.
     */
    suspend fun getUserCouponList(queryParams: MutableMap<String, Any>): Result<List<UserCouponListModel>> {
        queryParams["page_num"] = 1
        queryParams["page_size"] = 10000
        val tag = RequestTag.create()
        val res = withContext(Dispatchers.IO) {
            crmApi.getUserCouponList(queryParams)
        }
        // A code of 0 with missing data or an empty item list still returns a failure, carrying
        // the same CommonApiException as a non-zero code.
        if (res.code == 0) {
            val couponList = res.data?.items ?: emptyList()
            return if (couponList.isNotEmpty()) {
                Result.success(couponList)
            } else {
                Result.failure(CommonApiException())
            }
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Only the response code is examined, and any data the server returns is dropped, so success
     * is always the constant true.
     */
    suspend fun updateDeliveryAddress(model: UpdateCustomerDeliveryAddress): Result<Boolean> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.updateDeliveryAddress(model)
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun addDeliveryAddress(model: AddCustomerDeliveryAddress): Result<Boolean> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.addDeliveryAddress(model)
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * The server takes a list of ids, so several addresses of one user can be deleted in one call.
     * An empty list is sent as it is, with no local check.
     */
    suspend fun deleteDeliveryAddress(addressIds: List<String>, userId: String): Result<Boolean> {
        val AddressIdBody: MutableMap<String, Any> = mutableMapOf()
        AddressIdBody["address_ids"] = addressIds
        AddressIdBody["user_id"] = userId

        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.deleteDeliveryAddress(AddressIdBody)
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * The invoice-specific codes 41007, 41008 and 41009 each map to their own exception so that
     * callers can tell these cases apart. Every other non-zero code collapses into
     * CommonApiException.
     */
    suspend fun invoiceIssue(model: InvoiceIssueModel): Result<Boolean> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.invoiceIssue(model)
        }.let {
            when (it.code) {
                0 -> {
                    Result.success(true)
                }

                41007 -> {
                    Result.failure(CrmRepeatedInvoicingException())
                }

                41008 -> {
                    Result.failure(CrmInvoicingCannotCanceledException())
                }

                41009 -> {
                    Result.failure(CrmInvoiceCannotIssuedException())
                }

                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * Maps response codes exactly as invoiceIssue does. The only difference is that the shop id
     * goes to the API as a separate argument next to the model.
     */
    suspend fun israelInvoiceCreate(shopId: String, model: IsraelInvoiceCreateModel): Result<Boolean> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.israelInvoiceCreate(shopId, model)
        }.let {
            when (it.code) {
                0 -> {
                    Result.success(true)
                }

                41007 -> {
                    Result.failure(CrmRepeatedInvoicingException())
                }

                41008 -> {
                    Result.failure(CrmInvoicingCannotCanceledException())
                }

                41009 -> {
                    Result.failure(CrmInvoiceCannotIssuedException())
                }

                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * Sends exactly one kind of search field. The phone flag is checked first, so it wins if both
     * flags are true, then the email flag, and otherwise the text is a free keyword.
     */
    suspend fun getCustomer(
        shopId: String, keyword: String, isPhoneKeyword: Boolean, isEmailKeyword: Boolean
    ): Result<CustomerModel> {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["shop_id"] = shopId
        when {
            isPhoneKeyword -> {
                // Inserts a space between a parenthesised prefix and the digits: for example
                // "(1)5551234" becomes "(1) 5551234". Input that does not match the whole pattern,
                // such as "5551234" or "+1 5551234", is sent unchanged.
                val regex = Regex("""^(\(\d+\))(\d+)$""")  // 保留捕获组1()，2电话
                val formattedPhone = if (regex.matches(keyword))
                    regex.replace(keyword, "$1 $2")
                else
                    keyword
                map["phone"] = formattedPhone
            }

            isEmailKeyword -> {
                map["email"] = keyword
            }

            else -> {
                // The same free text goes under both keyword keys, so the server can match it with
                // either search field.
                map["key_word"] = keyword
                map["key_word_v2"] = keyword
            }
        }
        // Asks for at most 10 matches on page 1, but the success path returns only the first item,
        // so the server's ordering decides which customer is returned.
        map["page_num"] = 1
        map["page_size"] = 10
        map["search_mode"] = 1
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.getCustomer(map)
        }.let {
            if (it.code == 0) {
                val customerList = it.data?.items ?: mutableListOf()
                if (customerList.isNotEmpty()) {
                    Result.success(customerList.first())
                } else {
                    // The localized invalid_number message is attached only to failed phone or
                    // email lookups. A free-keyword search with no match fails with a null
                    // message.
                    val errorMsg =
                        if (isPhoneKeyword || isEmailKeyword)  StringResources.getString(R.string.invalid_number) else null
                    Result.failure(CommonApiException(errorMsg))
                }
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Builds the same request as the free-keyword branch of getCustomer but with a page size of 5,
     * and returns the whole list instead of the first match. An empty result is a failure with a
     * null message.
     */
    suspend fun searchFiveCustomers(shopId: String, keyword: String): Result<List<CustomerModel>> {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["shop_id"] = shopId
        map["key_word"] = keyword
        map["key_word_v2"] = keyword
        map["page_num"] = 1
        map["page_size"] = 5
        map["search_mode"] = 1
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.getCustomer(map)
        }.let {
            if (it.code == 0) {
                val customerList = it.data?.items ?: mutableListOf()
                if (customerList.isNotEmpty()) {
                    Result.success(customerList)
                } else {
                    val errorMsg = null
                    Result.failure(CommonApiException(errorMsg))
                }
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun taxpayerUpdate(model: UpdateTaxpayerInfoModel): Result<Boolean> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.taxpayerUpdate(model)
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

     /**
      * The parameters arrive as userId, shopId but are passed to CrmApi as shopId, userId. Success
      * can carry null when the response has no data or no items.
      */
     suspend fun getCrmUserOrder(userId: String, shopId : String): Result<List<CustomerOrderModel>?> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.getCrmUserOrder(shopId, userId)
        }.let {
            if (it.code == 0) {
                Result.success(it.data?.items)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

     /**
      * A code of 0 with no data returns success holding null, so callers must handle a null
      * PointsActivityModel.
      */
     suspend fun getPointActivity(supplierId: String): Result<PointsActivityModel?> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.getPointActivity(supplierId)
        }.let {
            if (it.code == 0) {
                Result.success(it.data)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Like the other nullable reads, success may hold null when the server returns code 0 without
     * a body.
     */
    suspend fun getGiftCardDetail(supplierId: String, cardNumber: String): Result<GiftCardDetailModel?> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.getGiftCardDetail(supplierId, cardNumber)
        }.let {
            if (it.code == 0) {
                Result.success(it.data)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * An empty phone number returns a failure at once, without a network call.
     */
    suspend fun customerDetailFromPhone(phone: String, shopId: String): Result<CustomerModel> {
        if (phone.isEmpty()) {
            return Result.failure(CommonApiException())
        }
        val tag = RequestTag.create()
        val res = withContext(Dispatchers.IO) {
            crmApi.customerDetailFromPhone(phone, shopId)
        }
        if (res.code == 0) {
            // The non-null assertion assumes that code 0 always comes with data. If data is null,
            // a NullPointerException is thrown out of this function instead of a failure being
            // returned.
            return Result.success(res.data!!)
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Works the same way as customerDetailFromPhone, but keyed by member card number: an empty
     * value fails locally and code 0 expects non-null data.
     */
    suspend fun customerDetailFromMemberCard(memberCard: String, shopId: String): Result<CustomerModel> {
        if (memberCard.isEmpty()) {
            return Result.failure(CommonApiException())
        }
        val tag = RequestTag.create()
        val res = withContext(Dispatchers.IO) {
            crmApi.customerDetailFromMemberCard(memberCard, shopId)
        }
        if (res.code == 0) {
            return Result.success(res.data!!)
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * By default isInPayment is null and is passed to CrmApi as null. customerDetailForCheckout is
     * the only caller shown that sets it to true.
     */
    suspend fun customerDetail(userId: String, isInPayment: Boolean? = null): Result<CustomerModel> {
        if (userId.isEmpty()) {
            return Result.failure(CommonApiException())
        }
        val tag = RequestTag.create()
        val res = withContext(Dispatchers.IO) {
            crmApi.customerDetail(userId, isInPayment)
        }
        if (res.code == 0) {
            return Result.success(res.data!!)
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Fetches the same customer detail, flagged as a request made during payment.
     */
    suspend fun customerDetailForCheckout(userId: String): Result<CustomerModel> = customerDetail(userId, isInPayment = true)

    /**
     * A fresh Pager and Flow are built on every call, so each collector gets its own paging
     * stream. On each invalidation the factory creates a new CustomerListPagingSource, and every
     * source gets this same queryParams map object, not a copy. The value 20 is given to both
     * PagingConfig and the source so that their page sizes agree.
     */
    fun getCustomerPagingFlow(queryParams: MutableMap<String, Any>): Flow<PagingData<CustomerModel>> {
        val pageSize = 20
        return Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = { CustomerListPagingSource(crmApi, queryParams, pageSize) }
        ).flow
    }

    /**
     * Asks the server for a new gift card number for the shop. A code of 0 with no data becomes
     * success holding null.
     */
    suspend fun genGiftCardNewCardNumber(shopId: String): Result<GiftCardNumberModel?> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.genGiftCardNewCardNumber(shopId)
        }.let {
            if (it.code == 0) {
                Result.success(it.data)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Links a bill to an order within a shop, and optionally to a CRM user.
     */
    suspend fun associateOrder(
        billId: String,
        orderId: String,
        shopId: String,
        userId: String?
    ): Result<Boolean> {
        val associateOrderBody: MutableMap<String, Any> = mutableMapOf(
            "order_id" to orderId,
            "bill_id" to billId,
            "shop_id" to shopId,
        )
        // The crm_user_id key is left out entirely when userId is null, rather than being sent
        // with a null value.
        userId?.let { associateOrderBody["crm_user_id"] = it }
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.associateOrder(associateOrderBody)
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Success needs both code 0 and non-null data, yet the success value is always null. Callers
     * therefore learn only whether the scan was accepted, not what the server returned.
     */
    suspend fun scanUserQRCode(crmUserId: String): Result<Any?> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.scanUserQRCode(crmUserId)
        }.let {
            if (it.code == 0 && it.data != null) {
                Result.success(null)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Code 0 returns the created customer as the server sends it back, which may be null.
     * Duplicate-field codes map to specific exceptions: 41001 to phone, 41002 to email and 41006
     * to member card. Any other code becomes CommonApiException.
     */
    suspend fun createCustomer(customerModel: CustomerModel): Result<CustomerModel?> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.createCustomer(customerModel)
        }.let {
            when (it.code) {
                0 -> Result.success(it.data)
                else -> {
                    when (it.code) {
                        41001 -> {
                            Result.failure(RepeatPhoneErrorException())

                        }
                        41002 -> {
                            Result.failure(RepeatEmailErrorException())
                        }
                        41006 -> {
                            Result.failure(RepeatMemberCardErrorException())
                        }
                        else -> {
                            Result.failure(CommonApiException())
                        }
                    }
                }
            }
        }
    }

    /**
     * The tag is created with the operator's id and name in the body. Code 41003 marks a duplicate
     * tag and maps to RepeatTagErrorException.
     */
    suspend fun createTag(
        color: String,
        companyId: String,
        country: String,
        name: String,
        operateUserId: String,
        operateUserName: String,
        shopId: String
    ): Result<Boolean> {
        val map = mapOf(
            "color" to color,
            "company_id" to companyId,
            "country" to country,
            "name" to name,
            "operate_user_id" to operateUserId,
            "operate_user_name" to operateUserName,
            "shop_id" to shopId
        )
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.createTag(map)
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else if (it.code == 41003) {
                Result.failure(RepeatTagErrorException())
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * shopId comes last and has no default, so callers must name it, or pass every argument, to
     * keep the defaults of page 1 with 60 tags. Success may hold null if the response has no
     * items.
     */
    suspend fun getTagList(
        pageSize: Int = 60,
        pageNum: Int = 1,
        shopId: String
    ): Result<List<CustomerTagModel>?> {
        val body = mapOf(
            "page_num" to pageNum,
            "page_size" to pageSize,
            "shop_id" to shopId
        )
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.getTagList(body)
        }.let {
            if (it.code == 0) {
                Result.success(it.data?.items)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * The body holds only company_id, so the rules returned are company-wide rather than per shop.
     */
    suspend fun getTopUpRuleModelList(
        companyId: String
    ): Result<List<TopUpRuleModel>?> {
        val body = mutableMapOf(
            "company_id" to companyId
        )
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.getTopUpRuleModelList(body)
        }.let {
            if (it.code == 0) {
                Result.success(it.data?.items)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * The company id goes to CrmApi directly instead of inside a body map. A code of 0 without
     * data returns success holding null.
     */
    suspend fun getTopUpSetting(
        companyId: String
    ): Result<TopUpSettingModel?> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.getTopUpSetting(companyId)
        }.let {
            if (it.code == 0) {
                Result.success(it.data)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * The amount is sent as the given Long without any conversion here, together with the
     * currency, so its unit is whatever the caller supplies. Only the success flag is returned,
     * not any order details.
     */
    suspend fun createTopUpOrder(
        amount: Long,
        companyId: String,
        country: String,
        currency: String,
        customerId: String,
        paymentChannel: String,
        ruleId: String,
        shopId: String
    ): Result<Boolean> {
        val map: Map<String, Any?> = mapOf(
            "amount" to amount,
            "company_id" to companyId,
            "country" to country,
            "currency" to currency,
            "customer_id" to customerId,
            "payment_channel" to paymentChannel,
            "rule_id" to ruleId,
            "shop_id" to shopId
        )
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            crmApi.createTopupOrder(map)
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else if (it.code == 28008) {
                Result.failure(ShiftIsNotOpenException())
            } else {
                Result.failure(CommonApiException())
            }
        }
    }
}
