/*
 * Gives HomeFragment Hilt dependency injection and a component-aware context. On attach, the host
 * context is wrapped through FragmentComponentManager. injectIfNeeded then casts the lazily built
 * component to HomeFragmentInjector and hands it this fragment, guarded by the injected flag.
 * getContext and onGetLayoutInflater hand out wrapped contexts, so lookups and inflated views see
 * the fragment's component. The view model factory is also wrapped so Hilt view models resolve.
 * The Activity overload of onAttach rejects an activity other than the one already wrapped.
 */
package com.fensaren.module_home.new_ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_home.new_ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_HomeFragment extends BaseFragment
      implements GeneratedComponentManagerHolder {
  /**
   * Built once from the base context on the first attach or getContext call, and never cleared in
   * this class.
   */
  public ContextWrapper contextWrapper;

  /**
   * When false, getContext returns null after the base context is gone instead of the cached
   * wrapper.
   */
  public boolean disableGetContextFix;

  // Component manager, created lazily by componentManager().
  public volatile FragmentComponentManager componentManager;

  // Guards the double-checked creation of componentManager.
  public final Object componentLock = new Object();

  // Set once the fragment has been injected.
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // With no base context and the fix enabled, the caller gets null. With the fix disabled, the
    // wrapper is returned.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeContextWrapper();
    return contextWrapper;
  }

  // Wraps the default factory so Hilt view models can be created.
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeContextWrapper();
    // The wrapper is created before injection runs. Both calls do nothing after the first attach.
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    final LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The clone carries a wrapped context, so views inflated for this fragment can reach its
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  /**
   * Returns the generated component manager and lazily initializes it.
   */
  public final FragmentComponentManager componentManager() {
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
   * Creates the component manager for this fragment.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initializeContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Read from the same base context as the wrapper, and only on first initialization.
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void injectIfNeeded() {
    if (!injected) {
      // The flag is set before injecting, so a nested call will not inject again. If injection
      // throws, it is not retried.
      injected = true;
      // generatedComponent creates the component manager on first use.
      HomeFragmentInjector injector = ((HomeFragmentInjector) generatedComponent());
      // The unchecked cast gives the injector the concrete HomeFragment type.
      HomeFragment homeFragment = (HomeFragment) UnsafeCasts.unsafeCast(this);
      injector.injectHomeFragment(homeFragment);
    }
  }

  @CallSuper
  @Override
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = contextWrapper;
    // This passes when nothing is wrapped yet, or when FragmentComponentManager.d of the stored wrapper is this same
    // activity instance. Any other activity fails with the message below.
    Preconditions.checkState(wrappedActivity == null || FragmentComponentManager.findActivity(wrappedActivity) == activity, "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    // These do nothing if the other onAttach overload already wrapped the context and injected.
    initializeContextWrapper();
    injectIfNeeded();
  }
}
