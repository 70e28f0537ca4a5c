package com.fensaren.module_delivery.shopee_food.login.model

//用于登录成功后返回
data class LoginSuccessModel(
    var post_data:String = ""
)
