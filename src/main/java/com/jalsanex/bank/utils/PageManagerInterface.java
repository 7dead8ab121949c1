/*
 * Declares one accessor that returns the implementer's PageManager.
 */
package com.jalsanex.bank.utils;

/**
 * 页面控制接口
 */
public interface PageManagerInterface {
    public PageManager getPageManager();
}
