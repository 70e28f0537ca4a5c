/*
 * Contract the component uses to inject dependencies into a TokenInValidActivity.
 */
package com.fensaren.module_login.token_invalid;

public interface TokenInValidActivityInjector {
  void injectTokenInValidActivity(TokenInValidActivity tokenInValidActivity);
}
