/*
 * Resolves a ViewModel from a store owner, going through the given factory when there is one and a
 * keyed lookup when a key is given.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

fun <VM : ViewModel> obtainViewModel(viewModelStoreOwner: ViewModelStoreOwner, javaClass: Class<VM>, key: String?,factory: ViewModelProvider.Factory?): VM {
    // With no factory, the provider's default factory is used.
    val owner =factory?.let { ViewModelProvider(viewModelStoreOwner, it) } ?: ViewModelProvider(viewModelStoreOwner)
    // A null key falls back to the class-based lookup, so instances of one class share a single
    // entry.
    return key?.let { owner.get(it, javaClass) } ?: owner[javaClass]
}
fun <VM : ViewModel> getViewModel(modelClass: Class<VM>,
                                  viewModelStoreOwner: ViewModelStoreOwner,
                                  key: String?,
                                  factory: ViewModelProvider.Factory?): VM {
    return obtainViewModel(viewModelStoreOwner, modelClass, key,factory)
}
