package com.fensaren.data.order.model.transaction

import app.payment.PayChannelFormatter
import com.fensaren.data.order.model.detail_v2.NO_TIP_PAY_CHANNELS
import com.fensaren.data.order.model.detail_v2.SETTLED_NO_TIP_PAY_CHANNELS

/** Channels whose tips are fixed once settled (see detail_v2.SETTLED_NO_TIP_PAY_CHANNELS). */
internal fun PayChannelFormatter.settledNoTipPayChannels(): Set<String> = SETTLED_NO_TIP_PAY_CHANNELS

/** Channels that take no tips (see detail_v2.NO_TIP_PAY_CHANNELS). */
internal fun PayChannelFormatter.noTipPayChannels(): Set<String> = NO_TIP_PAY_CHANNELS
