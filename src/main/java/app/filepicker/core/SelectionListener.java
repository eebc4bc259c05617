package app.filepicker.core;

/**
 * Told by the picker's lists when a file is picked (its size) or dropped (minus its size).
 */
public interface SelectionListener {
    void updateSize(long size);
}
