/*
 * Gives the external-storage folder for update packages, ending in "/" so that a file name can be
 * appended directly.
 */
package com.tallenia.seventeenlove.utils;

import android.os.Environment;

public class FilePathUtils {
    /**
     * 新版本安装包的下载目录,以"/"结尾
     */
    public static String getUpdateSavePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/tallenia/update/";
    }
}
