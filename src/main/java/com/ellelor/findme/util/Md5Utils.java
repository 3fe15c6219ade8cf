/*
 * Computes MD5 digests as hex text through HexUtils. md5String returns null for null or blank
 * input and otherwise hashes the string's UTF-8 bytes.
 */
package com.ellelor.findme.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Utils {

    public static String md5String(String sourceStr) {
        if (sourceStr == null) {
            return null;
        } else if (sourceStr.trim().length() < 1) {
            return null;
        } else {
            try {
                return digestMd5(sourceStr.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this wrapping is not expected to run.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    public static String digestMd5(byte[] source) {
        try {
            // Any failure, such as a missing MD5 algorithm, is rethrown unchecked.
            return HexUtils.toHex(MessageDigest.getInstance("MD5").digest(source));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
