/*
 * Sets the shared Ref.BooleanRef to true each time it is invoked.
 */
package com.fensaren.module_home.change_schedule.view_model

import kotlin.jvm.internal.Ref

internal class TrueFlagSetterAlt(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
