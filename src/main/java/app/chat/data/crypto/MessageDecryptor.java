package app.chat.data.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import app.core.chat.util.crypto.MessageCrypto;

/**
 * Opens texts sealed by MessageCrypto under the user's key. Message and conversation texts pass
 * here whether sealed or not, so a text that is not sealed under this key comes back unchanged.
 */
public class MessageDecryptor {

    public static String decrypt(String text) {
        try {
            // Text that is not Base64 throws IllegalArgumentException, caught below.
            byte[] data = Base64.getDecoder().decode(text);
            // A sealed text is a 16-byte IV plus at least one 16-byte block. Fewer than 32 bytes,
            // or a length that is not a multiple of 16, cannot be one.
            if (data.length < 32 || data.length % 16 != 0) {
                return text;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV; the rest is decrypted.
            cipher.init(Cipher.DECRYPT_MODE, MessageCrypto.key(), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Plain text (or null): nothing to open.
            return text;
        }
    }
}
