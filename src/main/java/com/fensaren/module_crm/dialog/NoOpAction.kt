/*
 * Parameterless do-nothing lambda, behaving the same as EmptyCallback.
 */
package com.fensaren.module_crm.dialog

val NoOpAction = {}
