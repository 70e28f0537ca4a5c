/*
 * Base activity for IsraelInvoiceActivity that injects its dependencies once a context is
 * available and wraps the default ViewModel factory with Hilt's DefaultViewModelFactories. The
 * component manager is created lazily on first use and shared by generatedComponent and inject.
 */
package com.fensaren.module_crm.invoice;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_IsraelInvoiceActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the double-checked locking in componentManager publishes a fully built manager to
   * other threads.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Set before injecting, so any later context-available callback skips a second injection.
   */
  public boolean injected = false;

  public Hilt_IsraelInvoiceActivity() {
    // Registered in the constructor so injection runs as soon as the activity gets its context
    // during creation.
    registerInjectListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory()

    );
  }

  public final void registerInjectListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
        @Override
        public void onContextAvailable(Context context) {
          inject();
        }
      });
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  /**
   * Casts the component to the injector interface and passes this activity cast to its concrete
   * subclass.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((IsraelInvoiceActivityInjector) generatedComponent()).injectIsraelInvoiceActivity(
          (IsraelInvoiceActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
