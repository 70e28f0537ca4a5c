/*
 * Declares the single injection entry point for AddNewAddressActivity instances.
 */
package com.fensaren.module_crm.address;

public interface AddNewAddressInjector {

  void injectAddNewAddressActivity(AddNewAddressActivity addNewAddressActivity);
}
