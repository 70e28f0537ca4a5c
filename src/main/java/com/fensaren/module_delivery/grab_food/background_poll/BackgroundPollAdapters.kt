/*
 * Lets background polling read a BaseModel's success as a property.
 */
package com.fensaren.module_delivery.grab_food.background_poll

import com.fensaren.module_common.request.base.BaseModel

internal val BaseModel<*>.isSuccess: Boolean
    get() = isSuccess()
