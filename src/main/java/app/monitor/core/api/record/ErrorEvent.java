package app.monitor.core.api.record;

/**
 * A record of an error the plugins detected: type, time, the throwable and what it is about.
 */
public interface ErrorEvent {
    short getType();

    long getTimestamp();

    Throwable getThrowable();

    String getMessage();

    String getCategory();

    String getKey();
}
