/*
 * Injects NfcScanActivity through Hilt. The constructor registers a context-available listener
 * whose callback calls inject. inject casts the lazily created ActivityComponentManager's
 * component to NfcScanActivityComponent, and an injected flag keeps this to a single injection.
 * The default view model factory is also routed through Hilt.
 */
package com.fensaren.module_crm.nfc;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_NfcScanActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_NfcScanActivity() {
        super();
        // Registering in the constructor puts the listener in place before the activity's context
        // becomes available, so injection happens early in creation.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so view models are resolved through Hilt.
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
                // Recheck under the lock so concurrent callers create only one manager; the
                // volatile field publishes it to other threads.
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
            // Flag set first, so a repeated context callback does not inject twice.
            injected = true;
            ((NfcScanActivityComponent) generatedComponent()).injectNfcScanActivity(
                    (NfcScanActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
