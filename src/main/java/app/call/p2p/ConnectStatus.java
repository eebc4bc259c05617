/*
 * States of the signaling-server connection that P2PManager stores and forwards.
 */
package app.call.p2p;

/**
 * 服务连接状态
 */
public enum ConnectStatus {
    none,
    connecting,
    disconnect,
    connectSuccess,
    connectFail;
}
