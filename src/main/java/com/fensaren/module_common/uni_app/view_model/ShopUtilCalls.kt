package com.fensaren.module_common.uni_app.view_model

import app.common.util.ShopUtil
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.repository.ShopRepository

/**
 * The signed-in shop's version (its subscription plan), as the data protocol page asks for it along with
 * the user's supplier id; the version is read for the current shop.
 */
internal suspend fun ShopUtil.getShopVersion(shopRepository: ShopRepository, supplierId: String?): ShopVersionModel? =
    getShopVersion(shopRepository)
