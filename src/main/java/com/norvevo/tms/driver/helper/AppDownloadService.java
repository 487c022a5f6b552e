/*
 * Downloads an APK through the system DownloadManager and opens the installer when that download
 * finishes. onStartCommand reads the URL, registers a DownloadReceiver and calls startDownload,
 * which saves the enqueue id in downloadId. When the completion broadcast carries that id, the
 * receiver calls installApk and stops the service. startDownload and installApk build the same
 * file path from AppStorage.getApkDir() and apkFileName, so both must see the same directory.
 */
package com.norvevo.tms.driver.helper;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.norvevo.tms.driver.common.AppStorage;

import java.io.File;

public class AppDownloadService extends Service {
    private DownloadReceiver downloadReceiver;
    private DownloadManager downloadManager;
    /**
     * Fixed file name under the APK directory. Each download writes to the same path.
     */
    private String apkFileName = "shipper.apk";
    /**
     * Id of the latest enqueued download. The receiver ignores completion broadcasts for any other
     * id. A later start overwrites it, so only the newest download leads to an install.
     */
    private long downloadId;

    private void registerDownloadReceiver() {
        // Drops any receiver from an earlier start before registering a new one, so repeated
        // starts do not stack receivers.
        unregisterDownloadReceiver();
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent can be null, for example when the system restarts the service. In that case
        // nothing is registered or downloaded.
        if (intent != null) {
            // The URL is read from the "download" extra and passed to Uri.parse in startDownload.
            String downloadUrl = intent.getStringExtra("download");

            // 获取DownloadManager系统服务
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            // 注册下载完成广播接收器
            registerDownloadReceiver();

            // 开始下载
            startDownload(downloadUrl);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册下载完成广播接收器
        unregisterDownloadReceiver();
        stopSelf();
    }


    /**
     * downloadManager must already be set, as onStartCommand does, because enqueue uses it. The
     * path is joined by plain string concatenation, so the directory string needs a trailing
     * separator. For example, "/x/apk/" gives "/x/apk/shipper.apk".
     */
    public void startDownload(String downloadUrl) {
        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        // 设置下载文件的MIME类型
        request.setMimeType("application/vnd.android.package-archive");

        // 设置下载文件保存路径
        // 获取存储公共应用安装包文件夹
        String storageDir = AppStorage.getApkDir();

        // 构建文件对象
        File file = new File(storageDir + apkFileName);

        // 将File对象转换为Uri
        Uri fileUri = Uri.fromFile(file);

        // 设置下载文件保存路径
        request.setDestinationUri(fileUri);

        // 开始下载
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Rebuilds the saved file's path and passes it to the installer as a content URI from the
     * provider authority "com.norvevo.tms.driver.fileProvider". That authority has to match a
     * provider declared for the app.
     */
    public void installApk(Uri downloadedUri) {

        // 获取存储公共应用安装包文件夹
        String storageDir = AppStorage.getApkDir();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 7.0 起 file:// 地址不能交给其他应用，安装器经 FileProvider 读取
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.norvevo.tms.driver.fileProvider",
                new File(storageDir + apkFileName)), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Service context. The read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 下载完成广播接收器
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. The id extra defaults to -1 when it is absent.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // 获取下载任务的ID
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // 检查是否是当前下载任务的ID
                if (downloadId == AppDownloadService.this.downloadId) {

                    // 处理下载完成的逻辑
                    installApk(downloadManager.getUriForDownloadedFile(downloadId));

                    // The service stops itself once the matching download has been handed to the
                    // installer.
                    stopSelf();
                }
            }
        }
    }
}
