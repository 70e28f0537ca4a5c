package com.fensaren.module_common.ui

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private var firstResume = true

    override fun onResume() {
        super.onResume()
        // collectEvents runs on the first resume only, not on later ones.
        if (firstResume) {
            firstResume = false

            collectEvents()
        }
    }

    open fun collectEvents() {}

    /** Extra setup a page may run after injection; the customer display page overrides it. */
    open fun inject2() {}

}
