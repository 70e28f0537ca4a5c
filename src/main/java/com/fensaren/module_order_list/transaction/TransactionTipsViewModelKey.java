/*
 * Hands back TransactionTipsViewModelName's constant as the key, after a null check that a string
 * literal cannot fail.
 */
package com.fensaren.module_order_list.transaction;

import dagger.internal.Preconditions;

public final class TransactionTipsViewModelKey {
    public static java.lang.String viewModelKey() {
        return Preconditions.checkNotNullFromProvides(com.fensaren.module_order_list.transaction.TransactionTipsViewModelName.viewModelName());
    }
}
