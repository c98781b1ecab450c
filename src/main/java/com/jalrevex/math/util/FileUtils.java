/*
 * Manages the app's folders and a small HTML page cache. The directory helpers place a studyapp
 * folder on external storage when it is mounted, or under the app's cache directory otherwise, and
 * create Camera, Cache and crash subfolders on demand. Pages are stored in the Cache folder under
 * the MD5 hex of their URL plus .html, so cachePage, readCachedPage and deleteCachedPage must
 * derive the name the same way. writeFile and readFile move the text as UTF-8, and
 * getRealPathFromUri turns file and content URIs into paths by querying MediaStore.
 */
package com.jalrevex.math.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.jalrevex.math.JalrevexApplication;
import com.zyt.common.util.CompareUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>文件工具类</p>
 */
public class FileUtils {

    public static File getAppDir() {
        File baseDir;

        // The storage state is read on every call, so the returned base switches between external
        // storage and the cache directory when media is mounted or removed.
        if (CompareUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            baseDir = new File(Environment.getExternalStorageDirectory(), "studyapp");
        } else {
            baseDir = new File(JalrevexApplication.getInstance().getCacheDir(), "studyapp");
        }
        // mkdirs creates any missing parents; its result is not checked, so the returned folder
        // may still not exist.
        if (!baseDir.exists())
            baseDir.mkdirs();
        return baseDir;
    }

    public static File getCameraDir(Context context) {
        File dir = null;
        // Mounted storage gives studyapp/Camera through getPhotoDir; otherwise a Camera folder in
        // the context's cache directory, where a single mkdir suffices because that directory is
        // its parent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = FileUtils.getPhotoDir();
        } else {
            dir = new File(context.getCacheDir(), "Camera");
            if (!dir.exists())
                dir.mkdir();
        }
        return dir;
    }

    @SuppressLint("NewApi")
    public static String getRealPathFromUri(Uri contentUri, Context context) {
        Cursor cursor = null;
        String uri_str = contentUri.toString();
        String ret = null;
        if (contentUri.getScheme().compareTo("file") == 0) {
            ret = uri_str.replace("file://", "");
        } else {
            try {
                // A document URI, from KitKat on, is resolved by looking up its id in the external
                // images table; the version check keeps DocumentsContract off older systems, which
                // is why the NewApi lint is suppressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {
                    String wholeID = DocumentsContract.getDocumentId(contentUri);

                    // The part after the colon ("image:12" gives "12"), or the whole id without one
                    String id = wholeID.substring(wholeID.indexOf(':') + 1);

                    String[] column = {MediaStore.Images.Media.DATA};

                    // where id is equal to
                    String sel = MediaStore.Images.Media._ID + "=?";

                    cursor = context.getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    column, sel, new String[]{id}, null);
                    // No cursor or no row gives the link itself, as below.
                    if (cursor != null && cursor.moveToFirst()) {
                        ret = cursor.getString(cursor.getColumnIndex(column[0]));
                    } else {
                        ret = uri_str;
                    }
                } else {
                    // Other content URIs are queried directly for the DATA column;
                    // getColumnIndexOrThrow throws if the provider does not offer it.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    cursor = context.getContentResolver().query(contentUri,
                            projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        ret = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    } else {
                        ret = uri_str;
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return ret;
    }

    public static void clearCameraDir() {
        File cameraDir = FileUtils.getCameraDir(JalrevexApplication.getInstance());
        if (cameraDir != null && cameraDir.exists()) {
            try {
                // Only direct children are deleted, and a subfolder goes only if already empty;
                // any exception, such as from a null listing, is swallowed.
                File[] files = cameraDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            } catch (Exception e) {
                ;
            }
        }
    }

    public static File getPhotoDir() {
        File cameraDir = new File(getAppDir(), "Camera");
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        return cameraDir;
    }

    public static File getCacheDir() {
        File cacheDir = new File(getAppDir(), "Cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static File getCrashDir() {
        File crashDir = new File(getAppDir(), "crash");
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        return crashDir;
    }

    public static String md5Hex(String originalStr) {
        String md5Str = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it.
            md5.update(originalStr.getBytes());
            byte[] digest = md5.digest();
            StringBuffer sb = new StringBuffer("");

            // Each digest byte becomes two lowercase hex digits: -1 is shifted to 255 and printed
            // ff, and 10 is padded to 0a, giving 32 characters for the 16-byte digest.
            for (int offset = 0; offset < digest.length; offset++) {
                int tmp = digest[offset];
                if (tmp < 0) {
                    tmp += 256;
                }
                if (tmp < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(tmp));
            }
            md5Str = sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return md5Str;
    }


    public static void cachePage(String page, String url) {
        String fileName = FileUtils.md5Hex(url);
        File cacheDir = FileUtils.getCacheDir();
        if (cacheDir.exists()) {
            FileUtils.writeFile(new File(cacheDir, fileName + ".html"), page);
        }

    }

    public static String readCachedPage(String url) {
        String page = "";
        String fileName = FileUtils.md5Hex(url);
        File cacheDir = FileUtils.getCacheDir();
        if (cacheDir.exists()) {
            // Returns the empty string when the cache folder is missing, but null when the page
            // file is missing or unreadable, so callers must handle both.
            page = FileUtils.readFile(new File(cacheDir, fileName + ".html"));
        }
        return page;
    }

    public static File getSplashPage() {
        File cacheDir = FileUtils.getCacheDir();
        if (cacheDir.exists()) {
            // The file is returned whether or not it exists yet; null only when the cache folder
            // could not be created.
            return new File(cacheDir, "splash.html");
        }

        return null;
    }

    public static String readFile(File file) {
        String content = null;
        if (file != null && file.exists()) {
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                //使用InputStreamReader来转码
                inputStreamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuffer sb = new StringBuffer("");
                String lineTxt = null;
                // readLine strips line endings and each line gets a \n back, so CRLF text comes
                // out with LF endings and a non-empty result always ends with a newline.
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    sb.append(lineTxt);
                    sb.append("\n");
                }
                content = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return content;
    }

    public static void writeFile(File file, String content) {
        if (file != null && content != null) {
            if (file.exists()) {
                // The old copy is deleted before writing, so a failed write leaves no old copy
                // behind; write errors are silently ignored.
                file.delete();
            }

            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] sourceByte = content.getBytes("UTF-8");
                out.write(sourceByte);
                out.flush();

            } catch (Exception e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public static void saveFixedPage(String page, String url) {
        page = page.replace("http://web-static.example/css/searchofficial.css", "file:///android_asset/searchofficial.css\" type=\"text/css");
        page = page.replace("/css/mobile-main.css", "file:///android_asset/favicon.css\" type=\"text/css");
        // Relative image sources under /redirect/quiz are rewritten to an absolute img path on the
        // backend host.
        page = page.replace("img alt=\"示例站\" src=\"/redirect/quiz", "img alt=\"示例站\" src=\"http://www.homework-app.example/img");
        FileUtils.cachePage(page, url);
    }

    public static void cachePageWithFix(String page, String url) {
        // Only pages with that absolute src prefix change, and then every link href gets the fixed
        // host put in front of its value; the pattern has no regex metacharacters, so replaceAll
        // acts as a plain replacement.
        String content = page.contains("src=\"http://www.leleketang.com")
                ? page.replaceAll("link href=\"", "link href=\"http://a.leleketang.com") : page;
        FileUtils.cachePage(content, url);
    }

    public static void deleteCachedPage(String url) {
        String fileName = FileUtils.md5Hex(url) + ".html";

        deleteCacheFile(fileName);
    }

    public static void deleteCacheFile(String fileName) {
        File cacheDir = FileUtils.getCacheDir();
        File html = new File(cacheDir, fileName);
        if (html.exists()) {
            html.delete();
        }
    }

    public static long getDirSize(File file) {
        long size = 0;
        // Recurses into subfolders and skips any file whose name ends in crop.jpg, so a.jpg counts
        // but photo_crop.jpg does not.
        for (File f : file.listFiles()) {
            if (f.isDirectory()) {
                size += getDirSize(f);
            } else {
                if (!f.getName().endsWith("crop.jpg")) {
                    size += f.length();
                }

            }
        }

        return size;
    }

}
