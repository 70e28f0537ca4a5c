/*
 * Stores the given whereTo string in CacheStore under the fixed key
 * "where_to_back_after_checkout", so any reader must use exactly that key.
 */
package com.fensaren.module_checkout.view_model

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.CacheStore

/**
 * Coroutine body for `saveWhereToBackAfterCheckout`.
 */
internal class SaveWhereToBackCoroutine(private val whereTo: String) {
    suspend operator fun invoke() {
        CacheStore.putString(
            Utils.getApp(), "where_to_back_after_checkout", whereTo
        )
    }
}
