package com.fensaren.orderpin.main.cds;

/**
 * generatedComponent() is cast to this to inject CDSFragment.
 */
public interface CDSFragmentInjector {
  void inject(CDSFragment cDSFragment);
}
