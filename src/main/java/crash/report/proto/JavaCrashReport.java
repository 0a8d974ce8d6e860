/*
 * Represents a crash report backed by one file, exposing its path, a one-element file array, a
 * read-only view of its custom data and a name taken from the file name. A report whose file is
 * empty or missing gets the default metadata merged into its data.
 */
package crash.report.proto;

import com.crashlytics.android.core.Report;

import kit.core.LogProvider;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JavaCrashReport implements Report {

    public final File file;
    public final File[] files;
    public final Map<String, String> customData;

    public JavaCrashReport(File file, Map<String, String> customData) {
        this.file = file;
        this.files = new File[]{ file };
        // Copies the map, so later changes by the caller do not reach the report. File.length
        // returns 0 for a missing file too, and putAll lets the defaults override matching caller
        // keys.
        this.customData = new HashMap<>(customData);
        if(this.file.length() == 0L) {
            this.customData.putAll(DefaultMetadata.defaults);
        }
    }

    @Override
    public Map<String, String> a() {
        return Collections.unmodifiableMap(customData);
    }

    @Override
    public String b() {
        String fileName = e();
        // Drops the last extension, e.g. "abc.cls" becomes "abc"; a name with no dot gives
        // lastIndexOf -1, and substring then throws.
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    @Override
    public File c() {
        return this.file;
    }

    @Override
    public File[] d() {
        return this.files;
    }

    @Override
    public String e() {
        return c().getName();
    }

    @Override
    public Report.Type getType() {
        return Report.Type.JAVA;
    }

    @Override
    public void remove() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Removing report at ");
        sb.append(this.file.getPath());
        LogProvider.getLogger().log("CrashlyticsCore", sb.toString());
        // Logs the path, then deletes the file; the report's fields still point at that path
        // afterwards.
        this.file.delete();
    }
}
