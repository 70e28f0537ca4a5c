/*
 * Wraps the login response's data object, which is null when the response carries none.
 */
package com.fensaren.module_delivery.login.model

data class LoginDataModel(val data: DataModel?)
