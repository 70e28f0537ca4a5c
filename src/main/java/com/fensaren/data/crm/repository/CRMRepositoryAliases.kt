package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerModel

/*
 * CRMRepository calls under the names and parameter names some callers use; each sends the same
 * request as the repository method it names.
 */

/** createCustomer under the name the customer forms use. */
suspend fun CRMRepository.addCustomer(customerModel: CustomerModel): Result<CustomerModel?> =
    createCustomer(customerModel)

/** createTag with the tag form's argument order (color, company, country, name, user, user name, shop). */
suspend fun CRMRepository.addTag(
    color: String,
    companyId: String,
    country: String,
    name: String,
    operateUserId: String,
    operateUserName: String,
    shopId: String,
): Result<Boolean> = createTag(color, companyId, country, name, operateUserId, operateUserName, shopId)

/** createTopUpOrder with the top-up tasks' names: function_enum is the shop id. */
suspend fun CRMRepository.createTopUpOrder(
    amount: Long,
    company_id: String,
    country: String,
    currency: String,
    user_id: String,
    pay_channel_enum: String,
    rule_id: String,
    function_enum: String,
): Result<Boolean> = createTopUpOrder(
    amount = amount,
    companyId = company_id,
    country = country,
    currency = currency,
    customerId = user_id,
    paymentChannel = pay_channel_enum,
    ruleId = rule_id,
    shopId = function_enum,
)

suspend fun CRMRepository.customerDetail(user_id: String): Result<CustomerModel> =
    customerDetail(userId = user_id)

/** customerDetailFromMemberCard; function_enum is the shop id. */
suspend fun CRMRepository.customerDetailFromMemberCard(cardNumber: String, function_enum: String): Result<CustomerModel> =
    customerDetailFromMemberCard(memberCard = cardNumber, shopId = function_enum)
