package com.fensaren.orderpin.splash;

import login.LoginService;

/**
 * Hilt_SplashActivity casts its generated component to this interface. The static method sets
 * the activity's @Inject field.
 */
public interface SplashActivityInjector {
  void injectSplashActivity(SplashActivity splashActivity);

  static void injectSessionManager(SplashActivity instance, LoginService loginService) {
    instance.loginService = loginService;
  }
}
