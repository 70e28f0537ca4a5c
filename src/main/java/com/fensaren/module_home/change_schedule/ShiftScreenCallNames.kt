package com.fensaren.module_home.change_schedule

import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isWalLeePay
import com.fensaren.data.shop.model.isWyndMePay

/*
 * The settlement screen asks the shop's settlement channel, which is null while none is configured
 * (then none of these hold).
 */

fun PayChannelListModel?.isDeJaVooPay(): Boolean = this != null && this.isDeJaVooPay()

fun PayChannelListModel?.isWyndMePay(): Boolean = this != null && this.isWyndMePay()

fun PayChannelListModel?.isWalLeePay(): Boolean = this != null && this.isWalLeePay()
