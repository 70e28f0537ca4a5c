package com.fensaren.module_common.ext

/** A missing flag counts as false. */
fun Boolean?.orFalse(): Boolean = this ?: false

/** True only for a flag that is set and true. */
fun Boolean?.isTrue(): Boolean = this == true

/** A nullable flag as a plain Boolean; null counts as false. */
fun Boolean?.toBoolean(): Boolean = this == true

/**
 * The same checks for callers that prefer a function call over an extension.
 */
object BooleanUtils {

    fun isTrue(value: Boolean?): Boolean = value.isTrue()

    fun orFalse(value: Boolean?): Boolean = value.orFalse()

    fun toBoolean(value: Boolean?): Boolean = value.toBoolean()

    /** An amount that is present and not zero. */
    fun hasValue(value: Long?): Boolean = value != null && value != 0L
}
