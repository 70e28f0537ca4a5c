/*
 * Returns the PrintStatusWorkListRepository built by DataServiceModule.createEngine, throwing
 * NullPointerException if that yields null.
 */
package app.datasource;

import app.printer.status.PrintStatusWorkListRepository;
import dagger.internal.Preconditions;

public final class ModelProvider {
  public static PrintStatusWorkListRepository provideModel(DataServiceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createEngine());
  }
}
