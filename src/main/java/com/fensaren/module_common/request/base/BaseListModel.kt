/*
 * Paged list response holding a total and an optional item list; isNotEmpty is false when items is
 * null or empty.
 */
package com.fensaren.module_common.request.base

import com.google.gson.annotations.SerializedName

data class BaseListModel<T>(
    @SerializedName("total")
    val total: Int,
    @SerializedName("items")
    val items: List<T>? = null
) {
    // 判空
    private fun isNullOrEmpty(): Boolean = items == null || items.isEmpty()

    fun isNotEmpty(): Boolean = !isNullOrEmpty()

}
