package app.call;

/**
 * Result of sending "chat-busy"; the current call goes on, so only a failure is noted.
 */
public class BusyCallback implements SignalingClient.Callback<Void> {
    public final CallManager manager;

    public BusyCallback(CallManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Void result) {
    }

    @Override
    public void onFailure(String error) {
        // Only logged, because the ongoing call here is not touched either way.
        System.out.println("chat-busy not delivered: " + error);
    }
}
