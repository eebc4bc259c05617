/*
 * An empty interface in the loop view package that declares no methods.
 */
package com.talravia.jtchat.base.dialog.loopview.internal;

public interface LoopSelectListener {
}
