package com.cylaza.yidingexpert.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Photo files for the camera, and the pieces of a multipart/form-data upload body.
 */
public class FileUtil {
    public static final String boundary = "apiclient-" + System.currentTimeMillis();
    public static final String mimeType = "multipart/form-data;boundary=" + boundary;

    /**
     * A file in the app's folder of the public pictures directory; the folder is made if needed.
     */
    public static Uri getPhotoFileUri(String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "yidingexpert");
        dir.mkdirs();
        return Uri.fromFile(new File(dir, fileName));
    }

    public static byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Writes one file part; the caller writes the closing boundary after the last part.
     */
    public static void buildPart(DataOutputStream dos, byte[] fileData, String fileName) throws IOException {
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
        dos.writeBytes("Content-Type: image/png\r\n\r\n");
        dos.write(fileData);
        dos.writeBytes("\r\n");
    }
}
