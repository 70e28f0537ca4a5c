/*
 * Adds Hilt injection to a fragment base class. On attach it wraps the host context once, lazily
 * creates a fragment component manager, and injects the concrete BarTabListFragment through the
 * component that manager holds. getContext, the layout inflater and the default ViewModel factory
 * all go through that component. Before attach, getContext yields null unless the context-fix flag
 * is disabled.
 */
package com.fensaren.module_table.bar_tab.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_BarTabListFragment extends BaseComposeFragment implements GeneratedComponentManagerHolder {
   /**
    * Wrapper around the host context. initContext builds it once, and getContext returns it from
    * then on.
    */
   public ContextWrapper componentContext;
   public volatile FragmentComponentManager componentManager;
   public final Object componentLock = new Object();
   /**
    * Holds the context-fix flag result. When it is true, getContext keeps returning the wrapper
    * even after super.getContext() has become null.
    */
   public boolean contextReady;
   /**
    * Lets the two onAttach overloads, and any repeated attach, inject only once between them.
    */
   public boolean injected = false;

   public final void initContext() {
      // Only the first call builds the wrapper. A later re-attach keeps the original wrapper,
      // which is why onAttach(Activity) checks it against the new activity.
      if (this.componentContext == null) {
         this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }
   }

   @Override
   public Context getContext() {
      // Not attached yet: no wrapped context to hand out
      if (super.getContext() == null && !this.contextReady) {
         return null;
      }
      // Builds the wrapper lazily if super.onAttach or other code asks for the context before
      // onAttach reaches its own initContext call.
      this.initContext();
      return this.componentContext;
   }

   public void inject() {
      // The flag is set before the injector runs, so a throwing injector is not retried and a
      // re-entrant call does nothing.
      if (!this.injected) {
         this.injected = true;
         ((BarTabListFragmentInjector) this.generatedComponent()).injectBarTabListFragment(UnsafeCasts.<BarTabListFragment>unsafeCast(this));
      }

   }

   @Override
   @MainThread
   @CallSuper
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper contextWrapper = this.componentContext;
      boolean sameContext;
      // A wrapper from an earlier attach must belong to this same activity. For example, if the
      // fragment was attached to activity A and is now attached to B, findActivity returns A, A !=
      // B, and checkState throws IllegalStateException with the message below.
      if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
         sameContext = false;
      } else {
         sameContext = true;
      }

      Preconditions.checkState(sameContext, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      // Runs only after super.onAttach, so super.getContext() is non-null when initContext reads
      // it.
      this.initContext();
      this.inject();
   }

   @Override
   @CallSuper
   public void onAttach(Context context) {
      super.onAttach(context);
      // Same steps as the Activity overload but without the same-activity check. The injected flag
      // turns whichever overload runs second into a no-op.
      this.initContext();
      this.inject();
   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = super.onGetLayoutInflater(bundle);
      // Clones the inflater around a wrapper of the inflater itself, so views inflated through it
      // see a context tied to this fragment's component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Wraps the default factory in Hilt's fragment factory, which hands ViewModels that Hilt
      // does not handle back to the default factory.
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   // Lazily created, double-checked under componentLock
   public final FragmentComponentManager componentManager() {
      if (this.componentManager == null) {
         synchronized (this.componentLock) {
            // The second check under the lock stops two threads from both creating a manager, and
            // the volatile field publishes the finished one.
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }
      return this.componentManager;
   }

   public FragmentComponentManager createComponentManager() {
      // Subclasses can override this factory. componentManager() calls it only while the field is
      // still null.
      return new FragmentComponentManager(this);
   }

   @Override
   public final Object generatedComponent() {
      // The returned component is what inject casts to BarTabListFragmentInjector.
      return this.componentManager().generatedComponent();
   }
}
