/*
 * Zero-argument function that returns the fragment it was built with, the same instance on every
 * call.
 */
package com.fensaren.module_home.new_ui

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class HomeFragmentFragmentLambda16(
    private val fragment: Fragment
) : Lambda<Fragment>(0), () -> Fragment {
    override fun invoke(): Fragment {
        return this.fragment
    }
}
