/*
 * Returns the PrinterApi from DataServiceModule.getDataService, throwing NullPointerException if
 * that result is null.
 */
package app.datasource;

import printer.api.PrinterApi;
import dagger.internal.Preconditions;

public final class ModelMapProvider {
  public static PrinterApi provideModelMap(DataServiceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getDataService());
  }
}
