package app.view.misc.gesture.lock;

/**
 * Told once the gesture lock's wrong-draw limit is reached.
 */
public interface GestureErrorCallback {
    /**
     * Carries no count. The limit is kept by the lock.
     */
    void onErrorLimitReached();
}
