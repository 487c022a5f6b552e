/*
 * Finishes a web page's file-input request once the image picker returns. The chrome client stores
 * the page's callback here, and the host activity forwards its result. onActivityResult passes
 * only request code 1001 on to handleSelectedImage, which takes the first picked image, shrinks
 * large files on disk, and answers the callback with its Uri or with null.
 */
package com.norvevo.tms.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.smtt.sdk.ValueCallback;
import com.zhihu.matisse.Matisse;

import com.norvevo.tms.base.utils.BitmapUtils;
import com.norvevo.tms.driver.common.AppStorage;

import java.util.List;

public class FileUploadHelper {
    /**
     * Pending callback of the page's file input; it is set by setFileCallback and cleared by each
     * path that answers it.
     */
    private ValueCallback<Uri[]> fileCallback;
    private final String uploadDirName = "upload_img";
    private Activity activity;
    //webview图片上传的最大尺寸
    private final int maxImageSize = 800;

    public FileUploadHelper(Activity activity) {this.activity = activity;}

    public void setFileCallback(ValueCallback<Uri[]> fileCallback, String imagePath) {
        this.fileCallback = fileCallback;
    }

    @TargetApi(1)
    private void handleSelectedImage(int requestCode, int resultCode, Intent data) throws Exception {
        if (requestCode != 1001 || fileCallback == null) {
            return;
        }
        // results stays null when the picker returns any code other than RESULT_OK, and the
        // callback then receives null.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> uriList = Matisse.obtainResult(data);
            List<String> pathList = Matisse.obtainPathResult(data);
            //TODO 这里直接限制图片大于900k则压缩(单位是byte)
            long imageSize = AppStorage.getFileLength(pathList.get(0));
            // 900 * 1024 = 921600 bytes: a 1048576-byte photo is compressed with 800 as both
            // limits, while a 500 KB one is sent as it is.
            if (imageSize > 900 * 1024) {
                BitmapUtils.compressImageFile(pathList.get(0), maxImageSize, maxImageSize);
            }
            // Only the first Uri is returned, matching the picker's maxSelectable(1); an empty
            // list throws here and lands in the caller's catch.
            results = new Uri[] {uriList.get(0)};
        }
        if (results != null) {
            fileCallback.onReceiveValue(results);
            // Because the field is cleared, a second result for the same request finds it null and
            // returns early.
            fileCallback = null;
        } else {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1001) {
            return;
        }

        if (fileCallback == null) {
            return;
        }

        try {
            handleSelectedImage(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "选择文件异常，请确认使用相册和拍照权限", Toast.LENGTH_LONG).show();
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }
}
