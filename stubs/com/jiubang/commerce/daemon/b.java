/*
 * Stand-in for the jiubang keep-alive daemon SDK, which no registry serves: the pair of processes
 * to keep alive, the app's main one and its helper.
 */
package com.jiubang.commerce.daemon;

public final class b {

    public final c main;

    public final c helper;

    public b(c main, c helper) {
        this.main = main;
        this.helper = helper;
    }
}
