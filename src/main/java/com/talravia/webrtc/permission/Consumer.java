/*
 * One-method callback; Permissions passes grant results through it.
 */
package com.talravia.webrtc.permission;

public interface Consumer<T>  {
    void accept(T t);
}
