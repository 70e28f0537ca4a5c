package com.fensaren.module_login.token_invalid;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for TokenInValidActivity. It supplies its component and view-model factory, and injects it
 * once when a context first becomes available.
 */
public abstract class Hilt_TokenInValidActivity extends BaseActivity
      implements GeneratedComponentManagerHolder {
  // Component manager, created lazily by componentManager().
  public volatile ActivityComponentManager componentManager;

  // Guards the double-checked creation of componentManager.
  public final Object componentLock = new Object();

  // Set once the activity has been injected.
  public boolean injected = false;

  // Injection runs once a context becomes available.
  {
    // The listener is registered from the instance initializer, so it is in place before any
    // context is delivered.
    addContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  // Wraps the default factory so Hilt view models can be created.
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public final void addContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Returns the generated component manager and lazily initializes it.
   */
  public final ActivityComponentManager componentManager() {
    // The outer check avoids locking once the manager is set. The inner check stops two threads
    // both creating one.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager for this activity.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    // The flag is set before injecting, so later onContextAvailable calls on this instance skip
    // injection.
    if (!injected) {
      injected = true;
      // This throws ClassCastException if the component does not implement
      // TokenInValidActivityInjector.
      TokenInValidActivityInjector injector = ((TokenInValidActivityInjector) generatedComponent());
      TokenInValidActivity activity = (TokenInValidActivity) UnsafeCasts.unsafeCast(this);
      injector.injectTokenInValidActivity(activity);
    }
  }
}
