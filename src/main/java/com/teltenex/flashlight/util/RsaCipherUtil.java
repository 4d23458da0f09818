/*
 * Applies RSA with PKCS#1 v1.5 padding using one fixed public key built from decimal strings.
 * encryptChunks cuts text into pieces that each fit one RSA block, encrypts each piece, encodes it
 * as URL-safe unpadded Base64 and joins the pieces with '#'. decryptChunks splits on '#', decodes
 * and decrypts each piece with the same public key and concatenates the text. decryptUrlSafe and
 * decryptBase64 each handle a single block. Every public entry point rebuilds the key from
 * buildModulus followed by a fixed decimal suffix, so the full modulus is those two strings
 * concatenated, with exponent 65537.
 */
package com.teltenex.flashlight.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipherUtil {
    /**
     * Used by every Cipher.getInstance call in this class.
     */
    public final static String transform = "RSA/ECB/PKCS1Padding";

    @SuppressLint("NewApi")
    public static String decryptUrlSafe(String data) throws Exception {
        String publicKeyStr = buildModulus() + "9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897";
        PublicKey key = RsaCipherUtil.createPublicKey(publicKeyStr, "65537");
        Cipher cypher = Cipher.getInstance(transform);
        cypher.init(Cipher.DECRYPT_MODE, key);
        byte[] plainBytes = cypher.doFinal(Base64.decode(data, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING));
        return new String(plainBytes);
    }

    @SuppressLint("NewApi")
    public static String decryptBase64(String data) throws Exception {
        String publicKeyStr = buildModulus() + "9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897";
        PublicKey key = RsaCipherUtil.createPublicKey(publicKeyStr, "65537");
        Cipher cypher = Cipher.getInstance(transform);
        cypher.init(Cipher.DECRYPT_MODE, key);
        byte[] plainBytes = cypher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(plainBytes);
    }

    // Leading decimal digits of the RSA modulus
    public static String buildModulus() {
        StringBuilder modulus = new StringBuilder();
        modulus.append("11897");
        modulus.append("94998");
        modulus.append("213019");
        modulus.append("14185");
        modulus.append("9519984");
        modulus.append("56019941");
        modulus.append("8775");
        modulus.append("1589515");
        modulus.append("93166");
        modulus.append("251095");
        modulus.append("60414");
        modulus.append("154833");
        modulus.append("3489");
        modulus.append("29126");
        modulus.append("542511");
        modulus.append("17082");
        modulus.append("210488");
        modulus.append("19410");
        modulus.append("5324");
        modulus.append("342101");
        modulus.append("453178");
        modulus.append("28625801");
        modulus.append("071666");
        modulus.append("71387");
        modulus.append("58016");
        modulus.append("87486");
        modulus.append("12608");
        modulus.append("93726");
        modulus.append("330213");
        modulus.append("70666");
        modulus.append("9207120");
        return modulus.toString();
    }


    /**
     * Parses both strings as base-10 BigIntegers. Any failure, such as a non-numeric string, is
     * logged and null is returned, so the problem shows up later at Cipher.init, or as a skipped
     * call in encryptWithKey and decryptWithKey.
     */
    public static PublicKey createPublicKey(String modulus, String exponent) {
        PublicKey publicKey = null;
        try {
            BigInteger n = new BigInteger(modulus);
            BigInteger e = new BigInteger(exponent);
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(n, e);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Returns an empty string, never null, for null or empty data, a null key or a caught cipher
     * error, so decryptChunks appends nothing for such a piece. Text is built in the platform
     * default charset.
     */
    private static String decryptWithKey(byte[] data, Key cryptKey) {

        byte[] decrypted = null;

        if (data != null && data.length > 0 && cryptKey != null) {
            try {
                Cipher cipher = Cipher.getInstance(transform);

                cipher.init(Cipher.DECRYPT_MODE, cryptKey);

                decrypted = cipher.doFinal(data);
            } catch (NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException
                     | NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }
        if (decrypted != null && decrypted.length > 0)
            return new String(decrypted);
        return "";
    }

    /**
     * Returns null, not an empty array, for null or empty data, a null key or a caught cipher
     * error, so callers must handle null.
     */
    public static byte[] encryptWithKey(byte[] data, Key cryptKey) {

        byte[] encrypted = null;

        if (data != null && data.length > 0 && cryptKey != null) {
            try {
                Cipher cipher = Cipher.getInstance(transform);

                cipher.init(Cipher.ENCRYPT_MODE, cryptKey);

                encrypted = cipher.doFinal(data);

            } catch (NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException
                     | NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }
        return encrypted;
    }

    /**
     * Splits by chars, not bytes. Example: 250 chars with size = 117 gives 3 pieces of 117, 117 and
     * 16. An empty string gives an empty array, and size = 0 throws ArithmeticException.
     */
    public static String[] splitIntoChunks(String str, int size)
    {
        // Ceiling division: one piece per full size chars, plus one for any remainder.
        int length = (str.length() / size) + (str.length() % size == 0 ? 0: 1);

        String[] arr = new String[length];

        int count = -1;
        for(int j =0;j<length;j++)
        {
            // Only the last piece can be shorter, and only when the length is not a multiple of
            // size.
            if(j == length-1&&str.length()%size!=0)
            {
                count = str.length()%size;
                arr[j] = str.substring(j*size,j*size+count);
            }
            else
            {
                arr[j] = str.substring(j*size,j*size+size);
            }
        }
        return arr;
    }

    /**
     * Each piece is decoded with NO_WRAP only. A piece that fails to decrypt adds nothing, so the
     * output can be partial without any error. An empty input splits into one empty piece, which
     * decodes to zero bytes and gives an empty result.
     */
    public static String decryptChunks(String encrypted){
        String modulus = (RsaCipherUtil.buildModulus()+"9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897");

        PublicKey publicKey = RsaCipherUtil.createPublicKey(modulus,"65537");
        String[] chunks = encrypted.split("#");
        String resultContent = "";
        for (String chunk : chunks) {
            String deStr = RsaCipherUtil.decryptWithKey(Base64.decode(chunk,Base64.NO_WRAP), publicKey);
            resultContent = resultContent + deStr;
        }
        return resultContent;
    }

    @SuppressLint("NewApi")
    public static String encryptChunks(String str){
        String result = "";
        // Each chunk is the longest run of whole chars whose UTF-8 encoding fits the 117 bytes
        // left of a block once PKCS#1 v1.5 padding takes its 11.
        List<String> strings = new ArrayList<>();
        // Example: 200 ASCII chars give chunks of 117 and 83. For 117 chars of two UTF-8 bytes
        // each, such as 'é', 234 bytes is too many, so end steps back to 58 chars, which is 116
        // bytes.
        for (int start = 0, end; start < str.length(); start = end) {
            end = Math.min(str.length(), start + 117);
            while (str.substring(start, end).getBytes(Charset.forName("UTF-8")).length > 117
                    || (end < str.length() && Character.isSurrogatePair(str.charAt(end - 1), str.charAt(end)))) {
                end--;
            }
            strings.add(str.substring(start, end));
        }
        String modulus = (RsaCipherUtil.buildModulus()+"9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897");
        PublicKey pubKey = RsaCipherUtil.createPublicKey(modulus,"65537");
        try {
            for (String string : strings) {
                // The first chunk is added bare and each later one gets a leading '#', so k chunks
                // give k-1 separators, and an empty input returns an empty string.
                if(result.equals("")){
                    byte[] encrypted = RsaCipherUtil.encryptWithKey(string.getBytes("UTF-8"), pubKey);
                    String mi = Base64.encodeToString(encrypted, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
                    result = result + mi;
                }else{
                    result = result + "#";
                    byte[] encrypted = RsaCipherUtil.encryptWithKey(string.getBytes("UTF-8"), pubKey);
                    String mi = Base64.encodeToString(encrypted, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
                    result = result + mi;
                }
            }
        } catch (Exception e) {
            // A failure partway returns the chunks already encrypted and joined.
            e.printStackTrace();
        }
        return result;
    }


}
