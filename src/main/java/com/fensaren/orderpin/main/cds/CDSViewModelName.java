package com.fensaren.orderpin.main.cds;

/**
 * Provides the fully qualified class name of CDSViewModel.
 */
public final class CDSViewModelName {
  public static String getName() {
    // A literal, so renaming the class will not update it.
    return "com.fensaren.orderpin.main.cds.CDSViewModel";
  }
}
