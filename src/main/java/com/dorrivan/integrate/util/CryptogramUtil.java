package com.dorrivan.integrate.util;

import com.dorrivan.gamecenter.sdk.util.SecurityUtil;

/**
 * Signing helper.
 */
public class CryptogramUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String encryptMD5(String text) {
        // Delegates, so this digest matches any other signing done through SecurityUtil.md5.
        return SecurityUtil.md5(text);
    }
}
