/*
 * Hands back the fragment given at construction, unchanged, on every invoke.
 */
package com.fensaren.module_home.new_ui

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class HomeFragmentSupplier6(
    private val fragment: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
