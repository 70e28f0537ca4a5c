/*
 * Mutable account record of ids, role, contact details, password, region, status and timestamps,
 * all defaulted so a no-argument instance exists.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class LoginAccountModel(
    var userid: String = "",
    var business_id: Int = 0,
    var role: Int = 0,
    var username: String = "",
    var phone:String = "",
    var email:String = "",
    var password: String = "",
    var region: String = "",
    var status:Int = 0,
    var create_time:Long = 0,
    var update_time:String = "",
)
