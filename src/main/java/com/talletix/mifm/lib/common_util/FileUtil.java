/*
 * Gathers file and package helpers around a static base directory. setBasePath fixes BasePath with
 * a trailing slash, and getBasePath and saveBitmap2Sdcard read it, so setBasePath has to run
 * first. Other helpers reach the running application through ApplicationInstance.getInstance() to
 * read manifest meta-data, assets, raw resources and package info. Failures are mostly swallowed
 * and reported as null, false, 0 or a partial result rather than thrown.
 */
package com.talletix.mifm.lib.common_util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件存储工具
 */
public class FileUtil {

    /**
     * 存储目录
     */
    private static String BasePath;

    /**
     * 设置基础路径
     *
     */
    public static void setBasePath(File base, String packName) {
        if (base != null) {
            // The trailing slash lets callers append a file name directly, as saveBitmap2Sdcard
            // does.
            BasePath = base.getPath() + "/";
        } else {
            // Without a directory, the path is built from external storage and the package name.
            BasePath = Environment.getExternalStorageDirectory() + "/Android/data/" + packName + "/files/";
        }
    }

    /**
     * 得到基础路径
     *
     * @return 存储路径
     */
    public static String getBasePath() {
        return BasePath;
    }

    /**
     * 创建目录
     *
     * @param path 路径
     * @return 是否创建成功
     */
    public static boolean makeDir(String path) {
        File dir = new File(path);
        // Also returns true when the path exists as a plain file, since only exists() is checked.
        // A null path, such as BasePath before setBasePath, throws in the File constructor.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 获取AndroidMenifest相关配置
     *
     * @param key 配置key
     * @return 配置值
     */
    public static String getMetaString(String key) {
        Bundle meta = getMetaData();
        if (meta == null) {
            return null;
        } else {
            // Bundle.getString returns null for a missing key, so absent key and absent meta-data
            // look alike to callers.
            return meta.getString(key);
        }
    }

    /**
     * 获取AndroidMenifest相关配置
     *
     * @return 对应配置
     */
    public static Bundle getMetaData() {
        try {
            // A NameNotFoundException is caught and reported as null, the same as absent
            // meta-data.
            ApplicationInfo appInfo = ApplicationInstance.getInstance().getApplicationInfo(PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return appInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    /**
     * 从assets中读取文件内容
     *
     * @param fileName 文件名称
     * @return 文件内容
     */
    public static String getStringFromAssets(Resources resources, String fileName) {
        StringBuilder Result = new StringBuilder();
        try (InputStream inputStream = resources.getAssets().open(fileName);
             BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream))
        ) {
            String line;
            while ((line = bufReader.readLine()) != null) {
                // Every line, the last included, ends with "\n". A read error returns whatever was
                // read so far, possibly an empty string.
                Result.append(line).append("\n");
            }
        } catch (IOException ignored) {
        }
        return Result.toString();
    }

    /**
     * 保存bitmap到sdcard
     *
     * @param bitmap bitmap
     * @return 存储结果
     */
    public static String saveBitmap2Sdcard(Bitmap bitmap) {
        if (makeDir(getBasePath())) {
            // The fixed file name means each call overwrites the image saved by the previous one.
            String savePath = getBasePath() + "acmeco_share_pic.jpg";
            try (FileOutputStream fileOutputStream = new FileOutputStream(savePath)) {
                // 压缩位图
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                // 写入文件
                fileOutputStream.flush();
            } catch (IOException e) {
                // On a write error the caller gets null rather than a path.
                return null;
            }
            return savePath;
        }
        return null;
    }

    /**
     * assets文件拷贝到sdcard
     */
    public static void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        // Copies only when overwriting is requested or dest is absent. Errors are swallowed and
        // can leave a partially written file.
        if (isCover || !file.exists()) {
            try (InputStream is = ApplicationInstance.getInstance().getAssets().open(source);
                 FileOutputStream fos = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1024];
                int size;
                // Reads until -1 marks the end of the stream.
                while ((size = is.read(buffer, 0, buffer.length)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * raw文件拷贝到sdcard
     */
    static void copyFromRawToSdcard(boolean isCover, int source, String dest) {
        File file = new File(dest);
        // Performs the same copy as copyFromAssetsToSdcard, with a raw resource id as the source.
        if (isCover || !file.exists()) {
            try (InputStream is = ApplicationInstance.getInstance().openRawResource(source);
                 FileOutputStream fos = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1024];
                int size;
                while ((size = is.read(buffer, 0, buffer.length)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * 判断文件是否存在
     */
    public static boolean judgeFileExists(String path) {
        // isFile() excludes directories, so a folder path gives false.
        return path != null && new File(path).isFile();
    }

    public static boolean fileDelete( String path){
        File file = new File(path);
        // Returns false both when nothing exists and when deletion fails.
        return file.exists() && file.delete();
    }

    /**
     * 安装信息
     *
     * @return 首次安装时间，读取失败时为0
     */
    public static long getInstallInfo() {
        try {
            ApplicationInstance app = ApplicationInstance.getInstance();
            // firstInstallTime is in milliseconds since the epoch.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
