/*
 * Base activity that injects dependencies into DeliveryStoresStatusActivity. The constructor
 * registers a context-available listener. When the context arrives, inject() gets the component
 * from the lazily built ActivityComponentManager, casts it to DeliveryStoresStatusInjector and
 * injects the subclass once. The default ViewModel factory is wrapped so Hilt view models resolve
 * through the same component.
 */
package com.fensaren.module_delivery.stores_status;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_DeliveryStoresStatusActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Built by componentManager(); volatile so a thread that sees it non-null also sees a fully
   * built manager.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Keeps inject() from running twice if the context callback fires again; it is never reset.
   */
  public boolean injected = false;

  public Hilt_DeliveryStoresStatusActivity() {
    // No context exists yet in the constructor, so injection is deferred to the listener.
    _initHiltInternal();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager componentManager() {
    // Double-checked locking so the manager is created only once.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    // Overridable hook; the double-checked lock in componentManager() calls it at most once per
    // instance.
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // The flag is set before the injector call, so an injection that throws is not retried.
    if (!injected) {
      injected = true;
      ((DeliveryStoresStatusInjector) generatedComponent()).injectDeliveryStoresStatusActivity((DeliveryStoresStatusActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
