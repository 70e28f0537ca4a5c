/*
 * Lets TransactionTipsActivity receive injected fields. Construction registers a context listener,
 * and the listener calls inject. inject obtains the component from a lazily created activity
 * component manager, casts it to TransactionTipsComponent and passes this activity in. The default
 * ViewModel factory is wrapped so Hilt-provided ViewModels resolve. State is per instance: the
 * volatile manager, its lock and the injected flag.
 */
package com.fensaren.module_order_list.transaction;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TransactionTipsActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_TransactionTipsActivity() {
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        // Forces the manager into existence on first use, so callers need no setup order.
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
                Hilt_TransactionTipsActivity.this.inject();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManager() {
        // The fast path skips locking once the manager exists; volatile lets this unlocked read
        // see the fully built manager.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void inject() {
        if (this.injected) {
            return;
        }
        // Setting the flag first makes repeat calls return at the check above.
        this.injected = true;
        ((TransactionTipsComponent) generatedComponent()).injectTransactionTipsActivity((TransactionTipsActivity) UnsafeCasts.unsafeCast(this));
    }
}
