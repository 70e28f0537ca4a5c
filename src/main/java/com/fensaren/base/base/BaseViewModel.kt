package com.fensaren.base.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel

/**
 * Base of the screen view models that also follow their screen's lifecycle (the screen adds the
 * view model as a lifecycle observer).
 */
abstract class BaseViewModel : ViewModel(), DefaultLifecycleObserver
