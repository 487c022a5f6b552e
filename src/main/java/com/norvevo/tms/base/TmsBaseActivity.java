/*
 * Base activity for the app's screens. It binds views with ButterKnife after setContentView, stays
 * registered on the EventBus from onCreate to onDestroy, and keeps a connectivity receiver
 * registered from onStart to onStop. Each resume reports analytics, warns when the network is down
 * and may show the user-agreement dialog, depending on a stored flag. Permission results go to
 * EasyPermissions, which calls back here; a permanently denied permission leads to the settings
 * dialog. NetStatus events set the offline flag and call the overridable onOnline or onOffline
 * hooks.
 */
package com.norvevo.tms.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.norvevo.tms.base.utils.AppUtils;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.driver.login.RequestCallbacks;
import com.norvevo.tms.driver.ui.CustomAlertDialog;
import com.norvevo.tms.driver.ui.WebActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有界面的基类，封装了基础操作，如权限申请等
 */

public abstract class TmsBaseActivity<P extends RequestCallbacks>
        extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks {

    private NetworkChangeReceiver networkReceiver;
    protected TmsWebChromeClient presenter;
    /**
     * Written by networkChange on the main thread; volatile so that reads from other threads see
     * the latest value.
     */
    protected volatile boolean offline = false;
    /**
     * Time in ms of the last click accepted by isFastClick; starting at 0 lets the first click
     * through.
     */
    protected long lastClickTime = 0;

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // initView runs after EventBus registration, so events posted while a subclass sets up its
        // views still reach this activity.
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every subclass that inflates through setContentView(int) gets its ButterKnife bindings
        // right after inflation; the other setContentView overloads are not bound here.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 统计页面

        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络已断开，请连接网络", Toast.LENGTH_SHORT).show();
        }

        checkPrivacyAgreement();

    }

    String privacyFlag;
    CustomAlertDialog privacyDialog;

    /**
     * As coded, a stored "true" or an empty value means the dialog is shown; any other value is
     * rewritten as "false". Agreeing stores "false". Declining stores "true" and ends the process,
     * so the dialog appears again on the next launch. The dialog is built at most once per
     * activity instance, so later resumes of the same activity do not show it again.
     */
    private void checkPrivacyAgreement() {
        privacyFlag = PrefsUtils.getAgreed(getApplicationContext());
        if (privacyFlag.isEmpty()) privacyFlag = "true";

        if (privacyFlag.equals("true")) {
            if (privacyDialog == null) {
                // Both links open WebActivity with only a "title" extra, so WebActivity itself
                // decides which page to load.
                privacyDialog = new CustomAlertDialog(this, new CustomAlertDialog.LinkListener() {
                    @Override
                    public void onUserAgreementClicked() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "示例科技用户协议");
                        intent.putExtras(bundle);
                        intent.setClass(getApplicationContext(), WebActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onPrivacyPolicyClicked() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "示例科技隐私政策");
                        intent.putExtras(bundle);
                        intent.setClass(getApplicationContext(), WebActivity.class);
                        startActivity(intent);
                    }
                }).build()
                        .setTitle("用户协议和隐私政策").setMessage("确认退出当前账号吗？").setCancelable(false)
                        .setNegativeButton("暂不使用", view -> exitAppOnDecline(view))
                        .setPositiveButton("同意", view -> onAgreeClicked(view));
                //对话框显示
                privacyDialog.show();
            }
        }else {
            PrefsUtils.saveAgreed(getApplicationContext(), "false");
        }
    }

    /**
     * The flag is stored before the process ends, so the dialog is still pending on the next
     * start; System.exit runs only if killProcess returns.
     */
    private void exitAppOnDecline(View v) {
        PrefsUtils.saveAgreed(getApplicationContext(), "true");
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private void onAgreeClicked(View v) {

        PrefsUtils.saveAgreed(getApplicationContext(), "false");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); // 统计时长
    }

    public void showMessage(String msg) {
        AppUtils.showToast(this, msg);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty permission arrays, which the platform delivers when a request is interrupted, are
        // not forwarded to EasyPermissions.
        if (permissions != null && permissions.length > 0) {
            // Forward results to EasyPermissions
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        handleDeniedPermissions(perms);
    }

    /**
     * 处理权限被拒绝后的相应操作
     */
    protected void handleDeniedPermissions(List<String> perms) {
        // Only permissions denied with "don't ask again" lead to the settings dialog; a plain
        // denial does nothing here, so subclasses override this method to react to it.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionSettingsDialog();
        }
    }


    /**
     * 显示权限设置对话框
     */
    private void showPermissionSettingsDialog() {
        new AppSettingsDialog
                .Builder(this)
                .setTitle("提示")
                .setRationale("取消权限后将无法正常使用应用，是否去设置？")
                .build()
                .show();
    }


    public boolean shouldCheckNetwork() {
        return true;
    }

    protected void onOffline() {

    }

    protected void onOnline() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChange(NetStatus status) {
        // Mobile, wifi and online call onOnline before clearing the flag, so the hook still sees
        // the previous value; unknown-network and offline set the flag first, so onOffline already
        // sees true.
        switch (status) {
            case TYPE_MOBILE:
            case TYPE_WIFI:
            case ONLINE:
                onOnline();
                offline = false;
                break;
            case TYPE_UN_NETWORK:
            case OFFLINE:
                offline = true;
                onOffline();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is created on every start and unregistered in onStop, which keeps
        // registration paired with the activity being visible.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reference is kept after unregistering; onStart replaces it before the next
        // registration.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    protected boolean isFastClick() {
        // Rejected clicks leave the timestamp unchanged, so the window counts from the last
        // accepted click: clicks at 10000, 11500 and 12100 ms are accepted, rejected and accepted
        // (12100 is 2100 ms after 10000).
        if ((System.currentTimeMillis() - lastClickTime) < 2000) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
