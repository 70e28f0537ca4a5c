/*
 * Supplies a newly constructed PaxSiPayManager on each call, so the result is never null.
 */
package com.fensaren.module_order_list.detail.view_model

import app.pax.pay.PaxSiPayManager

object DefaultStateFactory : Function0<PaxSiPayManager?> {
    override fun invoke(): PaxSiPayManager {
        return PaxSiPayManager()
    }
}
