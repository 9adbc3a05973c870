/*
 * Streams the body to disk on the network thread in 8 KB chunks, replacing any existing file of
 * that name, and delivers the File on success.
 */
package com.eltator.httplibs.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the body as destDir/destFileName and hands over that file.
 */
public abstract class FileCallBack extends HttpCallback<File> {
    private final String destDir;
    private final String destFileName;

    public FileCallBack(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws IOException {
        File dir = new File(destDir);
        // Its result is not checked; a directory that can't be made surfaces as the
        // FileOutputStream exception, which reaches onError.
        dir.mkdirs();
        File file = new File(dir, destFileName);
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed even when a read or write fails mid-copy, and the partial
            // file stays on disk.
            out.close();
            in.close();
        }
        return file;
    }
}
