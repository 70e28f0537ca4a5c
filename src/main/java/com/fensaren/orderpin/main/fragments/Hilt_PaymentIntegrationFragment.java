/*
 * Hilt injection base for PaymentIntegrationFragment, layered on BaseSkipFragment. On attach, the
 * host context is wrapped once in a Hilt context wrapper, then a lazily built fragment component
 * manager injects the concrete subclass at most once. The same wrapper is what getContext returns,
 * and the layout inflater is cloned with a fragment-bound wrapper, so callers and inflated views
 * see a component-aware context. View models are created through a Hilt factory that is given the
 * inherited factory as its delegate.
 */
package com.fensaren.orderpin.main.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.BaseSkipFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PaymentIntegrationFragment extends BaseSkipFragment implements GeneratedComponentManagerHolder {

    /**
     * Wrapper around the host context, null until first needed and then kept, since no shown code
     * resets it.
     */
    public ContextWrapper contextWrapper;

    /**
     * Set from Hilt's FragmentGetContextFix flag; when true, getContext keeps handing out the
     * wrapper even once the base context is null.
     */
    public boolean contextIsHilt;

    /**
     * Volatile so the double-checked creation in componentManager publishes a fully built manager
     * to other threads.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    /**
     * Raised before the injector runs, so the second onAttach overload or any re-entry skips
     * injection.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Before attach both conditions hold, because contextIsHilt starts false, so callers get
        // null rather than a wrapper around nothing.
        if (super.getContext() == null && !contextIsHilt) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        // AndroidX's onAttach(Context) also calls onAttach(Activity) for an activity host, so both
        // paths reach these two calls; the null check and the injected flag turn the second pass
        // into a no-op.
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning gives inflated views a context tied to this fragment rather than the bare host
        // context.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    public final FragmentComponentManager componentManager() {
        // Fast unsynchronized read first; the second check under the lock stops two threads from
        // each building a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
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

    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Reads the flag with the same base context that was just wrapped.
            contextIsHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            injected = true;
            ((PaymentIntegrationFragmentInjector) generatedComponent()).injectPaymentIntegrationFragment(((PaymentIntegrationFragment) UnsafeCasts.<PaymentIntegrationFragment>unsafeCast(this)));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedActivity = contextWrapper;
        // A wrapper from an earlier attach must resolve to this same activity; reattaching to a
        // different one fails here with the message below.
        Preconditions.checkState(wrappedActivity == null
                || FragmentComponentManager.findActivity(wrappedActivity) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }
}
