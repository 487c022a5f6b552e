// Stand-in for Matisse (not served): the selection chain. forResult(requestCode) starts
// ACTION_GET_CONTENT for images; with capture on, a chooser offers ACTION_IMAGE_CAPTURE into a new file under the
// cache's "capture" folder, shared through the CaptureStrategy's FileProvider. The system picker returns one image
// and draws itself, so countable, max selectable, orientation, thumbnail scale, theme and engine change nothing.
package com.zhihu.matisse;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final String[] mimeTypes;
    private boolean capture;
    private CaptureStrategy captureStrategy;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            this.mimeTypes[i++] = type.mimeType;
        }
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        Matisse.captureFile = null;
        Matisse.captureUri = null;
        if (capture) {
            // The capture file always goes under the cache's capture folder; Matisse's own capture
            // writes into a Pictures directory.
            File cache = matisse.activity.getExternalCacheDir() != null
                    ? matisse.activity.getExternalCacheDir() : matisse.activity.getCacheDir();
            File dir = new File(cache, "capture");
            dir.mkdirs();
            Matisse.captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Matisse.captureUri = FileProvider.getUriForFile(matisse.activity, captureStrategy.authority, Matisse.captureFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Matisse.captureUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent = Intent.createChooser(intent, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
        }
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
