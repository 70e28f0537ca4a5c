/*
 * Base fragment that injects AttendanceListFragment through a lazily built
 * FragmentComponentManager and hands out a wrapped context. On attach, it builds the context
 * wrapper once and then injects through the component cast to AttendanceListFragmentInjector.
 * getContext returns that wrapper, and onGetLayoutInflater returns an inflater cloned onto a
 * wrapper, so lookups and inflated views see the fragment's component. The default ViewModel
 * factory is routed through Hilt's fragment factory.
 */
package com.fensaren.module_home.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_AttendanceListFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Built once by initializeComponentContext from the host context and returned by getContext in
   * place of the raw context.
   */
  public ContextWrapper contextWrapper;

  /**
   * Set from FragmentGetContextFix when the wrapper is built; when true, getContext keeps
   * returning the wrapper even after super.getContext() becomes null.
   */
  public boolean hasValidContext;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // With no host context and the flag false, such as after detach, report no context rather than
    // the kept wrapper.
    if (super.getContext() == null && !hasValidContext) {
      return null;
    }
    // Builds the wrapper on this call if onAttach has not done so yet.
    initializeComponentContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The wrapper is built from the newly attached context before injection, so getContext already
    // returns it while members are injected.
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated for this fragment get a context wrapped around the inflater's own, tied to
    // this fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final FragmentComponentManager componentManager() {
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

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initializeComponentContext() {
    // Only the first call builds the wrapper; later attaches keep it, which the check in
    // onAttach(Activity) depends on.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasValidContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void inject() {
    // Both onAttach overloads reach this; the flag turns the second call into a no-op.
    if (!injected) {
      injected = true;
      ((AttendanceListFragmentInjector) generatedComponent()).injectAttendanceListFragment((AttendanceListFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // The kept wrapper is tied to the first activity and never rebuilt, so attaching to a
    // different activity fails here instead of using the old activity's component.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
