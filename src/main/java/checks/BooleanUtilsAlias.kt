package checks

/** BooleanUtils (com.fensaren.module_common.ext) under the name some callers import from here. */
typealias BooleanUtils = com.fensaren.module_common.ext.BooleanUtils
