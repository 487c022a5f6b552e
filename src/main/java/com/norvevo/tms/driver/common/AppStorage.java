/*
 * Keeps app-wide storage settings: a private preferences file plus base cache and files
 * directories, chosen once when the singleton is built. getInstance must run before any static
 * helper, because only the constructor fills the static preferences and directory fields.
 * Directory getters create their folder on demand and return the path with a trailing slash. The
 * driver ID is stored under a single preference key.
 */
package com.norvevo.tms.driver.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * 应用存储服务类
 *
 */
public class AppStorage {

    public static boolean enabled = true;
    private static AppStorage instance;
    private static SharedPreferences preferences;
    private static String externalCacheDir;
    private static String filesDirPath;
    private Context context;

    /**
     * Uses double-checked locking; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static AppStorage getInstance(final Context context) {
        if (AppStorage.instance == null) {
            synchronized (AppStorage.class) {
                if (AppStorage.instance == null) {
                    AppStorage.instance = new AppStorage(context);
                }
            }
        }
        return AppStorage.instance;
    }

    private AppStorage(Context context) {
        AppStorage.preferences = context.getSharedPreferences("pref-app", Context.MODE_PRIVATE);
        this.context = context;

        // 外部存储可用时使用外部目录，否则使用内部目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalCacheDir = context.getExternalCacheDir().getAbsolutePath();
            filesDirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        } else {
            externalCacheDir = this.context.getCacheDir().toString();
            filesDirPath = this.context.getFilesDir().toString();
        }
    }

    /**
     * Creates the folder and any missing parents, then returns the same string it was given so
     * getters can nest paths.
     */
    private static final String ensureDirectory(final String dir) {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return dir;
    }

    public static final String getApkDir() {
        return ensureDirectory(externalCacheDir + "/apk/");
    }

    public static final String getImageDir() {
        return ensureDirectory(filesDirPath + "/image/");
    }

    /**
     * Nests under the image folder, giving filesDirPath + /image/static/; both levels get created
     * by the two ensureDirectory calls.
     */
    public static final String getStaticDir() {
        return ensureDirectory(getImageDir() + "static/");
    }

    /**
     * A null or empty name gives 0; File.length also gives 0 for a file that does not exist.
     */
    public static long getFileLength(final String filename) {
        if (filename == null || "".equals(filename))
            return 0;

        File file = new File(filename);
        return file.length();
    }

    public static String getSavedDriverId(Context context) {
        if (context == null) return null;
        return preferences.getString("driver", "");
    }

    public static synchronized void saveDriverId(String driverId) {
        preferences.edit().putString("driver", driverId).apply();
    }

    public static void clearDriverId(Context context) {
        preferences.edit().remove("driver").apply();
    }
}
