/*
 * A shared lambda that takes nothing and does nothing.
 */
package com.fensaren.module_crm.dialog

val EmptyCallback = {}
