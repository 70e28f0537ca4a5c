package com.fensaren.hardware.IInterface;

/**
 * Told by MHPrinter whether the built-in printer can print: 0 when it can, -1 when it can't
 * (paper out, cover open, overheated, ...).
 */
public interface TianYuConnectListener {
    void onConnect(int status);
}
