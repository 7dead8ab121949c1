/*
 * Holds the screen passed in, for subclasses to reach through baseListener.
 */
package com.jalsanex.bank.base;

public class BasePresenter {
    protected BaseListener baseListener;

    public BasePresenter(BaseListener baseListener) {
        this.baseListener = baseListener;
    }
}
