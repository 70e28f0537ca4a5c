package app.datasource;

import app.printer.status.PrintStatusWorkListRepository;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class ModelProvider implements ViewModelKeyProvider<PrintStatusWorkListRepository> {
  /**
   * Static provider method; returns the module's createEngine() result after passing it through
   * ViewModelKeys.checkNotNull.
   */
  public static PrintStatusWorkListRepository provideModel(DataServiceModule instance) {
    return ViewModelKeys.checkNotNull(instance.createEngine());
  }
}
