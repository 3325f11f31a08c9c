/*
 * Encrypts and decrypts text for the HR service. encrypt draws a fresh random IV, encrypts the
 * UTF-8 bytes and returns the IV followed by the cipher text as Base64. decrypt undoes that and
 * checks the length before it touches the cipher. Both derive the key through keyOf, and decrypt
 * turns Base64 and length errors into GeneralSecurityException too.
 */
package com.jalvetra.stream.car.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The payload encryption that the HR service and the app share: AES/CBC/PKCS5Padding with a
 * 128-bit key taken from the SHA-256 of the shared key text, a random IV written before the
 * cipher text, and the whole as standard Base64 on one line.
 */
public class INTIKOMCRYYPT {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec keyOf(String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are kept, which makes an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encrypt(String key, String plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A new IV on every call makes the same text encrypt differently each time; decrypt takes
        // it back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
        // String.valueOf makes a null plain text encrypt as the four characters "null".
        byte[] body = cipher.doFinal(String.valueOf(plain).getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, iv.length + body.length);
        // Bytes 0 to 15 hold the IV and the rest holds the cipher text; NO_WRAP keeps the Base64
        // on one line.
        System.arraycopy(body, 0, all, iv.length, body.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String cipherText) throws GeneralSecurityException {
        byte[] all;
        try {
            all = Base64.decode(cipherText, Base64.DEFAULT);
        } catch (RuntimeException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        // PKCS5 always pads, so the smallest payload is the IV plus one block: a 5-byte text pads
        // to 16, giving 32 bytes or 44 Base64 characters. No other length can come from encrypt.
        if (all.length < 32 || all.length % 16 != 0) {
            throw new GeneralSecurityException("not an encrypted payload");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(all, 0, 16));
        // A wrong key or a damaged body most often fails the padding check in doFinal with
        // BadPaddingException, which is itself a GeneralSecurityException.
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}
