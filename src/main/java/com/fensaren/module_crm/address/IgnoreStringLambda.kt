/*
 * A reusable string callback that ignores its argument.
 */
package com.fensaren.module_crm.address

private object IgnoreStringLambda: (String) -> Unit {
    override fun invoke(text: String) {
        // do nothing
    }
}
