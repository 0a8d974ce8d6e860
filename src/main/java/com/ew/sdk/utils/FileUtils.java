/*
 * Extracts zip archives onto disk. Each entry's path is resolved against the target folder and
 * checked before anything is written for it.
 */
package com.ew.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** File helpers of the SDK. */
public final class FileUtils {

    /**
     * Unpacks the zip file into the folder, keeping its folders; an entry that would land outside
     * the folder is refused.
     */
    public static void unzipFiles(File zip, String folder) throws IOException {
        File root = new File(folder);
        root.mkdirs();
        // The trailing separator stops a sibling folder such as "cache2" from passing the prefix
        // test for "cache".
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x" is refused. The
                // exception stops extraction and leaves earlier entries on disk.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Archives need not list directory entries, so each file's parent is created here.
                // Existing files are overwritten.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the entry, which ends the copy.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
