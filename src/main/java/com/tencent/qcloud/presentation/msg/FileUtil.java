/*
 * Builds chat file paths from the static cacheDir and from a fixed folder on external storage. The
 * methods only compute paths, except getSDPath, which also creates the folder.
 */
package com.tencent.qcloud.presentation.msg;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Chat file locations: the cache directory App sets at start, and the "tax" folder on external
 * storage where saved chat files go.
 */
public class FileUtil {
    public static Context context;
    public static File cacheDir;

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getCacheFilePath(String fileName) {
        // If cacheDir is still null, new File(null, name) is just name, a path relative to the
        // working directory.
        return new File(cacheDir, fileName).getPath();
    }

    public static boolean isCacheFileExist(String fileName) {
        return new File(cacheDir, fileName).exists();
    }

    /**
     * Path of fileName in the "tax" folder on external storage (created when missing), or null
     * when there is no writable SD card.
     */
    public static String getSDPath(String fileName) {
        if (!isExternalStorageWritable())
            return null;
        File dir = new File(Environment.getExternalStorageDirectory(), "tax");
        // mkdirs runs on every call; an existing folder is left as it is.
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    public static boolean isSDFileExist(String fileName) {
        return new File(getSDPath(fileName)).exists();
    }
}
