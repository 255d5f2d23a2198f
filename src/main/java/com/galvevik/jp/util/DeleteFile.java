/*
 * Deletes a file or a whole folder tree depth first, because File.delete removes only empty
 * directories.
 */
package com.galvevik.jp.util;

import java.io.File;

/**
 * 删除文件
 */
public class DeleteFile {

    /**
     * 递归删除文件或文件夹；null 或不存在的路径什么也不做
     */
    public static void delete(File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null on an I/O error, and that folder's children are then skipped.
            if (childFiles != null) {
                for (int i = 0; i < childFiles.length; i++) {
                    delete(childFiles[i]);
                }
            }
        }
        file.delete();
    }
}
