package app.leak;

import app.monitor.core.api.record.ErrorEvent;

/**
 * Error record carrying the throwable for a detected resource leak; it has no message or key, only
 * the category and cause.
 */
public class ResourceLeakEvent implements ErrorEvent {
    public long timestamp;
    public Throwable cause;

    public ResourceLeakEvent(long ts, Throwable error) {
        this.timestamp = ts;
        this.cause = error;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public short getType() {
        return 775;
    }

    @Override
    public Throwable getThrowable() {
        return this.cause;
    }

    @Override
    public String getMessage() {
        // Always null; callers must use getThrowable() and getCategory() instead.
        return null;
    }

    @Override
    public String getCategory() {
        return "HA_RESOURCE_LEAK";
    }

    @Override
    public String getKey() {
        return null;
    }


}
