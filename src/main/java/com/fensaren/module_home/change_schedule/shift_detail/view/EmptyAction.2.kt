package com.fensaren.module_home.change_schedule.shift_detail.view

// EmptyAction: 空操作
object EmptyAction : () -> Unit {

    /**
     * Does nothing, for places where a callback must be passed.
     */
    override fun invoke() {}

}
