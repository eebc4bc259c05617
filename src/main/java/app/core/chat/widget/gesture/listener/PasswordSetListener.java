package app.core.chat.widget.gesture.listener;

/**
 * Told by GestureLockViewGroup when a new pattern has been drawn twice alike; getPassword() then
 * returns it.
 */
public interface PasswordSetListener {
    /**
     * Called only after both drawings match.
     */
    void onPasswordSet();
}
