/*
 * A second no-argument action that also does nothing.
 */
package com.fensaren.module_crm.address

private object EmptyActionLambda2: () -> Unit {
    override fun invoke() {
    }
}
