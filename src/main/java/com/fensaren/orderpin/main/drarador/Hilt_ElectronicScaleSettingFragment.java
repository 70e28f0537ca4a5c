/*
 * Provides ElectronicScaleSettingFragment with a Hilt FragmentComponentManager and a
 * fragment-bound context wrapper, and injects its members once on attach. Both onAttach overloads
 * build componentContext and then call inject(), which casts the component to
 * ElectronicScaleSettingFragmentInjector. getContext() and onGetLayoutInflater expose wrappers
 * tied to the fragment, so lookups through them reach its component. The manager is made lazily
 * under componentLock. The context and injected fields are set once and never cleared here.
 */
package com.fensaren.orderpin.main.drarador;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;

public abstract class Hilt_ElectronicScaleSettingFragment extends BaseFragment implements
    GeneratedComponentManagerHolder {

  /**
   * Volatile because it is first read without the lock in componentManager().
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Created on first attach from the host context. It is kept for every later getContext() call.
   */
  public ContextWrapper componentContext;

  /**
   * Captured once from the first host context. It governs getContext() when the host context is
   * gone.
   */
  public boolean disableGetContext;

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @java.lang.Override
  public Context getContext() {
    // When super.getContext() is null, for example after detach, this returns null if
    // disableGetContext is false. If it is true, the wrapper kept from attach is returned.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @java.lang.Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @androidx.annotation.CallSuper
  @java.lang.Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Builds the wrapper before injecting, so getContext() already returns it during injection.
    initializeComponentContext();
    inject();
  }

  @java.lang.Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // The clone uses a wrapper bound to this fragment, so views inflated with it can reach the
    // fragment's component.
    return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          // Checked again under the lock so that only one manager is ever assigned even under a
          // race.
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initializeComponentContext() {
    if (componentContext == null) {
      // Calls super.getContext(), because this class's getContext() calls back here and would loop
      // while componentContext is null.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Evaluated only once, with the first host context, and not refreshed on later attaches.
      disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void inject() {
    // The flag is set first, so the two onAttach overloads and any repeat attach inject only once.
    if (!injected) {
      injected = true;
      ((ElectronicScaleSettingFragmentInjector) generatedComponent()).injectElectronicScaleSettingFragment(UnsafeCasts.<ElectronicScaleSettingFragment>unsafeCast(this));
    }
  }

  @androidx.annotation.CallSuper
  @androidx.annotation.MainThread
  @java.lang.Override
  public void onAttach(Activity activity) {
    // super.onAttach runs first so that super.getContext() is non-null when the wrapper is built.
    super.onAttach(activity);
    ContextWrapper contextWrapper = componentContext;
    // The wrapper from the first attach is never rebuilt, so attaching to a different activity
    // would keep the old context. That case throws IllegalStateException.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
