/*
 * Extensions on BarTabApiService that turn plain arguments (shop, bar tab, customer name, device)
 * into the parameter map the service's map-taking methods expect. Two of them, preAuthOperate and
 * checkDeviceHasUnCaptureBarTabTransaction, build a new BaseModel from the reply's xid, code, msg,
 * reason and data. barTabApi exposes the repository's getBarTabApi() to these handlers.
 */
package com.fensaren.data.bar_tab.repository

import api.BarTabApiService
import com.fensaren.data.bar_tab.model.BarTabPreAuthOperateResp
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.model.CheckDeviceHasUnCaptureBarTabTransaction
import com.fensaren.module_common.request.base.BaseModel

// The per-call handlers' names for the same requests.

suspend fun BarTabApiService.cancelEmptyOrder(barTabId: String, shopId: String): BaseModel<Any?> =
    barTabCancelEmptyOrder(mapOf("shop_id" to shopId, "bar_tab_id" to barTabId))

/**
 * params is passed through unchanged, so the caller builds the whole map; the reply is copied
 * field by field into a BaseModel typed for a nullable response.
 */
suspend fun BarTabApiService.preAuthOperate(params: Map<String, Any?>): BaseModel<BarTabPreAuthOperateResp?> =
    barTabPreAuthOperate(params).let { BaseModel(it.xid, it.code, it.msg, it.reason, it.data) }

/**
 * The inner call passes a Map, which cannot match this String overload, so it reaches the
 * service's own method instead of recursing.
 */
suspend fun BarTabApiService.getBarTabSetting(shopId: String): BaseModel<BarTabSettingModel> =
    getBarTabSetting(mapOf("shop_id" to shopId))

suspend fun BarTabApiService.checkBarTabExist(shopId: String, customerName: String): BaseModel<Any?> =
    checkBarTabExist(mapOf("shop_id" to shopId, "customer_name" to customerName))

suspend fun BarTabApiService.checkDeviceHasUnCaptureBarTabTransaction(
    shopId: String,
    deviceId: String,
): BaseModel<CheckDeviceHasUnCaptureBarTabTransaction?> =
    checkDeviceHasUnCaptureBarTabTransaction(mapOf("shop_id" to shopId, "device_id" to deviceId))
        .let { BaseModel(it.xid, it.code, it.msg, it.reason, it.data) }

/** The repository's service as the per-call handlers read it. */
internal val BarTabRepository.barTabApi: BarTabApiService get() = getBarTabApi()
