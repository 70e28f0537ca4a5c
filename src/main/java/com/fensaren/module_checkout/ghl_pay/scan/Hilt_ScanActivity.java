/*
 * Injects dependencies into the ScanActivity of this package, which this instance is cast to. The
 * constructor adds a context listener; once the context is available, injectActivity casts the
 * component to ScanActivityInjector and calls injectGhlPayScanActivity with itself. The component
 * manager is created lazily and only once per instance. ViewModels come from Hilt's activity
 * factory, which wraps the superclass default factory.
 */
package com.fensaren.module_checkout.ghl_pay.scan;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ScanActivity
                                                                                                                                                                extends BaseActivity
                                                                                                                                                implements GeneratedComponentManagerHolder {

    /**
     * Volatile, so a manager written inside the lock is seen completely by readers that take no
     * lock.
     */
    public volatile ActivityComponentManager cachedComponentManager;

    public final Object componentLock = new Object();

    /**
     * Keeps injection to one run per instance, however many times the listener fires.
     */
    public boolean injected = false;

    public Hilt_ScanActivity() {
        super();
        // Called from the constructor so that the listener exists before the context-available
        // event, which it would otherwise miss.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass default factory in Hilt's activity factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    public final ActivityComponentManager componentManager() {
        // The first null check avoids locking once a manager exists; the second, inside the lock,
        // stops two racing threads from both creating one.
        if (cachedComponentManager == null) {
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }

        return cachedComponentManager;
    }

    /**
     * Reached at most once per instance through componentManager; it can be overridden to return
     * another manager.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void injectActivity() {
        if (!injected) {
            // Set before injecting, so a nested call made during injection does nothing.
            injected = true;
            ((ScanActivityInjector) generatedComponent()).injectGhlPayScanActivity((ScanActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
