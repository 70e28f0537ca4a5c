/*
 * Injection method that Hilt_ThirdPartyOrderDetailActivity casts its component to and calls.
 */
package com.fensaren.module_delivery.order_detail;

public interface ThirdPartyOrderDetailActivityComponent {
  void injectThirdPartyOrderDetailActivity(ThirdPartyOrderDetailActivity activity);
}
