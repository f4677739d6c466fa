package com.solmetec.apps.dj99.util;

import java.io.File;

public class FileUtils {

    /**
     * Creates the folder and any missing parents; an existing folder is left as it is.
     */
    public static void mkdir(String path) {
        new File(path).mkdirs();
    }

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * Empties the folder: every file and sub-folder in it is deleted, the folder itself stays.
     */
    public static void deleteAllFile(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
