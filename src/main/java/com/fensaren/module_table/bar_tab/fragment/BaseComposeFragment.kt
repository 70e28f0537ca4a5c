package com.fensaren.module_table.bar_tab.fragment

import androidx.fragment.app.Fragment

/**
 * Base of the bar tab list fragment (Hilt_BarTabListFragment): a fragment that builds its own
 * compose view and can be put back to its first state by its host ([resetState]).
 */
abstract class BaseComposeFragment : Fragment() {

    /** Puts the page back to its first state (the host calls it when the page is shown anew). */
    open fun resetState() {}
}
