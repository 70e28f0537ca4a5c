/*
 * Base activity that has Hilt fill the injected members of PrintJobActivity. The constructor
 * registers a context-available listener that calls inject(). inject() lazily builds the
 * ActivityComponentManager, casts its component to PrintJobActivityInjector and injects this
 * activity at most once. generatedComponent() uses that same manager, and the default view model
 * factory is routed through Hilt's DefaultViewModelFactories.
 */
package com.fensaren.module_printer.printer.job.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PrintJobActivity extends BaseActivity implements GeneratedComponentManager<Object> {
    /**
     * Volatile so that the double-checked creation in getActivityComponentManager() gives other
     * threads a fully built manager.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Set by inject() so that any later context-available callback does not inject a second time.
     */
    public boolean injected = false;

    public Hilt_PrintJobActivity() {
        super();
        _initHiltInternal();
    }

    @Override
    public final Object generatedComponent() {
        return this.getActivityComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void _initHiltInternal() {
        // Injection waits until the activity's context is available, rather than running here in
        // the constructor.
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context it) {
                inject();
            }
        });
    }

    public final ActivityComponentManager getActivityComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                // The second null check under the lock stops two threads that both passed the
                // first check from each creating a manager.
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
            // The flag is set before the injector call, so a re-entrant call to inject() returns
            // without injecting again.
            injected = true;
            ((PrintJobActivityInjector) generatedComponent()).injectPrintJobActivity(UnsafeCasts.unsafeCast(this));
        }
    }
}
