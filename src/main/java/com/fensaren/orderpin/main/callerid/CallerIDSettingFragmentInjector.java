/*
 * Declares the single call a component offers to fill in the injected members of a
 * CallerIDSettingFragment.
 */
package com.fensaren.orderpin.main.callerid;

public interface CallerIDSettingFragmentInjector {
  void injectCallerIDSettingFragment(CallerIDSettingFragment callerIDSettingFragment);
}
