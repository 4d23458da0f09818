package com.teltenex.flashlight.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex MD5 of bytes. The download services name an APK after the hash of its URL: DownLoadService writes it with
 * md5 and DownLoadManagerService looks it up with digest, so both give the same lower-case hex string.
 */
public class DigestUtil {

    public static String md5(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(byte[] data) {
        return md5(data);
    }
}
