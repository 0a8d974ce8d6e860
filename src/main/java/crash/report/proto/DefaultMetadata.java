/*
 * The map is immutable, so it can be shared, but callers must copy it before adding keys.
 */
package crash.report.proto;

import java.util.Collections;
import java.util.Map;

/**
 * The custom data a report gets when its file is empty: it says so.
 */
public final class DefaultMetadata {

    public static final Map<String, String> defaults = Collections.singletonMap("report_empty", "true");
}
