package com.fensaren.project_common.new_printer.brother

import com.obvovan.sdk.lmprinter.Channel

/**
 * A Brother printer found by a network search: its channel type, model name, address
 * (channelInfo) and the search's extra information.
 */
data class DiscoveredPrinterInfo(
    val type: Channel.ChannelType,
    val modelName: String,
    val channelInfo: String,
    val extraInfo: Map<Channel.ExtraInfoKey, String>,
)
