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

    abstract fun collectEvents()

}
