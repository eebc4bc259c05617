package com.talravia.webrtc;

/**
 * The call engine's enums.
 */
public class EnumType {

    /** Where a call session stands; Idle once it has ended. */
    public enum CallState {
        Idle,
        Outgoing,
        Incoming,
        Connecting,
        Connected
    }

    /** Why the callee refused, as the ordinal sent in "__reject": 0 refused, 1 busy. */
    public enum RefuseType {
        /**
         * Sent by ordinal, so reordering these changes what the peer receives.
         */
        Hangup,
        Busy
    }
}
