/*
 * AES/CBC/PKCS5Padding encryption and decryption of strings with a fixed IV. Text is carried as
 * URL-safe Base64 without padding or line breaks. Both directions turn the key string into a
 * 16-byte key through toKeyBytes. Crypto failures give null instead of an exception.
 */
package com.teltenex.flashlight.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加解密
 */

public class AesCrypto {

    /**
     * 16 bytes, the AES-128 key size.
     */
    private static final int KEY_LENGTH = 16;

    /**
     * CBC needs a 16-byte IV for AES. These 16 ASCII characters give exactly 16 bytes, and the
     * same value must be used for both directions.
     */
    private static final String IV_STRING = "16-Bytes--String";

    // 解密
    public static String decrypt(String data, String key) {
        // A null input gives null without decoding.
        if (data == null) {
            return null;
        }
        // Decoding sits outside the try, so an IllegalArgumentException from malformed Base64
        // reaches the caller instead of becoming null.
        byte[] sData = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP
                | Base64.NO_PADDING);
        try {
            byte[] byteKey = toKeyBytes(key);
            SecretKeySpec skeySpec = new SecretKeySpec(byteKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = IV_STRING.getBytes();
            // 使用CBC模式，需要一个向量iv
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            // A wrong key or damaged data usually fails padding here, and the method returns null.
            byte[] decryptedData = cipher.doFinal(sData);
            return new String(decryptedData, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        // Reached after any caught failure.
        return null;
    }

    //加密
    public static String encrypt(String data, String key) {
        // A null input gives null.
        if (data == null) {
            return null;
        }
        String result = null;
        try {
            byte[] byteKey = toKeyBytes(key);
            SecretKeySpec secretKey = new SecretKeySpec(byteKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = IV_STRING.getBytes();
            // 使用CBC模式，需要一个向量iv
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            // With PKCS5 padding a 5-byte input becomes 16 bytes of ciphertext, which is 22 Base64
            // characters without padding.
            byte[] encryptedData = cipher.doFinal(data.getBytes());
            result = Base64.encodeToString(encryptedData, Base64.URL_SAFE
                    | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidAlgorithmParameterException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        // Stays null if any caught exception occurred.
        return result;
    }

    /**
     * Key must not be null. key.getBytes would throw NullPointerException, which no caller here
     * catches.
     */
    public static byte[] toKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyByteArray = null;
        byte[] pwdByte = key.getBytes("UTF-8");
        // A new Java byte array is all zeros, so a short key is zero-filled. "abc" gives 3 key
        // bytes and then 13 zeros.
        keyByteArray = new byte[KEY_LENGTH];
        // Copies at most 16 bytes, so a 20-byte key keeps only its first 16 and two keys that
        // share those 16 bytes act the same.
        System.arraycopy(pwdByte, 0, keyByteArray, 0,
                Math.min(pwdByte.length, KEY_LENGTH));
        return keyByteArray;
    }
}
