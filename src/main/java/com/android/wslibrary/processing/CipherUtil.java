package com.android.wslibrary.processing;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts kept in the preferences. The key is derived from a pass phrase
 * and a salt, so the same pass phrase and salt decrypt what they encrypted.
 */
public final class CipherUtil {

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private CipherUtil(SecretKeySpec key, byte[] iv) {
        this.key = key;
        this.iv = new IvParameterSpec(iv);
    }

    /**
     * Returns null when the pass phrase or the salt is empty, or the key cannot be derived.
     */
    public static CipherUtil getInstance(String passPhrase, String salt, byte[] iv) {
        if (passPhrase == null || passPhrase.isEmpty() || salt == null || salt.isEmpty()) {
            return null;
        }
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] bytes = factory.generateSecret(new PBEKeySpec(passPhrase.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 1000, 128)).getEncoded();
            return new CipherUtil(new SecretKeySpec(bytes, "AES"), iv);
        } catch (GeneralSecurityException e) {
            Log.e("CipherUtil", "key", e);
            return null;
        }
    }

    /**
     * The encrypted text in Base64, or null when encryption fails.
     */
    public String encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e("CipherUtil", "encrypt", e);
            return null;
        }
    }

    /**
     * The plain text, or "" when the text cannot be decrypted with this key.
     */
    public String decrypt(String encryptedText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e("CipherUtil", "decrypt", e);
            return "";
        }
    }
}
