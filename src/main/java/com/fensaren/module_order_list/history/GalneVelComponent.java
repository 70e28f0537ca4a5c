package com.fensaren.module_order_list.history;

/**
 * Hilt_GalneVelFragment casts its generated component to this interface; the component implements it.
 */
public interface GalneVelComponent {
  void injectGalneVelFragment(GalneVelFragment galneVelFragment);
}
