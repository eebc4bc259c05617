/*
 * Callbacks through which P2PManager reports connection changes and call progress to the call
 * screen.
 */
package app.call.p2p;

/**
 * 呼叫相关 UI 操作的回调接口
 */
public interface CallUiListener {
    void onDenied();

    void onConnectState(ConnectStatus btStatus);

    void onOffline();

    void onCancel();

    void onCallStart();

    void onBusy();

    void onStreamReady();

    void onCallConnected();

    void onHangup();
}
