/*
 * Loads an ad image by URL through a file cache on local storage. The cache file comes from
 * md5Name of the URL. An existing non-empty file is decoded directly; otherwise the image is
 * downloaded and, once decoded, written to that file. Old cache files are cleared after each load
 * that got a file.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tnkfactory.ad.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @brief 이미지를 읽거나 로컬에 저장하는 클래스
 */
final class BitmapLoader extends PubFiles {

    /**
     * 이미지를 로드
     */
    static Bitmap loadBitmap(Context context, String url) {
        // 로컬파일명 획득
        String localName = md5Name(url);
        // A null name or null file returns null before any network access or cache cleanup.
        if (localName == null) {
            return null;
        }

        // 로컬 파일 획득
        File file = getFile(context, localName);
        if (file == null) {
            return null;
        }

        Bitmap bitmap = decodeBitmap(file, url);

        // 로컬 파일 정리
        clearOldFiles(context);
        return bitmap;
    }

    /**
     * 로컬 파일이 있으면 파일에서, 없으면 URL에서 받아 저장한 뒤 이미지 로드
     */
    private static Bitmap decodeBitmap(File file, String uri) {
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        InputStream input = null;
        HttpURLConnection httpConn = null;
        try {
            // A zero-length file counts as missing, so an empty cache entry is downloaded again
            // and overwritten.
            if (file.exists() && file.length() > 0) {
                Logger.d("info #1007 : " + file.getPath());

                bitmap = BitmapFactory.decodeStream(input = new FileInputStream(file));

            } else {
                // 로컬에 파일이 없을 경우
                Logger.d("info #1008 : " + uri);

                httpConn = (HttpURLConnection) new URL(uri).openConnection();
                // The connect timeout is 10 seconds and the read timeout 20 seconds.
                httpConn.setConnectTimeout(10000);
                httpConn.setReadTimeout(20000);

                // get response
                int responseCode = httpConn.getResponseCode();
                // Any status other than 200 returns null and writes nothing; the finally block
                // still closes and disconnects.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                input = httpConn.getInputStream();

                byte[] bytes = readBytes(input);
                // The bytes are decoded before caching, so a cache write failure still returns the
                // bitmap, and bytes that are no image are not cached.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    return null;
                }

                // A write failure is only logged, and the decoded bitmap is still returned.
                try {
                    fos = new FileOutputStream(file);
                    fos.write(bytes);

                } catch (Exception e) {
                    Logger.e("## error writing to file " + e.toString());

                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) { }
                    }
                }
            }

        } catch (Throwable e) {
            // Any throwable is logged rather than thrown, so the caller gets whatever bitmap was
            // set, usually null.
            Logger.e("error #1003 : " + e.toString());

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) { }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return bitmap;
    }
}
