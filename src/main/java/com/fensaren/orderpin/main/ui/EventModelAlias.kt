package com.fensaren.orderpin.main.ui

/**
 * EventModel under the generic form some collectors of the main screen check it with
 * (`value is EventModel<*>`); the type parameter is not used.
 */
@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias AnyEventModel<T> = com.fensaren.module_common.model.EventModel
