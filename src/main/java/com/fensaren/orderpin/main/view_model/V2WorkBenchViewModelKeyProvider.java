/*
 * Returns the V2WorkBenchViewModel class name as a key, rejecting null through Dagger's provides
 * check.
 */
package com.fensaren.orderpin.main.view_model;

import dagger.internal.Preconditions;

public final class V2WorkBenchViewModelKeyProvider {
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(V2WorkBenchViewModelName.getClassName());
    }
}
