/*
 * Creates, checks and removes an empty marker file with a fixed name in the directory given by its
 * file store. Each call builds the path afresh, so presence is read from disk every time.
 */
package crash.report.proto;

import kit.core.LogProvider;
import kit.core.services.storage.DefaultFilesDirProvider;
import kit.core.services.storage.FilesDirProvider;

import java.io.File;
import java.io.IOException;

public class MarkerFile {

    public final String markerName;
    public final FilesDirProvider fileStore;

    public MarkerFile(String markerName, FilesDirProvider fileStore) {
        this.markerName = markerName;
        this.fileStore = fileStore;
    }

    public boolean createMarker() {
        try {
            // createNewFile returns false when the marker already exists, so true means this call
            // created it; an IOException is logged and also yields false.
            return getMarkerFile().createNewFile();
        } catch (IOException e) {
            LogProvider.getLogger().error("CrashlyticsCore", "Error creating marker: " + markerName, e);
        }
        return false;
    }

    public final File getMarkerFile() {
        // The store must be a DefaultFilesDirProvider; any other implementation throws
        // ClassCastException here.
        return new File(((DefaultFilesDirProvider) fileStore).getDirectory(), markerName);
    }

    public boolean isPresent() {
        return getMarkerFile().exists();
    }

    public boolean removeMarker() {
        // Returns false when there was no marker to delete.
        return getMarkerFile().delete();
    }
}
