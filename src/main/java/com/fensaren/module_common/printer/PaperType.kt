package com.fensaren.module_common.printer

/**
 * Paper types of printer receipt settings; the names are the stored paper_type values.
 */
enum class PaperType {
    kitchen_preparation,
    kitchen_delivery,
    kitchen_remove_dish,
}
