package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** [getViewModel] for a ViewModelStoreOwner receiver, the class given as type argument. */
inline fun <reified VM : ViewModel> ViewModelStoreOwner.getViewModel(
    key: String? = null,
    factory: ViewModelProvider.Factory? = null,
): VM = getViewModel(VM::class.java, this, key, factory)
