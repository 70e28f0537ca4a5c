/*
 * Producer returning the fragment given at construction on every call.
 */
package com.fensaren.module_home.new_ui

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
