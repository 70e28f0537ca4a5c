package com.obvovan.ptouch.sdk

import java.util.Date

/**
 * Template information.
 *
 * @property key Unique template key assigned to each template. It is unique on the printer device.
 * @property fileSize FileSize Template size (bytes).
 * @property checkSum : CheckSum
 * @property modifiedDate Date and time of last editing the data.
 * @property fileName Template file name.
 * @property rawModifiedDate Raw data of last edit time.
 */
data class PtouchTemplateInfo (
    val key: Int,
    val fileSize: Int,
    val checkSum: Int,
    val modifiedDate: Date,
    val fileName: String,
    val rawModifiedDate: Long
) {
    /**
     * Every field gets a placeholder: zero key, size, checksum and raw time, the current date, and
     * an empty name. It is private, so other callers must supply every field.
     */
    private constructor() : this(0, 0, 0, Date(), "", 0L)
}
