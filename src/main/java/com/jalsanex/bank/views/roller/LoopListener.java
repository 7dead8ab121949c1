package com.jalsanex.bank.views.roller;

/**
 * Listener for item change
 */
public interface LoopListener {

    /**
     * Receives the index of the newly selected item.
     */
    public void onItemSelect(int index);
}
