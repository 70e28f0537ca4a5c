/*
 * A module-internal lambda, inferred as () -> Unit, that does nothing.
 */
package com.fensaren.module_login.ui.view

internal val EmptyDismissAction = { }
