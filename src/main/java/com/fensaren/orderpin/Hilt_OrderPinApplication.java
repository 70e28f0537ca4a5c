/*
 * Adds Hilt injection to the application. The constructor gives an ApplicationComponentManager a
 * supplier that builds the component with this application as its context module. onCreate then
 * injects OrderPinApplication once, before the base onCreate runs, and generatedComponent exposes
 * that component to the cast in inject.
 */
package com.fensaren.orderpin;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OrderPinApplication extends Application implements GeneratedComponentManagerHolder {
   public final ApplicationComponentManager componentManager;
   /**
    * False until inject runs. inject sets it before calling the injector, so injection happens at
    * most once.
    */
   public boolean injected;

   public Hilt_OrderPinApplication() {
      // Passing a supplier instead of a built component defers building it until the manager calls
      // get().
      ApplicationComponentManager manager = new ApplicationComponentManager(new ComponentSupplier() {
         @Override
         public Object get() {
            return HiltComponents.builder().appModule(new ApplicationContextModule(Hilt_OrderPinApplication.this)).build();
         }
      });
      this.componentManager = manager;
      this.injected = false;
   }

   public final ApplicationComponentManager componentManager() {
      // Both accessors return the same final manager field.
      return this.applicationComponentManager();
   }

   public final ApplicationComponentManager applicationComponentManager() {
      return this.componentManager;
   }

   public void inject() {
      if (!this.injected) {
         this.injected = true;
         ((OrderPinApplicationInjector)this.generatedComponent()).injectOrderPinApplication(UnsafeCasts.<OrderPinApplication>unsafeCast(this));
      }

   }

   @Override
   @CallSuper
   public void onCreate() {
      // Injects first, so injected fields are set before super.onCreate runs.
      this.inject();
      super.onCreate();
   }

   @Override
   public final Object generatedComponent() {
      // inject casts this component to OrderPinApplicationInjector.
      return this.applicationComponentManager().generatedComponent();
   }
}
