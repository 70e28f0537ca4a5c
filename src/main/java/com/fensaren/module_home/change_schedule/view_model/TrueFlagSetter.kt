package com.fensaren.module_home.change_schedule.view_model

import kotlin.jvm.internal.Ref

/**
 * 將 flag 設為 true 的 callback
 */
internal class TrueFlagSetter(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        // Only ever sets true; nothing here resets the flag.
        flag.element = true
    }
}
