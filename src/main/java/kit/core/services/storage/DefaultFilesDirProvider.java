/*
 * Answers FilesDirProvider with Context.getFilesDir, the app's private internal directory, whose
 * files go when the app's data is cleared.
 */
package kit.core.services.storage;

import android.content.Context;

import java.io.File;

/** The crash kit's files in the app's own files folder. */
public class DefaultFilesDirProvider implements FilesDirProvider {

    private final Context context;

    public DefaultFilesDirProvider(Context context) {
        this.context = context;
    }

    @Override
    public File getDirectory() {
        return context.getFilesDir();
    }
}
