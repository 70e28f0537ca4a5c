/*
 * Holds Compose state for an order record page and has no behaviour of its own: item and tab
 * lists, a page index starting at 0, a load state starting at NoLoading, and a teleport manager.
 */
package com.fensaren.module_order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import teleport.TeleportManager
import javax.inject.Inject

class OrderRecordViewModel @Inject constructor(
    private val shopRepository: ShopRepository
) : ViewModel() {

    var orderItems = mutableStateListOf<Any>()
    var tabs = mutableStateListOf<String>()
    val pageIndex: MutableState<Int> = mutableStateOf(0)
    val loadState = mutableStateOf(LoadState.NoLoading)

    val state = mutableStateOf(TeleportManager())

}
