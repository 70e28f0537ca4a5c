/*
 * Gives PrinterStatusService its dependencies. onCreate calls inject, which casts this service's
 * component to PrinterStatusServiceInjector and lets it fill the fields. The component comes from
 * one ServiceComponentManager that is built the first time it is needed. The injected flag limits
 * injection to one run per instance.
 */
package com.fensaren.orderpin.print.service;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for PrinterStatusService. Its fields are injected in onCreate, before the subclass body
 * runs.
 */
public abstract class Hilt_PrinterStatusService extends Service implements GeneratedComponentManagerHolder {

    public volatile ServiceComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    @CallSuper
    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final ServiceComponentManager componentManager() {
        // Double-checked locking: the volatile read skips the lock once the manager is set, and
        // the second check inside componentLock keeps two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // The flag is set before the injector runs, so a call made during injection does not
            // inject again.
            injected = true;
            ((PrinterStatusServiceInjector) generatedComponent()).injectPrinterStatusService(UnsafeCasts.<PrinterStatusService>unsafeCast(this));
        }
    }
}
