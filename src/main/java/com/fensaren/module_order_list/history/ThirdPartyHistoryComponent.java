/*
 * Injection method that Hilt_ThirdPartyHistoryFragment.inject calls after casting its component
 * here.
 */
package com.fensaren.module_order_list.history;

public interface ThirdPartyHistoryComponent {
    void injectThirdPartyHistoryFragment(com.fensaren.module_order_list.history.ThirdPartyHistoryFragment thirdPartyHistoryFragment);
}
