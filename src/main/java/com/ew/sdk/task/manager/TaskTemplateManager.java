/*
 * Stores and unpacks downloaded template archives. saveZipTemplate writes a response body to
 * <dir>/<templateId>.zip, unZipFile expands an archive into the shared template publish directory,
 * and deleteTemplate removes the archive named by the same id, so one id ties all three together.
 * getTemplateName derives a plain name from a download URL. Errors are printed rather than thrown,
 * so callers see only a null File or an early return.
 */
package com.ew.sdk.task.manager;

import android.text.TextUtils;

import com.ew.sdk.task.model.TaskTemplateImpl;
import com.ew.sdk.task.util.TaskConstant;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.http.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TaskTemplateManager {

    /**
     * Eagerly created single shared instance; the class holds no fields, so calls share only file
     * system state.
     */
    public static final TaskTemplateManager INSTANCE = new TaskTemplateManager();

    public static TaskTemplateManager getInstance() {
        return INSTANCE;
    }

    public void deleteTemplate(String templateId) {
        // The path is built from the publish directory rather than from the directory given to
        // saveZipTemplate, so it matches only archives saved there.
        String templateZipPath = TaskConstant.defaultTemplatePubPath + File.separator + templateId + ".zip";
        TaskTools.deleteZipFile(templateZipPath);
    }

    public String getTemplateName(String url) {
        if (!TextUtils.isEmpty(url)) {
            String urlName = url.substring(url.lastIndexOf("/"));
            return urlName.substring(1, urlName.lastIndexOf("."));
        }
        return null;
    }

    public File saveZipTemplate(Response response, String templateId, String zipDirPath) {
        FileOutputStream fileOutputStream = null;
        try {
            File saveDir = new File(zipDirPath);
            // A missing directory that cannot be created yields null, and the response is not
            // written.
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                return null;
            }
            String zipFileName = templateId + ".zip";
            File zipFile = new File(zipDirPath, zipFileName);

            // Opening the stream truncates any earlier archive with the same id, so a re-download
            // replaces it.
            fileOutputStream = new FileOutputStream(zipFile);
            fileOutputStream.write(response.responseContent);
            fileOutputStream.flush();

            return zipFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void unZipFile(File zipFile) {
        // The trailing separator lets entry names be appended directly to form output paths.
        String zipDirPath = TaskConstant.defaultTemplatePubPath + File.separator;
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            for (ZipEntry zipEntry; (zipEntry = zipInputStream.getNextEntry()) != null; ) {
                String fileName = zipEntry.getName();
                // Entries with extension "p" are written under the same base name with ".htm";
                // "page/index.p" becomes "page/index.htm".
                if ("p".equals(TaskTools.getExtensionName(fileName))) {
                    fileName = TaskTools.getFileNameNoEx(fileName) + ".htm";
                }
                File writerFile = new File(zipDirPath + fileName);
                // skip entries that would resolve outside the template directory
                if (!writerFile.getCanonicalPath().startsWith(new File(zipDirPath).getCanonicalPath() + File.separator)) {
                    continue;
                }
                File parentWriteFileDir = writerFile.getParentFile();
                // If a parent directory cannot be created, the rest of the archive is abandoned.
                if (!parentWriteFileDir.exists() && !parentWriteFileDir.mkdirs()) {
                    return;
                }
                if (!zipEntry.isDirectory()) {
                    // Holds the inverse of its name: true here means the file is absent. After
                    // createNewFile it stays true only if creation reported failure, which stops
                    // extraction; a file that already existed falls through and is overwritten.
                    boolean exists = !writerFile.exists();
                    if (exists) {
                        try {
                            exists = !writerFile.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    if (exists) {
                        return;
                    }
                    fileOutputStream = new FileOutputStream(writerFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    // Reads only to the end of the current entry, because ZipInputStream reports
                    // end of stream at each entry boundary.
                    while ((read = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } else if (!writerFile.exists() && !writerFile.mkdirs()) {
                    return;
                }
            }

            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the template-downloading flag on TaskTemplateImpl when extraction throws.
            TaskTemplateImpl.getInstance().setDowningTemplate(false);
        } finally {
            // Runs on every exit path, including the early returns inside the loop, to release
            // both streams.
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
