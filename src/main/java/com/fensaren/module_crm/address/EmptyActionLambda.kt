/*
 * A reusable no-argument action that does nothing when invoked.
 */
package com.fensaren.module_crm.address

private object EmptyActionLambda: () -> Unit {
    override fun invoke() {
    }
}
