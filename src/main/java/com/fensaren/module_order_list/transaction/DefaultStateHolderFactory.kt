/*
 * Supplies a lambda that builds a fresh PaxSiPayManager each call.
 */
package com.fensaren.module_order_list.transaction

import app.pax.pay.PaxSiPayManager

internal val DefaultStateHolderFactory: () -> PaxSiPayManager = { PaxSiPayManager() }
