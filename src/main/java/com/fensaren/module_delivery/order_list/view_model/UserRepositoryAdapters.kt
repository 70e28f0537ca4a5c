package com.fensaren.module_delivery.order_list.view_model

import com.fensaren.data.user.repository.UserRepository

/** The logged-in user's id (the operator an order action is done by). */
internal suspend fun UserRepository.getUserId2(): String = getUserId()
