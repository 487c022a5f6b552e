// Stand-in for Matisse (not served): picks through the system's image picker (with a camera capture offered beside it,
// see SelectionCreator) and reads the picked image's Uri and file path back from the result Intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class Matisse {
    final Activity activity;
    // 最近一次拍照的文件和它的 FileProvider Uri：相机返回的 Intent 不带数据时用它
    static File captureFile;
    static Uri captureUri;
    private static Context context;

    private Matisse(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * This gives at most one Uri, taken from the Intent's data or else the last capture Uri;
     * Matisse returns the list of every selected item from its own result extra.
     */
    public static List<Uri> obtainResult(Intent data) {
        Uri uri = pickedUri(data);
        return uri == null ? new ArrayList<>() : Collections.singletonList(uri);
    }

    public static List<String> obtainPathResult(Intent data) {
        Uri uri = pickedUri(data);
        if (uri == null) {
            return new ArrayList<>();
        }
        String path = null;
        if (uri.equals(captureUri)) {
            path = captureFile.getPath();
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
        }
        return Collections.singletonList(path);
    }

    private static Uri pickedUri(Intent data) {
        Uri uri = data != null ? data.getData() : null;
        return uri != null ? uri : captureUri;
    }
}
