package booleanext

import com.fensaren.module_common.ext.orFalse as commonOrFalse

/** A missing flag reads as false (com.fensaren.module_common.ext.orFalse, under the package the home page imports). */
fun Boolean?.orFalse(): Boolean = commonOrFalse()
