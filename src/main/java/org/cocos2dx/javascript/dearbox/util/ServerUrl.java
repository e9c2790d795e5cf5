/*
 * A process-wide holder of one mutable base URL, created eagerly and shared by every caller;
 * setBaseUrl changes what later reads get.
 */
package org.cocos2dx.javascript.dearbox.util;

import org.cocos2dx.javascript.dearbox.Constant;

/**
 * The app server's base address, Constant.DEBUG_BASE unless set otherwise.
 */
public class ServerUrl {

    private static final ServerUrl instance = new ServerUrl();
    private String baseUrl = Constant.DEBUG_BASE;

    public static ServerUrl getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
