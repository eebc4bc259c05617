/*
 * Unchecked exception whose only constructor sets a fixed message.
 */
package com.talravia.webrtc.except;

public class NotInitializedException extends RuntimeException {
    public NotInitializedException() {
        super("Not init!!!");
    }
}
