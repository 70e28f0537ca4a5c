/*
 * Injects ThirdPartyOrderDetailActivity through Hilt. A listener added in the constructor calls
 * inject when the activity's context becomes available. inject takes the component from a lazily
 * created ActivityComponentManager, casts it to ThirdPartyOrderDetailActivityComponent and injects
 * the subclass instance once. The default view model factory is wrapped so Hilt can build view
 * models.
 */
package com.fensaren.module_delivery.order_detail;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ThirdPartyOrderDetailActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_ThirdPartyOrderDetailActivity() {
        super();
        // Must happen in the constructor so the listener exists before the context-available
        // callback fires.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the superclass factory to Hilt's wrapper, so Hilt-managed view models can be
        // created.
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
                // Recheck inside the lock: two threads that both saw null still create only one
                // manager.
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
            // Flag set first, so a second callback leaves the fields as they are.
            injected = true;
            ((ThirdPartyOrderDetailActivityComponent) generatedComponent()).injectThirdPartyOrderDetailActivity(
                    (ThirdPartyOrderDetailActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
