/*
 * Contract the component uses to inject dependencies into a LoginActivity.
 */
package com.fensaren.module_login.ui;

public interface LoginActivityInjector {
  void injectLoginActivity(LoginActivity loginActivity);
}
