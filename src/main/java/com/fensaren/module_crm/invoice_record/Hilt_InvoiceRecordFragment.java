/*
 * Hooks this fragment into Hilt injection. On attach it wraps the host context once, then injects
 * the InvoiceRecordFragment subclass through a lazily created FragmentComponentManager. getContext
 * returns the same wrapper, and the layout inflater is cloned onto one, so context lookups and
 * inflated views reach the fragment component. initContext runs before inject, and attaching again
 * to a different activity is rejected.
 */
package com.fensaren.module_crm.invoice_record;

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

public abstract class Hilt_InvoiceRecordFragment extends BaseSkipFragment implements GeneratedComponentManagerHolder {

    /**
     * Built once by initContext and reused after that; a reattach never rebuilds it, which is why
     * onAttach(Activity) checks that it still leads to the same activity.
     */
    public ContextWrapper contextWrapper;

    public boolean contextIsHilt;

    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Only initContext sets contextIsHilt, so when the flag is true the wrapper already exists
        // and is returned even if the base context is gone.
        if (super.getContext() == null && !contextIsHilt) {
            return null;
        }

        initContext();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so view models are resolved through Hilt, with the original
        // factory passed along.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads run initContext and then inject; the injected flag turns the
        // second inject call into a no-op.
        initContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            // Double-checked locking: the volatile field lets later callers skip the lock, and the
            // recheck inside it stops two threads from each creating a manager.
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

    public final void initContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(
                super.getContext(),
                    this);
            contextIsHilt =  FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            // Set before the call, so a repeat from either onAttach overload, or a re-entry,
            // injects only once.
            injected = true;
            ((InvoiceRecordFragmentInjector) generatedComponent()).injectInvoiceRecordFragment((InvoiceRecordFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @MainThread
    @Override
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // On a later attach, an existing wrapper must resolve to this same activity; a different
        // activity fails the check with the retained-fragment message.
        Preconditions.checkState(
                wrapper == null
                        || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContext();
        inject();
    }
}
