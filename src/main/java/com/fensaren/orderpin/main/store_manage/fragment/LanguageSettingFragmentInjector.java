package com.fensaren.orderpin.main.store_manage.fragment;

/**
 * Hilt_LanguageSettingFragment casts its generated component to this interface; the component implements it.
 */
public interface LanguageSettingFragmentInjector {
  void injectLanguageSettingFragment(LanguageSettingFragment languageSettingFragment);
}
