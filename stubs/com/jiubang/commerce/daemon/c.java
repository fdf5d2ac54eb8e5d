/*
 * Stand-in for the jiubang keep-alive daemon SDK, which no registry serves: one process of the
 * pair to keep alive, named with its service and receiver class names.
 */
package com.jiubang.commerce.daemon;

public final class c {

    public final String processName;

    public final String serviceClassName;

    public final String receiverClassName;

    public c(String processName, String serviceClassName, String receiverClassName) {
        this.processName = processName;
        this.serviceClassName = serviceClassName;
        this.receiverClassName = receiverClassName;
    }
}
