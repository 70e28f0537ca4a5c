// Stand-in for the Aclas scale SDK's com.example.util.FutureThreadPool (the vendor's jar is not
// served): runs the SDK's background tasks; decode(...) is called on the encoded text of log lines
// and returns its argument as it is (nothing is decoded here).
package com.example.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class FutureThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "scale-task");
        t.setDaemon(true);
        return t;
    });

    private FutureThreadPool() {
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return POOL.submit(task);
    }

    public static String decode(String text) {
        return text;
    }
}
