/*
 * Hashes strings to lowercase hex with MD5 or SHA-256, and encrypts or decrypts text with
 * AES/CBC/PKCS5Padding through Base64. aesDecrypt reverses aesEncrypt when both get the same key
 * and IV and the key is ASCII. That condition exists because encrypt reads key bytes in the
 * default charset and decrypt reads them as ASCII. Failure handling differs by method: the hashes
 * return "", aesEncrypt returns null and aesDecrypt throws.
 */
package org.valdara.ValdaraUtils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Empty or null input returns "" without hashing; input bytes use the platform default
     * charset.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            StringBuffer buf = new StringBuffer();
            byte[] digest = md5.digest();
            for (int i = 0; i < digest.length; i++) {
                int a = digest[i];
                // Maps a signed byte to 0..255, so -1 becomes 255 and prints "ff". Values under 16
                // get a leading zero, so the result is always 32 characters.
                if(a<0) a+=256;
                if(a<16) buf.append("0");
                buf.append(Integer.toHexString(a));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For AES the key bytes must be 16, 24 or 32 long and the IV 16, or init throws. Any
     * exception, including one from a null argument, returns null.
     */
    public static String aesEncrypt(String src, String keyWord, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            byte[] raw = keyWord.getBytes();
            SecretKeySpec Key = new SecretKeySpec(raw, "AES");
            IvParameterSpec Vector = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, Key,Vector);

            byte[] encrypted = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT wraps lines and appends a newline, so the output can contain line
            // breaks; the decode in aesDecrypt accepts them.
            String base64Encrypted = Base64.encodeToString(encrypted, Base64.DEFAULT);

            return base64Encrypted;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Hashes the UTF-8 bytes into 64 hex characters; a null text throws NullPointerException,
     * which is not caught.
     */
    public static String sha256(String text)   {
        try {
            MessageDigest md = null;

            md = MessageDigest.getInstance("SHA-256");

            md.update(text.getBytes("UTF-8"));
            byte[] bt = md.digest();
            return toHex(bt);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String toHex(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives the unsigned value, so byte -16 becomes 240 and prints "f0", while 5
            // prints "5" and is padded to "05".
            int a = bytes[i] & 0xff;
            String hex = Integer.toHexString(a);
            if (hex.length() == 1) {
                buf.append("0");
            }
            buf.append(hex);
        }
        return buf.toString();
    }

    /**
     * Decodes the Base64 text, decrypts it and reads the plaintext as UTF-8; a wrong key, IV or
     * corrupt input surfaces as one of the declared exceptions.
     */
    public static String aesDecrypt(String cipher, String keyWord, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] key = keyWord.getBytes("ASCII");
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        Cipher decipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv.getBytes()));
        byte[] utf8 = decipher.doFinal(Base64.decode(cipher.getBytes(),Base64.DEFAULT));
        String plaintext = new String(utf8, StandardCharsets.UTF_8);
        return plaintext;
    }
}
