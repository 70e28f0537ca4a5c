package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository

// The ShopeeFood login's calls under the names its request helpers use.

internal fun ShopeeLoginViewModel.getShopeeFoodRepository(): ShopeeFoodRepository = shopeeFoodRepository

internal fun IBaseModel.getErrorMsg(): String? = errorMsg

internal fun IBaseModel.getResultCode(): Int = resultCode

/** Tells the backend which ShopeeFood store this shop logged in to. */
internal suspend fun DeliveryRepository.login(platform: Platform, merchantId: String, merchantName: String): BaseModel<Any> =
    uploadShopInfo(platform, merchantId, merchantName)

/** Sends the login code over [channel] (see [ShopeeLoginViewModel.sendValidateCode]). */
internal suspend fun ShopeeLoginViewModel.callSendValidateCode(channel: Int, model: com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel) =
    sendValidateCode(channel, model)

internal fun ShopeeLoginViewModel.updateLoadState(state: com.fensaren.module_common.model.LoadState) = setLoadState(state)
