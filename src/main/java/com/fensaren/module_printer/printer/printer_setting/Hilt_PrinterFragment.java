/*
 * Base fragment that has Hilt inject PrinterFragment on attach. Each onAttach overload creates
 * componentContext, a wrapper around the host context, if it does not exist yet, and then calls
 * inject(). inject() lazily creates the FragmentComponentManager and casts its component to
 * PrinterFragmentInjector to inject this fragment once. getContext() and onGetLayoutInflater()
 * expose the wrapper. The Activity overload checks that any earlier wrapper belongs to the same
 * activity.
 */
package com.fensaren.module_printer.printer.printer_setting;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PrinterFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Created on the first attach and never replaced; getContext() returns this wrapper.
     */
    public ContextWrapper componentContext;
    /**
     * Captured once, alongside the wrapper. When true, getContext() still returns the stale
     * wrapper after the host context has gone null.
     */
    public boolean disableGetContextFix;
    public volatile FragmentComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Returns null once detached, unless the get-context fix is disabled
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        // Arriving here with a null host context requires the flag to already be true, so the
        // wrapper already exists and is not rebuilt.
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is initialized before inject(), so getContext() already yields the wrapper
        // while members are being injected.
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The inflater is cloned around a context wrapped for this fragment, so inflated views see
        // that context rather than the plain one.
        return inflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(inflater, this)
        );
    }

    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                // The inner check under the lock ensures that only one manager is ever created;
                // volatile makes it visible to threads that skip the lock.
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
        // Later attaches leave the first wrapper and flag untouched.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            // Setting the flag first means that when both onAttach overloads run, only the first
            // one injects.
            injected = true;
            ((PrinterFragmentInjector) generatedComponent()).injectPrinterFragment(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read before initializing, so a wrapper from a previous attach is compared; it is null
        // the first time, which passes.
        ContextWrapper wrapper = componentContext;
        // Example: re-attaching a retained fragment from activity A to activity B finds A behind
        // the old wrapper, so the check fails.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        initializeComponentContext();
        inject();
    }
}
