/*
 * Adds Hilt injection to a BaseActivity subclass. The constructor registers a context-available
 * listener that injects SelectTableActivity once, through the component held by a lazily created
 * activity component manager. The default ViewModel factory is wrapped so Hilt can supply
 * ViewModels from the same component.
 */
package com.fensaren.module_table.ui.selectTable;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.module_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_SelectTableActivity extends BaseActivity implements GeneratedComponentManagerHolder {
   public volatile ActivityComponentManager componentManager;
   public final Object componentLock = new Object();
   /**
    * Set before the injector call, so repeated context events or direct calls do not inject again.
    */
   public boolean injected = false;

   public Hilt_SelectTableActivity() {
      // Registering here means injection needs no call from subclass code.
      this.registerInjectionListener();
   }

   // Injects as soon as the activity has a context
   public final void registerInjectionListener() {
      this.addOnContextAvailableListener(new OnContextAvailableListener() {
         @Override
         public void onContextAvailable(Context context) {
            // Reaches generatedComponent(), which builds the manager the first time it is needed.
            Hilt_SelectTableActivity.this.inject();
         }
      });
   }

   public void inject() {
      if (!this.injected) {
         // Because the flag is set first, an injector that throws is not retried.
         this.injected = true;
         ((SelectTableActivityInjector)this.generatedComponent()).injectSelectTableActivity(UnsafeCasts.<SelectTableActivity>unsafeCast(this));
      }

   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Wraps the default factory in Hilt's factory, which delegates to the default for ViewModels
      // Hilt does not handle.
      return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
   }

   // Lazily created, double-checked under componentLock
   public final ActivityComponentManager componentManager() {
      if (this.componentManager == null) {
         synchronized (this.componentLock) {
            // The check is repeated inside the lock so two threads cannot both create a manager.
            // The volatile write publishes the one that wins.
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }
      return this.componentManager;
   }

   public ActivityComponentManager createComponentManager() {
      // An overridable factory. componentManager() calls it only while the field is still null.
      return new ActivityComponentManager(this);
   }

   @Override
   public final Object generatedComponent() {
      // inject casts this component to SelectTableActivityInjector.
      return this.componentManager().generatedComponent();
   }
}
