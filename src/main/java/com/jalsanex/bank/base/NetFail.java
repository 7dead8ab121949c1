/*
 * Declares one callback with no arguments; implementers decide what a failure shows.
 */
package com.jalsanex.bank.base;

/**
 * Told when a request could not reach the server.
 */
public interface NetFail {
    void netFail();
}
