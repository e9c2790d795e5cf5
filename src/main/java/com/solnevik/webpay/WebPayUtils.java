/*
 * Empty holder with a private constructor, so it cannot be instantiated.
 */
package com.solnevik.webpay;

public final class WebPayUtils {
    private WebPayUtils(){}
}
