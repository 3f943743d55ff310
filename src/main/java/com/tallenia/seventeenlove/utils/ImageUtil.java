/*
 * Builds camera and gallery intents and later turns their results into file paths. The camera
 * intent carries its output Uri as an extra, so retrievePath must receive that same intent as
 * sourceIntent to find the photo. Gallery results carry their Uri in the returned data intent. A
 * content Uri is resolved through the content resolver's DATA column.
 */
package com.tallenia.seventeenlove.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图
 */
public class ImageUtil {
    /**
     * 照片保存目录,以"/"结尾
     */
    public static String getDirPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/tallenia/image/";
    }

    /**
     * 拍照,照片写到getDirPath()下的新文件
     */
    public static Intent takeBigPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name comes from the current milliseconds. The directory is not created here.
        File file = new File(getDirPath(), System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * 从相册选择
     */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 拍照时取输出文件的路径,选图时取所选图片的路径;content Uri从媒体库查出文件路径
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent dataIntent) {
        // A capture reads the output extra from the intent that started the camera. Otherwise the
        // returned data intent's Uri is used, and a null data intent, as on cancel, gives null.
        Uri uri = MediaStore.ACTION_IMAGE_CAPTURE.equals(sourceIntent.getAction())
                ? (Uri) sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : dataIntent == null ? null : dataIntent.getData();
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path, so no query is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // The first row's single column is the path, and an empty cursor gives null. The
            // finally block closes the cursor on every return.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
