package com.fensaren.data.delivery.common.service;

/**
 * The service component implements this to inject PollService; PollService itself receives no
 * members.
 */
public interface PollServiceInjector {
  void injectPollService(PollService pollService);
}
