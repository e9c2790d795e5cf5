/*
 * Hashes text with a fixed salt appended, using MD5, into a lowercase hex string; Http uses it to
 * sign the request_at header. Any failure returns an empty string.
 */
package org.cocos2dx.javascript.dearbox.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 用于后台验证消息是否合法
 */

public class MD5Util {
    private static final String SALT = "YOUR_SIGN_SALT";

    public static String getMd5CodeByString(String text) {
        try {
            //这里自定义的是一个salt字符串，需要和服务器端保持一致
            String content = text + SALT;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(content.getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest();
            String md5 = "";
            for (int i = 0; i < hash.length; i++) {
                // 将每个字节转换为两位16进制字符串
                int number = hash[i] & 0xff; //这里需要转成无符号类型 byte 是有符号，会向高位扩展
                // OR-ing with 0xffffff00 forces eight hex digits, so the last two always exist:
                // byte 0x0a gives ffffff0a and then 0a, and 16 bytes give 32 characters.
                String hex = Integer.toHexString(number | 0xffffff00);
                // 截取字符串后两位
                md5 = md5 + hex.substring(6);
            }
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
