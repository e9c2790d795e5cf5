/*
 * Stand-in for UMeng share's platform list (com.umeng.socialize.bean.SHARE_MEDIA, not served):
 * the platforms the code names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, MORE, QQ, QZONE, SINA
}
