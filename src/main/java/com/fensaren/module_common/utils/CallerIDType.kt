/*
 * Declares the two caller ID type constants, WhozzCalling and Shenjian.
 */
package com.fensaren.module_common.utils

enum class CallerIDType {
    WhozzCalling,
    Shenjian
}
