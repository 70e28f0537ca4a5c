package com.fensaren.data.shop.model

/**
 * The shop's pay channels (payment_setting/pay_channel/list): [items] as a flat list, or split
 * into the in-store channels ([payChannelList]) and the online ones ([onlinePayChannelList]), as
 * the transaction and order history filters read them.
 */
data class PayChannelModel(
    val items: List<PayChannelItemModel>? = null,
    val payChannelList: List<PayChannelItemModel> = emptyList(),
    val onlinePayChannelList: List<PayChannelItemModel> = emptyList(),
)

/**
 * One pay channel: [pay_channel] (e.g. "credit_card", "cash") and [sub_channel] are what orders
 * and transactions are filtered by; [edcType] names the card terminal brand of a terminal channel
 * (e.g. "PAX"), shown after the name; [is_open] whether the shop has it switched on.
 */
data class PayChannelItemModel(
    val id: String? = null,
    val name: String? = null,
    val enum: String? = null,
    val method_enum: String? = null,
    val pay_channel: String = "",
    val sub_channel: String? = null,
    val edcType: String? = null,
    val is_open: Boolean? = null,
)
