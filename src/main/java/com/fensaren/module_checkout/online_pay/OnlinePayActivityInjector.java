/*
 * Declares the one method a component implements to inject an OnlinePayActivity.
 */
package com.fensaren.module_checkout.online_pay;

public interface OnlinePayActivityInjector {

    void injectOnlinePayActivity(OnlinePayActivity activity);
}
