package com.fensaren.module_order.common.view_model

import app.datacache.DataCacheUtil
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.export_db.entity.ExtraModel

/** The shop's needing add-ons ([refresh]: read from the backend again rather than the cache). */
suspend fun DataCacheUtil.getExtraNeedingList(dishRepository: DishRepository, shopId: String, refresh: Boolean): Result<List<ExtraModel>> =
    fetchExtraNeedingList(dishRepository, shopId, useCache = !refresh)

/** The shop's option add-ons ([refresh]: read from the backend again rather than the cache). */
suspend fun DataCacheUtil.getExtraOptionList(dishRepository: DishRepository, shopId: String, refresh: Boolean): Result<List<ExtraModel>> =
    fetchExtraOptionList(dishRepository, shopId, useCache = !refresh)
