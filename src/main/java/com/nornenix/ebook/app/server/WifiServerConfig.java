package com.nornenix.ebook.app.server;

import com.nornenix.ebook.app.net.manager.StorageManager;

import java.io.File;

/** Where the Wi-Fi transfer server listens and where received books go. */
public class WifiServerConfig {
    private static final int PORT = 12345;

    public static int getPort() {
        return PORT;
    }

    public static File getUploadDir() {
        return StorageManager.getInstance().getDownloadDir();
    }
}
