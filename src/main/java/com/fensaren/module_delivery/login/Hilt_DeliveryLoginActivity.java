/*
 * Injects DeliveryLoginActivity through Hilt. The constructor registers a listener that calls
 * inject once the context is available. inject casts the component of a lazily built
 * ActivityComponentManager to DeliveryLoginActivityComponent and hands it the subclass instance.
 * An injected flag keeps this to one injection, and the view model factory is wrapped for Hilt.
 */
package com.fensaren.module_delivery.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DeliveryLoginActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_DeliveryLoginActivity() {
        super();
        // The listener has to be registered in the constructor so it is in place before the
        // context becomes available; added later, it would miss the callback.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so Hilt can supply view models.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        }
        );
    }

    public final ActivityComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Double-checked locking: only one manager is created, even when several threads
                // call this first.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // Set before injecting, so later callbacks skip the injection.
            injected = true;
            ((DeliveryLoginActivityComponent) generatedComponent()).injectDeliveryLoginActivity(
                    (DeliveryLoginActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
