/*
 * Adapts a key function of index and QR channel model into an index-only key lookup, reading the
 * model from items.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.data.shop.model.QRCodeChannelModel

class QrCodeItemKey(
    private val key: Function2<Int, QRCodeChannelModel, Any>,
    private val items: List<QRCodeChannelModel>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }

}
