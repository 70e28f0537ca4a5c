package com.fensaren.data.shop.model

/** The shop's attendance (clock in/out) setting; version "v1" is the older attendance. */
data class AttendanceSettingModel(
    val enable: Boolean? = null,
    val attendance_version: String? = null,
)
