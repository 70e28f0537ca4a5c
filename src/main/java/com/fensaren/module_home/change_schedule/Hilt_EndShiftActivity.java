/*
 * Connects the end shift activity to Hilt by injecting it from a lazily created activity
 * component. Construction registers a listener on context availability that triggers inject, which
 * uses the injected flag to run the EndShiftActivityInjector only once. componentManager builds
 * the ActivityComponentManager on first call and reuses it, and generatedComponent reads through
 * it. The view model factory override layers Hilt's factory over the base one.
 */
package com.fensaren.module_home.change_schedule;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_EndShiftActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_EndShiftActivity() {
        // Registered during construction, so injection follows the context callback with no
        // subclass call needed.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    // Lazily creates the component manager with double-checked locking.
    public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManager() {
        // The volatile field plus the locked second check give exactly one manager even if several
        // threads call this at once.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // Because the flag flips first, a reentrant or repeated call skips the injector.
            injected = true;
            ((EndShiftActivityInjector) generatedComponent()).injectEndShiftActivity(((EndShiftActivity) UnsafeCasts.unsafeCast(this)));
        }
    }
}
