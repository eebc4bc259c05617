package app.call2;

/**
 * Marker type with no members; implementers take on no methods.
 */
public interface CallEventListener {
}
