package app.call;

/**
 * Result of sending "chat-denied"; the call was already ended here, so only a failure is noted.
 */
public class DenyCallback implements SignalingClient.Callback<Void> {
    public final CallManager manager;

    public DenyCallback(CallManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Void result) {
    }

    @Override
    public void onFailure(String error) {
        // Only logged, because the call was already ended here and nothing is undone.
        System.out.println("chat-denied not delivered: " + error);
    }
}
