/*
 * Implemented by DefaultFilesDirProvider with the app's internal files directory.
 */
package kit.core.services.storage;

import java.io.File;

/** Where the crash kit keeps its files. */
public interface FilesDirProvider {
    File getDirectory();
}
