/*
 * Turns strings into Base64 text through a DES cipher in CBC mode with PKCS7 padding, turns such
 * text back into strings, and makes a 32-character lowercase hex digest of a string. The public
 * encrypt and decrypt wrap the private byte-level methods. They handle null input, swallow cipher
 * exceptions, and do the UTF-8 and Base64 conversions around those methods. Each byte-level call
 * builds its key from KEY's bytes, registers the Bouncy Castle provider and uses the same fixed
 * eight-byte IV, so decrypt needs the same key and IV that encrypt used.
 */
package com.talrivo.photocollage.http;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptHelper {

    private static final String KEY = "";
    private static final String ALGORITHM_CIPHER = "DES/CBC/PKCS7Padding";

    public static String encrypt(String original) {
        if (original == null) {
            return null;
        }

        byte[] bytes = null;
        try {
            bytes = encrypt(original.getBytes("utf-8"), KEY.getBytes("utf-8"));
        } catch (Exception ignored) {
        }

        // NO_WRAP keeps the Base64 output on a single line with no trailing newline, and decrypt
        // decodes with the same flag.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String request) {
        if (request == null) {
            return null;
        }

        byte decrypt[] = null;
        try {
            decrypt = decrypt(Base64.decode(request.getBytes("utf-8"), Base64.NO_WRAP), KEY.getBytes());
        } catch (Exception e) {
        }

        // Bad Base64, a wrong key or bad padding all end here as an empty string. Null comes back
        // only for null input or if UTF-8 were unsupported.
        if (decrypt == null) {
            return "";
        }

        try {
            return new String(decrypt, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    private static byte[] encrypt(byte[] datasource, byte[] password) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // DESKeySpec uses only the first eight bytes of the password and throws if fewer are
        // given; the public callers swallow that exception.
        SecretKey skr = keyFactory.generateSecret(new DESKeySpec(password));
        // Security.addProvider returns -1 and changes nothing when a provider with the same name
        // is already installed, so calling this each time does not stack providers.
        Security.addProvider(new BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance(ALGORITHM_CIPHER, "");
        // CBC needs an IV of one DES block, eight bytes; this fixed IV must match the one used in
        // decrypt.
        cipher.init(Cipher.ENCRYPT_MODE, skr, new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return cipher.doFinal(datasource);

    }

    private static byte[] decrypt(byte[] src, byte[] password) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(new DESKeySpec(password));
        Security.addProvider(new BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance(ALGORITHM_CIPHER, "");
        cipher.init(Cipher.DECRYPT_MODE, securekey, new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return cipher.doFinal(src);
    }

    /**
     * Hex-encodes the digest of data. A null data, a digest shorter than sixteen bytes, or any
     * other exception prints the stack trace and returns null.
     */
    public static String getMD5(String data) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("");
            // getBytes() with no argument uses the platform default charset, not the UTF-8 used by
            // encrypt.
            md.update(data.getBytes());
            byte[] tmp = md.digest();

            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                // The high nibble is taken with >>> and then masked, because the byte is first
                // widened with its sign. For byte 0xA7 (-89), 0xFFFFFFA7 >>> 4 & 0xf gives 0xA, so
                // 'a', and 0xA7 & 0xf gives 7, so '7', which yields "a7".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
