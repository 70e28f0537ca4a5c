/*
 * Hilt injection base for WebPageFragment on top of BaseFragment. Attaching wraps the host context
 * once; that wrapper backs getContext, and a lazily built fragment component manager injects the
 * subclass at most once. The inflater is cloned onto a fragment-bound wrapper so inflated views
 * see the component, and view models come from a Hilt factory that delegates to the inherited one.
 */
package com.fensaren.orderpin.main.store_manage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.orderpin.main.store_manage.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.flags.FragmentGetContextFix;

public abstract class Hilt_WebPageFragment extends BaseFragment implements GeneratedComponentManagerHolder {

    /**
     * Wrapper for the host context; null until ensureContextWrapper runs, then reused.
     */
    public ContextWrapper contextWrapper;

    /**
     * Follows Hilt's FragmentGetContextFix flag; when true, getContext returns the wrapper even
     * once the base context is null.
     */
    public boolean contextIsHilt;

    /**
     * Volatile to publish the lazily created manager safely to threads that skip the lock.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    /**
     * Stops a second injection when both onAttach overloads run.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Not yet attached and flag false: null, rather than wrapping a missing context.
        if (super.getContext() == null && !contextIsHilt) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The inherited factory is passed to Hilt's factory as its delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
    @CallSuper
    @Override
    public void onAttach(Context context) {
        // The Context overload may also call onAttach(Activity); the guards below keep wrapping
        // and injection to one time each.
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Gives inflated views a context bound to this fragment.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    public final FragmentComponentManager componentManager() {
        // Lock only when the manager is missing, then recheck so just one is stored.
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
     * Overridable hook; componentManager calls it only while the field is null.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextIsHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            // Flag before injecting, so re-entry returns immediately.
            injected = true;
            ((WebPageFragmentInjector) generatedComponent()).injectWebPageFragment(((WebPageFragment) UnsafeCasts.<WebPageFragment>unsafeCast(this)));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedActivity = contextWrapper;
        // An existing wrapper must resolve to this activity; any other one fails the check.
        Preconditions.checkState(wrappedActivity == null
                || FragmentComponentManager.findActivity(wrappedActivity) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }
}
