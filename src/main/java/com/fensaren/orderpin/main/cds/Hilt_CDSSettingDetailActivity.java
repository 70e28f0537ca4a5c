/*
 * Creates one Hilt ActivityComponentManager for CDSSettingDetailActivity on demand and uses its
 * component to inject the activity once. A listener added in the constructor calls inject() when
 * the activity's context becomes available. componentManager() uses double-checked locking on
 * componentLock. inject() guards the injector call with a flag.
 */
package com.fensaren.orderpin.main.cds;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_CDSSettingDetailActivity extends BaseActivity
    implements GeneratedComponentManagerHolder {

  /**
   * Volatile so that the unlocked read in componentManager() never sees a partly built manager.
   */
  public volatile ActivityComponentManager activityComponentManager;

  public final Object componentLock = new Object();

  /**
   * Not synchronized and never cleared here. It makes a second context-available callback a no-op.
   */
  public boolean injected = false;

  public Hilt_CDSSettingDetailActivity() {
    // Must run in the constructor, before the context is available, or the listener would miss
    // that one event.
    registerInjectionListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @java.lang.Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the base factory so ViewModels the component provides come from it, with the base
    // factory as fallback.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerInjectionListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager componentManager() {
    if (activityComponentManager == null) {
      synchronized (componentLock) {
        if (activityComponentManager == null) {
          // The inner check stops a second thread from replacing a manager that the first thread
          // already created.
          activityComponentManager = createComponentManager();
        }
      }
    }
    return activityComponentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // Set before injecting, so re-entry or a thrown injection leaves later calls skipping. The
      // cast requires the component to implement CDSSettingDetailActivityInjector.
      injected = true;
      ((CDSSettingDetailActivityInjector) generatedComponent()).injectCDSSettingDetailActivity(UnsafeCasts.<CDSSettingDetailActivity>unsafeCast(this));
    }
  }
}
