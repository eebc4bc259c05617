/*
 * Contract for a parameterless callback fired when a call event occurs.
 */
package app.call.contract;

public interface CallCallback {
    void onCallEvent();
}
