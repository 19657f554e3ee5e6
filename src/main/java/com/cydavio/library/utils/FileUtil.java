/*
 * Deletes a file or directory tree depth first; the return value reports only whether the top path
 * itself was removed.
 */
package com.cydavio.library.utils;

import java.io.File;

public class FileUtil {

    /**
     * 删除目录及其中所有文件
     */
    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    private static boolean deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete();
    }
}
