/*
 * Connects SplashActivity to its dependency component. generatedComponent and inject share one
 * ActivityComponentManager that is built on first use. Default ViewModels come from Hilt's
 * activity factory, so they can take injected constructor arguments. The component is cast to
 * SplashActivityInjector, which assigns the fields.
 */
package com.fensaren.orderpin.splash;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for SplashActivity. The constructor registers a hook that injects its fields once a context
 * is available.
 */
public abstract class Hilt_SplashActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_SplashActivity() {
        super();
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is handed over as the fallback for ViewModels the Hilt factory
        // does not provide.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // If the context-available event fires more than once, the injected flag turns
                // every call after the first into a no-op.
                inject();
            }
        });
    }

    public final ActivityComponentManager componentManager() {
        // Same double-checked locking as the service base: after the first call the volatile read
        // avoids the lock, and the inner check keeps one manager per activity.
        if (componentManager == null) {
            synchronized (componentLock) {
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
            injected = true;
            ((SplashActivityInjector) generatedComponent()).injectSplashActivity(UnsafeCasts.<SplashActivity>unsafeCast(this));
        }
    }
}
