/*
 * Holds an address with city, district and state, plus a plain and a precise latitude/longitude
 * pair. Every field defaults to an empty string or 0.0, so an instance can be built with no
 * arguments.
 */
package com.fensaren.module_delivery.shopee_food.order.model

data class ShopeeLocationModel(var address: String = "",
                               var city : String = "",
                               var district : String = "",
                               var latitude : Double = 0.0,
                               var longitude : Double = 0.0,
                               var precise_latitude : Double = 0.0,
                               var precise_longitude : Double = 0.0,
                               var state : String = "",)
