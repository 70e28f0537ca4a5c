/*
 * Holds the fully qualified class name of the address view model.
 */
package com.fensaren.module_crm.address;

public final class AddNewAddressViewModelName {
  public static String getClassName() {
    return "com.fensaren.module_crm.address.AddNewAddressViewModel";
  }
}
