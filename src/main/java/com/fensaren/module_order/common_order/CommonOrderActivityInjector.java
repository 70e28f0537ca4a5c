/*
 * Contract the component uses to inject dependencies into a CommonOrderActivity.
 */
package com.fensaren.module_order.common_order;

public interface CommonOrderActivityInjector {
  void injectCommonOrderActivity(CommonOrderActivity commonOrderActivity);
}
