/*
 * Encrypts a string with the RSA public key from the remote privacy config and returns the
 * ciphertext as Base64 text, or null when the input is blank or encryption fails.
 */
package com.wellaza.pinch.core.util;

import android.util.Base64;

import com.wellaza.pinch.core.logfacade.PinchLog;
import com.wellaza.pinch.core.reporting.RemoteConfig;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import kotlin.text.StringsKt;

import kotlinx.serialization.SerializationKt;

public final class RsaEncryptor {

    public static final RsaEncryptor INSTANCE = new RsaEncryptor();
    private RsaEncryptor() {}

    public final String encrypt(String text) {
        // Null or blank input yields null, the same result a caller gets on failure.
        if (text == null || StringsKt.isBlank(text)) return null;

        String pem = RemoteConfig.Companion.getInstance().getConfig().getPrivacyConfig().getPublicEncryptionKey();
        // The key is read from config on each call and is expected as Base64 of an X.509-encoded
        // public key.
        byte[] decodedBytes = Base64.decode(pem, Base64.NO_WRAP);

        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(decodedBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = factory.generatePublic(spec);

            // With PKCS#1 v1.5 padding the plaintext may be at most the key size in bytes minus
            // 11; longer UTF-8 input makes doFinal throw, so null is returned.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encrypted = cipher.doFinal(SerializationKt.toUtf8Bytes(text));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception ignored) {
            PinchLog.INSTANCE.warning("EU", "Failed to encrypt string");
            return null;
        }
    }
}
