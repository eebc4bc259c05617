package app.core.chat.util.crypto;

import com.talravia.jtchat.base.util.UserSession;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import common.util.ApiClient;

/**
 * The secret-message cipher: AES (CBC, PKCS#5 padding) under the signed-in user's session key
 * User.aes. A sealed text is the Base64 of a random 16-byte IV followed by the cipher text; the
 * server re-seals it under each recipient's key.
 */
public class MessageCrypto {

    /**
     * A fresh IV per call makes equal texts seal differently. Example: 5 bytes of UTF-8 pad to 16,
     * plus the IV make 32, which is 44 Base64 characters.
     */
    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ApiClient.concat(iv, sealed));
    }

    /** The user's key, its first 16 bytes (zero-padded when shorter). */
    public static SecretKeySpec key() {
        byte[] aes = UserSession.getCurrentUser().getAes().getBytes(StandardCharsets.UTF_8);
        // copyOf pads a short key and cuts a long one, so AES-128 always gets exactly 16 bytes.
        return new SecretKeySpec(Arrays.copyOf(aes, 16), "AES");
    }
}
