/*
 * Declares an empty marker interface with no members.
 */
package crash.report.proto;

public interface ReportMarker {
}
