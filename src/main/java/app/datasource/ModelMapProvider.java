package app.datasource;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

import printer.api.PrinterApi;

public final class ModelMapProvider implements ViewModelKeyProvider<PrinterApi> {
  /**
   * Returns the module's getDataService() result, passed through ViewModelKeys.checkNotNull first.
   */
  public static PrinterApi provideModelMap(DataServiceModule instance) {
    return ViewModelKeys.checkNotNull(instance.getDataService());
  }
}
