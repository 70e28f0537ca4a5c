/*
 * Contract the component uses to inject dependencies into a HomeFragment.
 */
package com.fensaren.module_home.new_ui;

public interface HomeFragmentInjector {
  void injectHomeFragment(HomeFragment homeFragment);
}
