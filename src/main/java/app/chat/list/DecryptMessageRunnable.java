/*
 * Runnable that decrypts a Message in place: run replaces its content with MessageDecryptor's
 * result, then sets the decrypted flag that MessageAdapter checks before binding text.
 */
package app.chat.list;

import com.talravia.jtchat.bean.Message;

import app.chat.data.crypto.MessageDecryptor;

//把消息解密
public class DecryptMessageRunnable implements Runnable {
    public final Message message;

    public DecryptMessageRunnable(ChatMessageAdapter adapter, Message message) {

        this.message = message;
    }

    @Override
    public void run() {
        message.setContent(MessageDecryptor.decrypt(message.getContent()));
        message.setContentDcrptyed(true);
    }
}
