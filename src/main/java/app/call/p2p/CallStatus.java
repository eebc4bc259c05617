package app.call.p2p;

/**
 * 通话状态机
 */
public enum CallStatus {
    /** 空闲 */
    none,
    /** 主动呼叫 */
    call,
    /** 被呼叫 */
    invited,
    /** 通话中 */
    calling;
}
