package com.fensaren.orderpin.main.drarador;

/**
 * Provides the fully qualified class name of ElectronicScaleViewModel.
 */
public final class ElectronicScaleViewModelName {
  public static String getName() {
    // A literal, so renaming the class will not update it.
    return "com.fensaren.orderpin.main.drarador.ElectronicScaleViewModel";
  }
}
