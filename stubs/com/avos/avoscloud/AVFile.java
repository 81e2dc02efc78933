/*
 * Stand-in for the cloud SDK's AVFile: a saved file's bytes are written under the system's temp
 * folder and its URL is that file's file: URL, which getDataInBackground (and Picasso) read back.
 */
package com.avos.avoscloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

public class AVFile {
    private final String name;
    private byte[] data;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public AVFile(String name, String url, Map metaData) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Called by AVObject's save: uploads the bytes once. */
    void save() {
        if (url != null) {
            return;
        }
        try {
            File file = File.createTempFile("avfile-", "-" + name);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            url = file.toURI().toString();
        } catch (IOException e) {
            throw new IllegalStateException("Could not save file " + name, e);
        }
    }

    public void getDataInBackground(final GetDataCallback callback, final ProgressCallback progressCallback) {
        byte[] bytes = null;
        AVException error = null;
        try (InputStream in = new URL(url).openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            error = new AVException(AVException.OTHER_CAUSE, "Could not read " + url + ": " + e);
        }
        final byte[] result = bytes;
        final AVException failure = error;
        AVObject.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null && progressCallback != null) {
                    progressCallback.done(100);
                }
                callback.done(result, failure);
            }
        });
    }
}
