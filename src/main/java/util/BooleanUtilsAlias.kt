package util

/** BooleanUtils (com.fensaren.module_common.ext) under the name some callers import from here. */
typealias BooleanUtils = com.fensaren.module_common.ext.BooleanUtils

/** The same helper under the shorter name the settlement device rows import. */
typealias BoolUtil = com.fensaren.module_common.ext.BooleanUtils
