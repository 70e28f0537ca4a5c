/*
 * Injection method that Hilt_TransactionTipsActivity.inject reaches by casting its component.
 */
package com.fensaren.module_order_list.transaction;

public interface TransactionTipsComponent {
    void injectTransactionTipsActivity(com.fensaren.module_order_list.transaction.TransactionTipsActivity transactionTipsActivity);
}
