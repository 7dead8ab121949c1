/*
 * Callbacks the presenter uses to update the delete label and start-all control.
 */
package com.jalsanex.bank.offcache.details;

import com.jalsanex.bank.base.BaseListener;

public interface OffCacheDetailsListener extends BaseListener {

    void changeText(int size);

    void setStartAllText(String text);
}
