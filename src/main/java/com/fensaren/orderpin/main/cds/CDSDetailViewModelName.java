package com.fensaren.orderpin.main.cds;

/**
 * Provides the fully qualified class name of CDSDetailViewModel.
 */
public final class CDSDetailViewModelName {
  public static String getName() {
    // A literal, so renaming the class will not update it.
    return "com.fensaren.orderpin.main.cds.CDSDetailViewModel";
  }
}
