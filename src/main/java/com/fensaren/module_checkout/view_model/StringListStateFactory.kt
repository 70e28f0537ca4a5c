/*
 * Factory that returns a new, empty snapshot state list of strings on each call, so that Compose
 * observes its changes.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

object StringListStateFactory : Function0<SnapshotStateList<String>> {
    override fun invoke(): SnapshotStateList<String> = mutableStateListOf()
}
