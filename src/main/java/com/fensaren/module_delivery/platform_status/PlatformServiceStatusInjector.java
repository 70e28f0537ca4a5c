package com.fensaren.module_delivery.platform_status;

/**
 * Hilt_PlatformServiceStatusActivity casts its generated component to this interface; the component implements it.
 */
public interface PlatformServiceStatusInjector {
  void injectPlatformServiceStatusActivity(PlatformServiceStatusActivity platformServiceStatusActivity);
}
