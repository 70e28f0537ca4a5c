/*
 * Returns null as the content type for every index, after reading that index's item.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.data.shop.model.QRCodeChannelModel

class QrCodeItemType(private val items: List<QRCodeChannelModel>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }

}
