/*
 * Maps integer order-mode codes to enum constants; fromValue returns SIMPLE for null or unknown
 * codes.
 */
package com.fensaren.module_common.orderStatus

/**
 * 模式
 * 0单点 1生产 2口袋 3外卖
 */
enum class OrderMode(val value:Int) {

    SIMPLE(0), PRODUCTION(1), PICKUP(2), DELIVERY(3);

    companion object {
        fun fromValue(value:Int?): OrderMode {
            return values().find { it.value == value } ?: SIMPLE
        }
    }
}
