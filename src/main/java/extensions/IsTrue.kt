package extensions

import com.fensaren.module_common.ext.isTrue as commonIsTrue

/** isTrue (com.fensaren.module_common.ext) under the name some callers import from here. */
fun Boolean?.isTrue(): Boolean = commonIsTrue()
