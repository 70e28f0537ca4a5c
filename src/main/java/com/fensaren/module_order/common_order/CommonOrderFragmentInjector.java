/*
 * Contract the component uses to inject dependencies into a CommonOrderFragment.
 */
package com.fensaren.module_order.common_order;

public interface CommonOrderFragmentInjector {
  void injectCommonOrderFragment(CommonOrderFragment commonOrderFragment);
}
