/*
 * Runnable that decrypts a Message in place: run overwrites its content with MessageDecryptor's
 * output, then sets the decrypted flag that MessageAdapter reads before showing text.
 */
package app.chat.list;

import com.talravia.jtchat.bean.Message;

import app.chat.data.crypto.MessageDecryptor;

public class DecryptMessageTask2 implements Runnable {
    public final Message message;

    public DecryptMessageTask2(ChatMessageAdapter adapter, Message message) {

        this.message = message;
    }

    @Override
    public void run() {
        message.setContent(MessageDecryptor.decrypt(message.getContent()));
        message.setContentDcrptyed(true);
    }
}
