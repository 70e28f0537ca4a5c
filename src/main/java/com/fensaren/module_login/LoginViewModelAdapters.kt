package com.fensaren.module_login

import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository

// The names LoginViewModel calls for members that stand under other names.

/** The shop's details from the backend (ShopRepository.getShopDetailModel). */
internal suspend fun ShopRepository.getShopInfo(shopId: String): Result<ShopModelItem> = getShopDetailModel(shopId)

/** Caches the shop's details (ShopRepository.saveShopInfo). */
internal suspend fun ShopRepository.saveShopItem(shopModelItem: ShopModelItem) = saveShopInfo(shopModelItem)
