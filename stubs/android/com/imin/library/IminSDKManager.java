// Stand-in for the iMin terminal SDK (com.imin.library, not served). There is no iMin cash drawer
// here; the number of open requests is kept (getCashBoxOpenCount).
package com.imin.library;

public class IminSDKManager {
    private static int cashBoxOpenCount = 0;

    public static synchronized void opencashBox() {
        cashBoxOpenCount++;
    }

    public static synchronized int getCashBoxOpenCount() {
        return cashBoxOpenCount;
    }
}
