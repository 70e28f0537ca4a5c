package ext

import com.fensaren.module_common.ext.orFalse as commonOrFalse

/** orFalse (com.fensaren.module_common.ext) under the name some callers import from here. */
fun Boolean?.orFalse(): Boolean = commonOrFalse()
