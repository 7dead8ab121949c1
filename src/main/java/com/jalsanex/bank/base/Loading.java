/*
 * BaseActivity implements both by posting to its main-thread handler, so any thread may call them.
 */
package com.jalsanex.bank.base;

/**
 * Shows and hides a loading view while a request runs.
 */
public interface Loading {
    void addLoading();

    void removeLoading();
}
