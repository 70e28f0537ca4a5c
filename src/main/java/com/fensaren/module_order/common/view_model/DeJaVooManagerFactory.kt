/*
 * Acts as a no-argument function that builds a new PaxSiPayManager on each call.
 */
package com.fensaren.module_order.common.view_model

import app.pax.pay.PaxSiPayManager

object DeJaVooManagerFactory : () -> PaxSiPayManager {
    override fun invoke(): PaxSiPayManager = PaxSiPayManager()
}
