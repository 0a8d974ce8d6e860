package app.unity;

/**
 * Contract with a single no-argument release method; what it frees is left to each implementation.
 */
public interface Releasable {

    void release();
}
