/*
 * A function that hands back the Fragment it was built with, the same instance on every call.
 */
package com.fensaren.module_table.ui.tableList

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

internal class TableFragmentViewModelsDefault6(
    private val fragment: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
