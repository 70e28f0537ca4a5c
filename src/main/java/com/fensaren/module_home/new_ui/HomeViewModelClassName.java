/*
 * Gives the fully qualified HomeViewModel class name as a fixed string.
 */
package com.fensaren.module_home.new_ui;

public final class HomeViewModelClassName {
  public static String getName() {
    return "com.fensaren.module_home.new_ui.HomeViewModel";
  }
}
