/*
 * Pairs a display label with its string value, and equality compares both.
 */
package com.fensaren.module_common.model

data class LabelValueBean(val label: String, val value: String)
