/*
 * Hilt injection base for MainActivity on top of BaseActivity. The constructor registers a
 * context-available listener, and when it fires inject asks the lazily built activity component
 * manager for the component that fills the subclass's fields, at most once. View models are
 * created through a Hilt activity factory that takes the inherited factory as its delegate.
 */
package com.fensaren.orderpin.main.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MainActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    /**
     * Volatile so the double-checked creation below publishes a fully built manager.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    /**
     * Keeps injection to one run even if the context callback fires more than once.
     */
    public boolean injected = false;

    public Hilt_MainActivity() {
        super();
        // Registering during construction puts the listener in place before the activity's context
        // can become available.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The inherited factory is passed to Hilt's activity factory as its delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /** Injects the activity as soon as its context becomes available. */
    public final void registerContextListener() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                }
        );
    }

    public final ActivityComponentManager componentManager() {
        // Check, lock, recheck: only the first caller under the lock creates the manager.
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
     * Creates the component manager; subclasses may override it.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // Flag set before injecting, so a repeat or re-entrant call returns at once.
            injected = true;
            ((MainActivityInjector) generatedComponent())
                    .injectMainActivity(((MainActivity) UnsafeCasts.<MainActivity>unsafeCast(this)));
        }
    }
}
