package com.fensaren.orderpin;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import hiltcore.GeneratedComponentHolder;
import hiltcore.UnsafeCasts;
import hiltmodules.AppContextModule;
import injection.OrderPinApplicationInjector;

/**
 * Application base that owns the app-wide component and injects OrderPinApplication during
 * onCreate.
 */
public abstract class Hilt_OrderPinApplication extends Application implements GeneratedComponentHolder {
   public final ApplicationComponentManager componentManager;
   public boolean injected;

   public Hilt_OrderPinApplication() {
      ApplicationComponentManager manager = new ApplicationComponentManager(new ComponentSupplier() {
         @Override
         public Object get() {
            // The manager calls this when the component is first needed. It passes this
            // application into AppContextModule.
            return DaggerAppComponent.builder().appContextModule(new AppContextModule(Hilt_OrderPinApplication.this)).build();
         }
      });
      this.componentManager = manager;
      this.injected = false;
   }

   public GeneratedComponentHolder componentManager() {
      return this.applicationComponentManager();
   }

   public final ApplicationComponentManager applicationComponentManager() {
      return this.componentManager;
   }

   public void inject() {
      if (!this.injected) {
         // The flag is set before injecting, so a repeat call never injects twice.
         this.injected = true;
         ((OrderPinApplicationInjector)this.generatedComponent()).injectOrderPinApplication(UnsafeCasts.<OrderPinApplication>cast(this));
      }

   }

   @Override
   @CallSuper
   public void onCreate() {
      // Injection precedes super.onCreate, so fields are ready once a subclass's onCreate returns
      // from its super call.
      this.inject();
      super.onCreate();
   }

   @Override
   public final Object generatedComponent() {
      return this.applicationComponentManager().generatedComponent();
   }
}
