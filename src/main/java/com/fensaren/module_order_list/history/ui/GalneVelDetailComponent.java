package com.fensaren.module_order_list.history.ui;

public interface GalneVelDetailComponent {
    /**
     * Sets GalneVelDetailActivity's fields; reached through
     * Hilt_GalneVelDetailActivity.inject after its one-time check.
     */
    void injectGalneVelDetailActivity(com.fensaren.module_order_list.history.ui.GalneVelDetailActivity galneVelDetailActivity);
}
