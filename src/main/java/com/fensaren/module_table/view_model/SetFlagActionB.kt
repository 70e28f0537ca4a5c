/*
 * Invoking it sets the shared boolean reference to true; repeat calls leave it true.
 */
package com.fensaren.module_table.view_model

import kotlin.jvm.internal.Ref

class SetFlagActionB(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
