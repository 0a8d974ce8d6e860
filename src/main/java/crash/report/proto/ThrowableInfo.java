/*
 * Copies a throwable into a plain tree. The constructor recurses down getCause, so a chain of
 * three throwables gives three nested infos, the last with a null cause.
 */
package crash.report.proto;

/**
 * What a crash report keeps of a throwable: its class name, message, frames and cause.
 */
public final class ThrowableInfo {

    public final String name;
    public final String message;
    public final StackTraceElement[] stackTrace;
    public final ThrowableInfo cause;

    public ThrowableInfo(Throwable throwable) {
        name = throwable.getClass().getName();
        message = throwable.getLocalizedMessage();
        stackTrace = throwable.getStackTrace();
        cause = throwable.getCause() == null ? null : new ThrowableInfo(throwable.getCause());
    }
}
