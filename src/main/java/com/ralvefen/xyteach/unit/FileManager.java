package com.ralvefen.xyteach.unit;

import java.io.File;

/**
 * Folders under the app's "xy" folder on the SD card, the one the settings screen measures and
 * clears.
 */
public class FileManager {
    private static FileManager mFileManager;

    public static FileManager getFileManager() {
        if (mFileManager == null) {
            mFileManager = new FileManager();
        }
        return mFileManager;
    }

    /**
     * Makes the folder (e.g. "/uploadFiles") if needed and returns its path ending in "/", or null
     * without an SD card or when it can't be made.
     */
    public String commonCreateDir(String dir) {
        String sd = net.getSDPath();
        if (sd == null) return null;
        File f = new File(sd + "/xy" + dir);
        return f.isDirectory() || f.mkdirs() ? f.getAbsolutePath() + "/" : null;
    }
}
