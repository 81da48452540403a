/*
 * Shares one fixed pool of five threads; the static field and the instance getter return the same
 * executor object.
 */
package com.solrafen.norranex.presentation.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolHolder {

    public static final ThreadPoolHolder INSTANCE = new ThreadPoolHolder();

    public static final ExecutorService NETWORK_IO = Executors.newFixedThreadPool(5);

    private ThreadPoolHolder() {}

    public final ExecutorService getNETWORK_IO() {
        return NETWORK_IO;
    }
}
