package com.fensaren.data.user.model

import java.util.Locale

/*
 * What a signed-in user may do and how the user's role reads. Permissions are the codes the
 * backend lists for the user in the shop (User.permissions).
 */

/** Whether the user has the permission [permission]; a missing list grants nothing. */
fun User.checkPermission(permission: String): Boolean = permissions?.contains(permission) == true

/** Cash payments at checkout and in refunds. */
fun User?.permissionCashCheckout(): Boolean = this?.checkPermission("cash_checkout") == true

/** Opening and counting the cash drawer. */
fun User?.permissionCashDrawerManage(): Boolean = this?.checkPermission("cash_drawer_manage") == true

/** Cancelling an order. */
fun User.permissionCancelOrder(): Boolean = checkPermission("cancel_order")

/** Flagging a self-order as abnormal. */
fun User.permissionAbnormal(): Boolean = checkPermission("abnormal_order")

/** Confirming a flagged self-order as normal. */
fun User.permissionToNormal(): Boolean = checkPermission("to_normal_order")

/** The company (supplier) account above the shops. */
fun User.isRoleSupplier(): Boolean = role == "supplier"

/** The company account or the shop's owner: both see every staff member's data. */
fun User.isCompanyAccountAndShopOwner(): Boolean = isRoleSupplier() || role == "shop_owner"

/** A role code as words: "shop_owner" reads "Shop owner". */
fun getRoleName(role: String?): String =
    role.orEmpty().replace('_', ' ').trim().replaceFirstChar { it.titlecase(Locale.getDefault()) }

/** The user's role as words; empty without a user. */
fun User?.getRoleName(): String = getRoleName(this?.role)

/** The user's role as words. */
@get:JvmName("roleNameOf")
val User.roleName: String
    get() = getRoleName(role)
