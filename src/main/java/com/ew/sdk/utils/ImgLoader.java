/*
 * Keeps remote images as local files. loadImg shows a cached file at once or starts a download;
 * the download callback writes the bytes, renames them into place and then fills the view. exists
 * is the only cache test, and a file becomes visible to it only after its write has finished.
 */
package com.ew.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.http.Callback;
import com.ew.sdk.utils.http.HttpClient;
import com.ew.sdk.utils.http.Request;
import com.ew.sdk.utils.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SDK's images: downloaded once into a disk cache (files named by the MD5 of their URL's file
 * name under {@link Constant#publicResourceDir}, as the offer wall's page names them), then loaded
 * from it.
 */
public final class ImgLoader {

    private static final ImgLoader instance = new ImgLoader();

    public static ImgLoader getInstance() {
        return instance;
    }

    /** Where the image of this URL is kept. */
    public static File cacheFile(String url) {
        // Only the text after the last '/' is hashed, so two URLs ending in the same name share
        // one file. A URL without '/' is hashed whole.
        return new File(Constant.publicResourceDir, MD5Utils.GetMD5Code(url.substring(url.lastIndexOf('/') + 1)));
    }

    public boolean exists(String url) {
        return url != null && cacheFile(url).exists();
    }

    public Bitmap getCache(String url) {
        // Decodes from disk on every call; nothing is kept in memory.
        return exists(url) ? BitmapFactory.decodeFile(cacheFile(url).getPath()) : null;
    }

    /** Downloads the image if it isn't cached yet. */
    public void cacheImg(String url) {
        download(url, null);
    }

    /** Shows the image in the view, downloading it first if needed. */
    public void loadImg(String url, ImageView view) {
        if (exists(url)) {
            view.setImageBitmap(getCache(url));
        } else {
            download(url, view);
        }
    }

    private void download(String url, ImageView view) {
        // A null URL or an already cached image needs no request. A failed download leaves no
        // file, so a later call tries again.
        if (url == null || exists(url)) {
            return;
        }
        HttpClient.get(new Request(url), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                DLog.e("image download failed: " + request.url, e);
            }

            @Override
            public void onResponse(Response response) {
                File file = cacheFile(url);
                file.getParentFile().mkdirs();
                // Writing to a ".part" file and then renaming it means exists() never sees a
                // half-written image.
                File part = new File(file.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(response.responseContent);
                } catch (IOException e) {
                    DLog.e("image save failed: " + url, e);
                    return;
                }
                part.renameTo(file);
                if (view != null) {
                    // The view is updated through BaseAgent.HANDLER, not on the client's worker
                    // thread that runs this callback.
                    BaseAgent.HANDLER.post(() -> view.setImageBitmap(getCache(url)));
                }
            }
        });
    }
}
