package com.fensaren.module_common.ext

/** isTrue() read as a property (`x?.isNotEmpty().isTrue`). */
val Boolean?.isTrue: Boolean
    get() = this == true
