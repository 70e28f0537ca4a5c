/*
 * Injector the Hilt component implements to fill a MainActivity's fields.
 */
package com.fensaren.orderpin.main.ui;

public interface MainActivityInjector {

    void injectMainActivity(MainActivity activity);
}
