/*
 * Wraps one fragment as a producer, and every invocation returns that same fragment.
 */
package com.fensaren.module_home.new_ui

import androidx.fragment.app.Fragment

class FactoryFragmentProducer : () -> Fragment {
    val fragment: Fragment
    constructor(fragment: Fragment) : super() {
        this.fragment = fragment
    }    
    override fun invoke(): Fragment {
        return fragment
    }
}
