/*
 * Returns the qualified TransactionTipsViewModel class name as a fixed string.
 */
package com.fensaren.module_order_list.transaction;

public final class TransactionTipsViewModelName {
    public static java.lang.String viewModelName() {
        return "com.fensaren.module_order_list.transaction.TransactionTipsViewModel";
    }
}
