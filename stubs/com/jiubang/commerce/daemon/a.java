/*
 * Stand-in for the jiubang keep-alive daemon SDK, which no registry serves: the device-side daemon
 * that watches the app's processes is not reproduced; this only records the config it is handed
 * and the context it is started with, for BootCompleteReceiver and runs.
 */
package com.jiubang.commerce.daemon;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class a {

    private static final a INSTANCE = new a();

    private volatile boolean prepared;

    private volatile b config;

    private volatile Context base;

    private a() {
    }

    /** The one instance for the process. */
    public static a a() {
        return INSTANCE;
    }

    /** First step of the start sequence; the stand-in only notes it. */
    public void b() {
        prepared = true;
    }

    /** Hands over the processes to keep alive. */
    public void a(b daemonConfig) {
        config = daemonConfig;
    }

    /** Starts keeping the processes alive; the stand-in records the context only. */
    public void a(Context baseContext) {
        base = baseContext;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public b getConfig() {
        return config;
    }

    public boolean isStarted() {
        return base != null;
    }

    /** The process names of the config handed over, main first; empty before a(b). */
    public List<String> getProcessNames() {
        b current = config;
        List<String> names = new ArrayList<String>();
        if (current != null) {
            if (current.main != null) {
                names.add(current.main.processName);
            }
            if (current.helper != null) {
                names.add(current.helper.processName);
            }
        }
        return Collections.unmodifiableList(names);
    }
}
