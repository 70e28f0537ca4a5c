/*
 * Base activity for GiftCardActivity that injects its dependencies once a context is available and
 * wraps the default ViewModel factory with Hilt's DefaultViewModelFactories. One lazily built
 * component manager serves both generatedComponent and inject.
 */
package com.fensaren.module_crm.gift_card;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_GiftCardActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the double-checked locking in componentManager publishes a fully built manager to
   * other threads.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Flipped before injecting, so a repeated context-available callback does not inject twice.
   */
  public boolean injected = false;

  public Hilt_GiftCardActivity() {
    // Registered here so injection runs as soon as the activity gets its context during creation.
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
   * Casts the component to the injector interface and hands it this activity cast to its concrete
   * subclass.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((GiftCardActivityInjector) generatedComponent()).injectGiftCardActivity(
          (GiftCardActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
