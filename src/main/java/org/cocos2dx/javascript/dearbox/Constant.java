/*
 * Holds the base address that network requests are built on.
 */
package org.cocos2dx.javascript.dearbox;

public class Constant {

    /**
     * 网络请求的基本域名
     */
    public static final String DEBUG_BASE = "http://192.168.1.85:10011";
}
