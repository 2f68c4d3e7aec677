/*
 * Keeps cached files in a per-app "tnkpub" directory, names them by an MD5 hex of the URL with
 * scheme and host removed, reads streams fully into byte arrays, and deletes files older than
 * three weeks. getFile and clearOldFiles both resolve the directory through getDirectory, which
 * creates it when missing. clearOldFiles runs its scan at most once per 24 hours, using a
 * timestamp kept in shared preferences.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.framework.crypto.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class PubFiles
{
    protected static File getFile(Context ctx, String filename)
    {
        File root = getDirectory(ctx);
        if (root == null)
            return null;

        return new File(root, filename);
    }

    protected static String md5Name(String url)
    {
        try {
            String str = url.replace("http://", "").replace("https://", "");
            int idx = str.indexOf("/");
            if (idx > 0) {
                str = str.substring(idx + 1);
            }
            return EncryptUtils.md5Hex(str);
        }
        catch (Exception e) {
            Logger.e(url);
            Logger.e("error #1002 : " + e.toString());
            return null;
        }
    }

    /**
     * 오래된 파일 삭제
     */
    protected static void clearOldFiles(Context ctx)
    {
        // 24시간 간격으로 한번씩만 체크
        long lastClearedTime = PrefsHolder.getPreferences(PrefsHolder.getInstance(ctx).context).getLong("__tnk_0007_", 0L);
        long passedTime = System.currentTimeMillis() - lastClearedTime;
        // 24 * 3600 * 1000 is 86,400,000 ms; with no stored time the default 0 makes passedTime
        // the current epoch time, so the first call always scans.
        if (passedTime < 24 * 3600 * 1000L) {
            return;
        }
        Logger.d("info #1005");

        try {
            // 3주일 지났으면 삭제
            long limitTime = System.currentTimeMillis() - (21 * 24 * 3600 * 1000L);

            // The directory the images are written to is scanned, and only plain files older than
            // 21 days (1,814,400,000 ms) are removed.
            File dir = getDirectory(ctx);
            // If getDirectory returned null, this call throws, and the catch below logs it.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.exists() && f.isFile() && f.lastModified() < limitTime) {
                        Logger.d("info #1006 : " + f.getName());
                        f.delete();
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.e("error #1005 : " + e.toString());
        }

        // The timestamp is saved even when the scan failed, so a failing scan is not retried until
        // a day has passed.
        SharedPreferences.Editor prefs = PrefsHolder.getPreferences(PrefsHolder.getInstance(ctx).context).edit();
        prefs.putLong("__tnk_0007_", System.currentTimeMillis());
        prefs.apply();
    }

    protected static byte[] readBytes(InputStream is) throws IOException
    {
        // Reads in 32 KB chunks until end of stream; the stream is left open for the caller to
        // close.
        byte[] buffer = new byte[32 * 1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static File getDirectory(Context ctx)
    {
        try {
            File dir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 부분적인 외부공개 저장소
                dir = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tnkpub");
            }
            else {
                dir = new File(ctx.getCacheDir(), "tnkpub");
            }

            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        catch (Exception e) {
            Logger.e("error #1001 : " + e.toString());
        }
        return null;
    }

}
