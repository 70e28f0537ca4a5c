package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.ShiftSoldDishesModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.project_common.cache.CacheStore

/*
 * ChangeScheduleRepository calls under the names the view models use.
 */

/** The shop the app is signed in to (the id ShopRepository keeps). */
private suspend fun currentShopId(): String = CacheStore.getString(Utils.getApp(), "cur_shop_id", "")

/** The current settlement (uploadBusinessId empty) of the signed-in shop. */
suspend fun ChangeScheduleRepository.getShiftSettlementList(uploadBusinessId: String) =
    getShiftSettlementDetail(currentShopId(), uploadBusinessId)

/** Products sold in the current settlement, as the query asks (page, size). */
suspend fun ChangeScheduleRepository.getShiftSoldDishes(query: ShiftSoldDishesModel) =
    shiftSettlementSoldDishesList(
        shopId = query.shop_id.ifEmpty { currentShopId() },
        shiftSettlementId = query.shift_settlement_id,
        pageNum = query.page_num,
        pageSize = query.page_size,
    )

/** Clock-in (punchIn) or clock-out with the PIN in params. */
suspend fun ChangeScheduleRepository.attendancePunchInOrOut(punchIn: Boolean, params: Map<String, Any>) =
    attendancePunchInOrOut(isClockIn = punchIn, params = params)

/** Staff of the attendance list for the query params. */
fun ChangeScheduleRepository.queryAttendanceStaffPagingData(params: MutableMap<String, Any>, onFirstResult: (Int) -> Unit) =
    queryAttendanceStaffPagingData(queryParams = params, onFirstResult = onFirstResult)

/** Products sold in the current settlement of the shop. */
suspend fun ChangeScheduleRepository.querySoldDishes(shopId: String): Result<BaseListModel<ProductSkuModel>> =
    shiftSettlementSoldDishesList(shopId).map { it ?: BaseListModel(0, emptyList()) }

/** Prints the current settlement's report on the cloud printer. */
suspend fun ChangeScheduleRepository.queryShiftReport(shopId: String) = cloudPrintShiftSettlement(shopId)

/** The current settlement's detail; includeDetail adds the report number. */
suspend fun ChangeScheduleRepository.querySettlementDetail(shopId: String, includeDetail: Boolean): Result<ShiftSettlementModel> =
    getShiftSettlementDetail(shopId, isShowReportNumber = includeDetail).map { it ?: ShiftSettlementModel() }

/** Prints the shift [reportTitle] (its id) with the report sections [lines] on the cloud printer. */
suspend fun ChangeScheduleRepository.cloudPrintShiftDetail(shopId: String, reportTitle: String, lines: List<String>) =
    cloudPrintShiftDetail(shopId = shopId, shiftId = reportTitle, reportType = lines)

/** Enters tips given as read-only maps (copied, because updateEnterTips rewrites payment_method). */
suspend fun ChangeScheduleRepository.updateEnterTips(shopId: String, tips: List<Map<String, Any>>, copy: Unit = Unit) =
    updateEnterTips(shopId, tips.map { it.toMutableMap() })
