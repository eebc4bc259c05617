package app.monitor.core.api.record;

/**
 * A record the plugins send through the host: its type code, its time and its bytes.
 */
public interface Packable {
    short getType();

    long getTimestamp();

    byte[] pack();
}
