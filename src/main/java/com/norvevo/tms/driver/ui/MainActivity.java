/*
 * Hosts the driver app's pages in a WebView and acts as the native side of the page bridge. Events
 * arrive on the main thread through EventBus, each with an integer code, and jsNativeCallBack
 * routes it to loading and error UI, WeChat login, share and pay, QR scanning, location, map
 * navigation or shipping check-in calls. Results go back to the page as evaluated nativeJs.*
 * script calls, with strings escaped before they are placed inside quotes. onCreate has to run
 * initServices before showLoading and initWebView, because both use webView and wxService.
 * Location fixes travel from startLocating through LocationHelper into onLocationReceived, which
 * throttles server reports and sends a formatted string to the page.
 */
package com.norvevo.tms.driver.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.callback.LocationResultCallback;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.norvevo.tms.base.DeviceIdListener;
import com.norvevo.tms.base.EventMessage;
import com.norvevo.tms.base.TmsBaseActivity;
import com.norvevo.tms.base.TmsWebChromeClient;
import com.norvevo.tms.base.WebViewManager;
import com.norvevo.tms.base.WebJsBridge;
import com.norvevo.tms.base.utils.AppUtils;
import com.norvevo.tms.base.utils.PrefsUtils;
import com.norvevo.tms.base.wx.ShareInfo;
import com.norvevo.tms.base.wx.WxEvent;
import com.norvevo.tms.base.wx.WxService;
import com.norvevo.tms.bean.MapBean;
import com.norvevo.tms.bean.PairBean;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.callback.CompletionCallback;
import com.norvevo.tms.driver.callback.LocationListener;
import com.norvevo.tms.driver.common.AppStorage;
import com.norvevo.tms.driver.common.GpsDialog;
import com.norvevo.tms.driver.common.StatLogger;
import com.norvevo.tms.driver.common.Stopwatch;
import com.norvevo.tms.driver.common.ToastUtils;
import com.norvevo.tms.driver.helper.LocationHelper;
import com.norvevo.tms.repos.RepoConfig;
import com.norvevo.tms.repos.RepoService;
import com.norvevo.tms.repos.ResponseBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// MainActivity：主容器，持有 WebView、首启布局、地图选择与 URL 输入
public class MainActivity extends TmsBaseActivity implements LocationListener {
  // 根容器，承载 WebView
  @BindView(R.id.frm_lyt) FrameLayout mRoot;
  // 首启布局
  @BindView(R.id.lyt) RelativeLayout mRelativeLayout;
  // WebView 加载动画
  @BindView(R.id.iv_loading) ImageView mLoadingView;
  @BindView(R.id.tv_logs) TextView textView;
  // 网络错误提示文案
  @BindView(R.id.tv_hint) TextView tvMsg;
  // 地图选择面板开关
  @BindView(R.id.tv_map) TextView tvMap;
  // WebView 入口地址输入
  @BindView(R.id.tv_url) EditText mEditText;
  // 网络错误提示容器
  RelativeLayout errorLayout;
  // WebView 封装
  WebViewManager webView;
  // 地图选择对话框（复用）
  ActionSheetDialog mapDialog;
  // 定位信息串
  String locationInfo;
  /**
   * Holds String.valueOf of the data from the latest event with code 11; each such event
   * overwrites it.
   */
  String extraData;
  /**
   * Latest fix handed to onLocationReceived, whether or not that fix succeeded.
   */
  BDLocation location;

  /**
   * Created once in initServices; startLocating registers this activity as its callback, and
   * onLocationReceived unregisters it after one fix.
   */
  private  LocationHelper locationHelper;

  /**
   * Left empty; all view setup happens in onCreate after setContentView.
   */
  @Override
  protected void initView() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 被带到前台的重复实例直接结束
    if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
      return;
    }
    StatLogger.log("Z-Activity", this);

    setContentView(R.layout.activity_main);

    // isLaunched is read before saveLaunchFlag runs at the end of onCreate.
    if(!PrefsUtils.isLaunched(this)) {
    	//首次显示
      mRelativeLayout.setVisibility(View.VISIBLE);
    } else { //以后直接加载页面
      mRelativeLayout.setVisibility(View.GONE);
    }
    // Must come before showLoading and initWebView, which both dereference webView; wxService is
    // also needed by the WxChecker.
    initServices();
    showLoading();
    bindClickListeners();
    // Only fills the entry field; nothing loads until onStartClicked reads whatever text the field
    // holds.
    mEditText.setText("http://192.168.0.182:8900");
    initWebView();

    // From the next launch on, isLaunched is true and the first-launch layout starts hidden.
    PrefsUtils.saveLaunchFlag(this, true);
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    // Sheet items capture the coordinates of the call that built the dialog; a paused screen drops
    // it, and the next showMapChooser builds a new one.
    mapDialog = null;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // An instance that finished in onCreate never reached initServices.
    if (webView == null) {
      return;
    }
    // webView is set in the same initServices call as wxService, so the null check above also
    // covers this call.
    wxService.unregister();
    Log.e("MainActivity","onDestroy");
    // Detaches the web view from this activity's root container so it is not left inside a
    // destroyed layout.
    webView.removeFromParent(mRoot);
  }

  // 绑定错误提示、开始按钮与地图开关的点击事件
  private void bindClickListeners() {
    // Looked up by id rather than bound, and used by showErrorHint and onOnline to track whether
    // the hint is showing.
    errorLayout = findViewById(R.id.lyt_error);
    errorLayout.setOnClickListener(v -> {
      onErrorClicked(v);
    });
    findViewById(R.id.btn_start).setOnClickListener(v -> {
      onStartClicked(v);
    });
    tvMap.setOnClickListener(v -> {
      onMapToggleClicked(v);
    });
  }

  // 错误提示点击时重新加载页面
  private void onErrorClicked(View v) {
    // With no network, the hint stays up and only a message is shown; the user can tap again
    // later.
    if(!AppUtils.isNetworkConnected(this)) {
	    //是否有网络连接
	    showMessage("网络已断开，请连接网络");
    } else {
			showLoading();
      // Event 110 clears refreshOnRetry, and after that a tap only shows the loading animation
      // without reloading.
      if(refreshOnRetry) {
	      webView.reload();
      }
    }
  }

  /**
   * 开始按钮：隐藏首启布局并加载输入的网址
   *
   * @param view
   */
  private void onStartClicked(View view) {
    // The URL is passed to loadUrl exactly as typed.
    String url = mEditText.getText().toString();
    mRelativeLayout.setVisibility(View.GONE);
	webView.loadUrl(url);
  }

  /**
   * 切换地图选择面板的显示
   *
   * @param view
   */
  private void onMapToggleClicked(View view) {
    // Only reached through tvMap; mapDialog is created in showMapChooser and set to null in
    // onPause, and until then there is nothing to toggle.
    if (mapDialog == null) {
      return;
    }
    // Toggles the same dialog instance, so its items still carry the coordinates from the call
    // that built it.
    if(!mapDialog.isShowing()) {//显示
	    mapDialog.show();
    } else {     //隐藏
			mapDialog.dismiss();
    }
  }

  // 初始化 WebView、微信服务、定位助手并检查设备 id
  private void initServices() {
    webView = WebViewManager.getInstance(this);
    wxService = WxService.getInstance(this);
    locationHelper = LocationHelper.newInstance(this);
    // A device id is requested only once; after onDeviceIdResult has saved one, later launches
    // skip this call.
    if(!PrefsUtils.hasDeviceId(this)) { //第一次加载时，设置暂存一个设备
    	requestDeviceId();
    }
  }

  protected void requestDeviceId() {
	    // The listener reports back through onDeviceIdResult with a support flag and an id.
	    DeviceIdListener deviceIdListener = new DeviceIdListener(this::onDeviceIdResult);
	    deviceIdListener.startInit(this);
	}

  private void onDeviceIdResult(boolean supported, String deviceId) {
	// The id from the listener is used only when supported is true; otherwise AppUtils supplies the
	// id.
	String storedDeviceId = supported ? deviceId : AppUtils.getDeviceId(this);
	PrefsUtils.saveDeviceId(this, storedDeviceId);
  }

  // 根据已安装应用弹出地图选择面板
  private void showMapChooser(double latitude, double longitude, String address) {
    // The toast appears only when none of the three map apps is installed; if any one is present,
    // the sheet is built below.
    if (!AppUtils.isAppInstalled(this, "com.baidu.BaiduMap")
        && !AppUtils.isAppInstalled(this, "com.tencent.map")
        && !AppUtils.isAppInstalled(this, "com.autonavi.minimap")) {
      AppUtils.showToast(this, "无可用地图");
    } else {
      // Built anew for each request, so the items carry this request's coordinates; only
      // installed apps get an item.
      if (mapDialog != null) {
        mapDialog.dismiss();
      }
      // Cancelable both by the back key and by a touch outside the sheet.
      mapDialog = new ActionSheetDialog(this).builder()
          .setCancelable(true).setCanceledOnTouchOutside(true);
      // 百度地图
      if (AppUtils.isAppInstalled(this, "com.baidu.BaiduMap")) {
        mapDialog.addSheetItem("百度地图",
            ActionSheetDialog.SheetItemColor.Blue, i -> openBaiduMap(latitude, longitude, address, i));
      }
      // 腾讯地图
      if (AppUtils.isAppInstalled(this, "com.tencent.map")) {
        mapDialog.addSheetItem("腾讯地图",
            ActionSheetDialog.SheetItemColor.Blue, i -> openTencentMap(latitude, longitude, address, i));
      }
      // 高德地图
      if (AppUtils.isAppInstalled(this, "com.autonavi.minimap")) {
        mapDialog.addSheetItem("高德地图",
            ActionSheetDialog.SheetItemColor.Blue, i -> openAmapMap(latitude, longitude, address, i));
      }
      // Items must all be added before build; show follows at once.
      mapDialog.build();
      mapDialog.show();
    }
  }

  /**
   * 打开百度地图
   */
  private void openBaiduMap(double latitude, double longitude, String address, int num) {
    // num is the tapped item's index and is not used; navigation is delegated to AppUtils with the
    // destination and its address.
    AppUtils.navigateWithBaidu(this, latitude, longitude, address);
  }

  /**
   * 启动腾讯地图
   */
  private void openTencentMap(double latitude, double longitude, String address, int num) {
	  AppUtils.navigateWithTencent(this, latitude, longitude, address);
  }

  /**
   * 启动高德地图
   */
  private void openAmapMap(double latitude, double longitude, String address, int num) {
	  AppUtils.navigateWithAmap(this, latitude, longitude, address);
  }

  // 创建 TmsWebChromeClient 并挂载 WebView
  private void initWebView() {
    // Full-size params make the web view fill mRoot.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    // Kept in a field so onActivityResult can forward request codes it does not handle itself.
    presenter = new TmsWebChromeClient(this);
    webView.addToParent(mRoot, params).setChromeClient(presenter);
    // Lets the JS bridge ask native code whether WeChat is installed and whether it supports the
    // pay API.
    webView.setWxChecker(new WebJsBridge.WxChecker() {
		@Override
		public boolean isWxInstalled() {
			return wxService.isWeChatInstalled();
		}
		@Override
		public boolean isWxVersionOk() {
			return wxService.isPayApiSupported();
		}
	});
    // Analytics sign-in happens only when a driver id has already been saved.
    String driverId = AppStorage.getSavedDriverId(this);
    if (!TextUtils.isEmpty(driverId)) {
      MobclickAgent.onProfileSignIn(driverId);
    }
  }

  @Override
  protected void onOffline() {
	// The offline hint appears only when the page failed to load.
	if(webView.isLoadFailed()) {    //假如页面加载失败
		showErrorHint(R.string.msg_net_error);
	}
  }

  // 显示网络异常或稳定性提示
  private void showErrorHint(int hintRes) {
    // An already visible hint keeps its first text; for example, a 103 event arriving after 100
    // does not replace the offline message.
    if(errorLayout.getVisibility() == View.VISIBLE) {
      return;
    }
    // The loading animation is hidden so it does not cover the hint.
    mLoadingView.setVisibility(View.GONE);
    tvMsg.setText(hintRes);
    errorLayout.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onOnline() {
	  // Only acts while the hint is showing. performClick runs onErrorClicked, which reloads once
	  // the network is back, and then the hint is hidden.
	  if (errorLayout.getVisibility() == View.VISIBLE) {
		  errorLayout.performClick();
		  errorLayout.setVisibility(View.GONE);
	  }
  }

  // 回调百度定位，上报坐标、构造定位串并推送给 H5
  @Override
  public void onLocationReceived(BDLocation location, boolean success) {
    // Stored before the success check, so a failed fix still replaces the previous location and is
    // still reported and sent to the page.
    this.location = location;
    if (!success) {
      //提示打开GPS
      showGpsSettingsDialog();
    }

    // Unregistering and stopping here means each startLocating call yields a single fix.
    locationHelper.clearLocationCallback();
    locationHelper.stopLocation();

    //上报坐标
    reportLocation(this.location.getLatitude(),this.location.getLongitude(),
            this.location.getAddrStr(), this.location.getDirection(), this.location.getSpeed());

    // Example: longitude 1.5, latitude 2.5, province X, city Y and success give
    // "lng:1.5,lat:2.5,省:X,市:Y,boolean:true".
    locationInfo = "lng:" + this.location.getLongitude() + ",lat:" + this.location.getLatitude() +
            ",省" + ":" + this.location.getProvince() + ",市:" + this.location.getCity() + ","
            + "boolean:" + success;
    webView.evaluateScript("javascript:nativeJs.androidGetGeolocationCallBack('" + escapeJsString(locationInfo) + "')");
  }

  // 转义后再拼入 JS 字符串字面量
  private static String escapeJsString(String value) {
    // A null value becomes an empty literal instead of the text "null".
    if (value == null) {
      return "";
    }
    // Backslashes are escaped first, so the backslashes added by later replacements are not
    // doubled again; for example, a'b becomes a\'b. U+2028 and U+2029 are escaped because they end
    // a JavaScript string literal in older engines.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r")
            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
  }

  /**
   * js回调 java方法
   *
   * @param event
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void jsNativeCallBack(EventMessage event) {
    // Codes that have no case, and code 10, fall through and do nothing.
    int code = event.getCode();
    switch (code) {
      case 100:
        onOffline();
        break;
      case 101:
        onOnline();
        break;
      case 102:
        showLoading();
        break;
      case 103:
        showErrorHint(R.string.msg_net_astable);
        break;
      case 104:
        onOnline();
        break;
      case 105:
        hideLoading();
        break;
      case 8:
        // Guarded because wxService stays null until initServices has run.
        if (wxService != null)
          wxService.login();
        break;
      case 1:
        // Each data-carrying case casts getData to the type it expects; here it is the image URL
        // passed to the viewer.
        String image = (String) event.getData();
        Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
        intent.putExtra("url", image);
        startActivity(intent);
        break;
      case 2:
        String share = (String) event.getData();
        if (wxService != null)
          wxService.share(share);
        break;
      case 7:
        String body = (String) event.getData();
        if (wxService != null)
          wxService.pay(body);
        break;
      case 4:
        // reportLocation checks this flag first; it is volatile because it is written here and
        // read on every fix.
        reportEnabled = true;
        //启动离线上报逻辑
        break;
      case 5:
        reportEnabled = false;
        //停止离线上报
        break;
      case 11:
        extraData = String.valueOf(event.getData());
        break;
      case 3: //快捷支付
        String payData = (String) event.getData();
        // Request code 100 is paired with result code 101 in onActivityResult, which tells the
        // page to show records.
        Intent payIntent = new Intent(this, YjQuickPayActivity.class);
        payIntent.putExtra("payData", payData);
        startActivityForResult(payIntent, 100);
          break;
      case 9:
        Log.e("MainActivity","isOpenGps ");
        startLocating();
        break;
      case 6:
        // The scanner starts only after camera permission is granted; its result returns under
        // request code 11002.
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .request(new OnPermission() {

          @Override
          public void hasPermission(List<String> list, boolean all) {
            Intent intent_scan = new Intent(MainActivity.this, CaptureActivity.class);
            startActivityForResult(intent_scan, 11002);
          }

          @Override
          public void noPermission(List<String> list, boolean never) {
            // If the user denies once without choosing never, nothing happens and the page gets no
            // reply.
            if (never) {
              ToastUtils.showLongToast("被永久拒绝授权，请手动授予照相机权限");
              XXPermissions.gotoPermissionSettings(MainActivity.this, false);
            }
          }
        });

        break;
      case 107:
        Uri uri = Uri.parse((String) event.getData());
        AppUtils.openUri(this, uri);
        break;
      case 10:
        break;
	  case 108:
		  // The event data is JSON text parsed into MapBean, whose coordinates and name feed
		  // showMapChooser.
		  MapBean mapBean = JSON.parseObject(String.valueOf(event.getData()), MapBean.class);
          Log.d("点击跳转=", "lat:" + mapBean.getLat() + "lng:" + mapBean.getLng() + "地址：" + mapBean.getName());
          showMapChooser(mapBean.getLat(), mapBean.getLng(), mapBean.getName());
		  break;
      case 110:
          // One-way switch: nothing shown here sets refreshOnRetry back to true.
          refreshOnRetry = false;
        break;
      case 109:
          // Codes 109 and 112 both only bring up the GPS settings dialog.
          showGpsSettingsDialog();
          Log.e("MainActivity","openGPS ");
        break;
      case 112:
          showGpsSettingsDialog();
          Log.e("MainActivity","openGPS ");
          break;
      case 111:
          String loginData = (String) event.getData();
          // The string is saved and echoed to the page. Only the exact value "true" then ends the
          // process, so the echo is sent before the process exits.
          PrefsUtils.saveAgreed(getApplicationContext(),loginData);
          webView.evaluateScript("javascript:nativeJs.androidIsFirstLoginCallBack('" + escapeJsString(loginData) + "')");

          if(loginData.equals("true")) {//退出后,要关闭程序
              /**
               * 杀掉进程
               */
              android.os.Process.killProcess(android.os.Process.myPid());
              System.exit(0);
          }
          break;
      case 113:   //初始化定位
          PairBean pairBean = (PairBean)event.getData();
          // The pair's two values are passed as the location SDK's init credentials together with
          // fixed extra arguments; the result is shown only as a toast.
          LocationOpenApi.init(this, pairBean.firstValue(), pairBean.getSecondValue(), "1001", "release", new LocationResultCallback() {
              @Override
              public void onSuccess() {
                  ToastUtils.showShortToast("初始化成功");

              }

              @Override
              public void onFailure(String code, String msg) {
                  ToastUtils.showShortToast("初始化失败");

              }
          });
          break;
      case 114: {
          ShippingNoteInfo shippingNote = (ShippingNoteInfo) event.getData();
          // The SDK takes an array, so the single note is wrapped into a one-element array.
          final List<ShippingNoteInfo> list = new ArrayList<>();
          list.add(shippingNote);
          ShippingNoteInfo[] shippingNotes = list.toArray(new ShippingNoteInfo[list.size()]);
          // A non-empty unload time takes the branch whose toasts report unloading check-in; otherwise the
          // toasts report loading check-in.
          if (shippingNote.getUnloadTime() != null && !shippingNote.getUnloadTime().isEmpty()) {
             // Unload time present stops tracking for the note; otherwise start begins it.
             LocationOpenApi.stop(this, shippingNotes, new LocationResultCallback() {
                  @Override
                  public void onSuccess() {
                      ToastUtils.showShortToast("卸货打卡成功");
                  }

                  @Override
                  public void onFailure(String code, String msg) {
                      ToastUtils.showShortToast("卸货打卡失败");
                  }
              });
          } else {
              LocationOpenApi.start(this, shippingNotes, new LocationResultCallback() {
                  @Override
                  public void onSuccess() {
                      ToastUtils.showShortToast("装货打卡成功");
                  }

                  @Override
                  public void onFailure(String code, String msg) {
                      ToastUtils.showShortToast("装货打卡失败");
                  }
              });
          }
      }
          break;
      default:
        break;
    }
  }

  /**
   * 开始定位
   */
  private void startLocating() {
    // Requests the whole location permission group before any fix is attempted.
    XXPermissions.with(this)
            .permission(Permission.Group.LOCATION)
            .request(new OnPermission(){

              @Override
              public void hasPermission(List<String> list, boolean all) {
                // Besides the fix callback, a diagnostic callback brings up the GPS settings
                // dialog when the helper reports a problem.
                locationHelper.setLocationCallback(MainActivity.this);
                locationHelper.setDiagnosticCallback(new CompletionCallback() {
                  @Override
                  public void onComplete() {
                    showGpsSettingsDialog();
                  }
                });
                locationHelper.startLocation();
              }

              @Override
              public void noPermission(List<String> list, boolean never) {
                //定位失败提示
                locationInfo = "lng:0.00,lat:0.00,省:null,市:null,boolean:false";
                webView.evaluateScript("javascript:nativeJs.androidGetGeolocationCallBack('" + locationInfo + "')");

                if (never) {
                  //如果是被永久拒绝就跳转到应用权限系统设置界面
                  ToastUtils.showLongToast("被永久拒绝授权，请手动授予定位权限");
                  XXPermissions.gotoPermissionSettings(MainActivity.this, false);
                }
              }
            });
  }

  // 展示打开 GPS 的 Dialog，确认后跳转系统设置
  private void showGpsSettingsDialog() {
    // Created lazily and reused. Confirming opens location settings under request code 1315, and
    // onActivityResult then calls startLocating again.
    if (gpsDialog == null) {
      gpsDialog = new GpsDialog(this, R.style.MyDialog, new GpsDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
          Intent gpsIntent = new Intent();
          gpsIntent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivityForResult(gpsIntent, 1315);
        }
      });
      gpsDialog.show();
    } else if (!gpsDialog.isShowing()){
      gpsDialog.show();
    } else {
      // Dismissing and showing again brings an already visible dialog back to the front.
      gpsDialog.dismiss();
      gpsDialog.show();
    }
  }

  /**
   * 微信回调
   *
   * @param event
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void wxCallBack(WxEvent event) {
    // Each branch replies to the page through a nativeJs call, except share results, which are
    // dropped.
    if (event == null)
      return;

    WxEvent.WxServiceType serviceType = event.getServiceType();
    int code = event.getErrCode();
    // Code 0 calls payCompleted, -1 or -2 call payFailure, and any other code sends nothing.
    if (serviceType == WxEvent.WxServiceType.PAY) {
      if (code == 0) {
        //回调刷新列表
          webView.evaluateScript("javascript:nativeJs.payCompleted()");
        } else if (code == -1 || code == -2) {
            //支付失败
            webView.evaluateScript("javascript:nativeJs.payFailure()");
        }
    } else if (serviceType == WxEvent.WxServiceType.SHARE) {
      // 分享结果不回传 H5
    } else if (serviceType == WxEvent.WxServiceType.LOGIN) {
      //登录后回调
        ShareInfo wxLoginResp = (ShareInfo) event.getData();
        Gson gson = new Gson();
        Map map = new HashMap();
        // Example: success with scene 0 and url "abc" produces {"status":0,"code":"abc"}. A
        // non-zero scene is passed on as the status with an empty code.
        if (code == 0) {
            if (wxLoginResp.getScene() == 0) {
                map.put("status", 0);
                map.put("code", wxLoginResp.getUrl()); //code
            } else {
                map.put("status", wxLoginResp.getScene());
                map.put("code", "");
            }
        } else {
            //错误
            map.put("status", 1);
            map.put("code", "");
        }
        String json = gson.toJson(map);
        // The JSON is inserted unquoted, so the page receives an object literal rather than a
        // string.
        webView.evaluateScript("javascript:nativeJs.wxLoginCallback("+ json +")");
    }
  }

  // 显示 WebView Loading 动画
  private void showLoading() {
    // Once the page's favicon has loaded, the animation is not shown again.
    if(webView.isFaviconLoaded()) {
      return;
    }
    mLoadingView.setVisibility(View.VISIBLE);
    // Glide plays the loading drawable into the image view, with its disk cache set to ALL.
    Glide.with(this).load(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(mLoadingView);
  }

  private void hideLoading() {
    mLoadingView.setVisibility(View.GONE);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is intercepted; every other key goes to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      String url = webView.getCurrentUrl();

      // With no current URL the key is reported as unhandled and the default back action is
      // skipped.
      if (url == null) {
        return false;
      }
      url = Uri.parse(url).toString();
      // Back on the login page clears web history and cache and then closes the activity.
      if (url.endsWith("login")) {  //login页面
		webView.clearHistoryAndCache();
		finish();
        return true;
      }
      // Inside the quick-pay frame, back is handed to the page's payBack instead of navigating.
      if (url.endsWith("quickPayIframe")) {
        notifyPayBack();
        return true;
      }
      //回退到上一个网页
      if (webView.canGoBack()) {
        // Back steps through web history; only when no history is left does the default action
        // close the screen.
        webView.goBack();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private void notifyPayBack(){
    webView.evaluateScript("javascript:nativeJs.payBack()");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 11002 is the scan request started by event 6; only a successful result is forwarded to the
    // page.
    if (requestCode == 11002 && resultCode == RESULT_OK){  //扫码返回
          Bundle bundle = data.getExtras();
          String scanResult = bundle.getString("qr_scan_result");
          Log.i("scan",scanResult);
          // 转义后再拼入 JS 字符串字面量
          String escapedResult = scanResult.replace("\\", "\\\\").replace("'", "\\'")
                  .replace("\n", "\\n").replace("\r", "\\r");
          webView.loadUrl("javascript:nativeJs.scanRsp('" + escapedResult + "')");
    }else if (requestCode == 100 && resultCode == 101) {//快捷支付返回
        //回调刷新列表
      webView.evaluateScript("javascript:nativeJs.toRecord()");
    } else if (requestCode == 1315) { //从系统setting重新回来
        startLocating();
    } else {
      // Any other request code goes to the chrome client created in initWebView.
      if (presenter == null)
        return;
      presenter.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Service used by reportLocation to post fixes.
   */
  private RepoService repository = RepoConfig.getService();
  private WxService wxService = null;
  private GpsDialog gpsDialog;
  /**
   * true means at least 10 s between reports and false means at least 60 s; it is set from the
   * status in each successful response.
   */
  private boolean fastReport = true;
  private volatile boolean reportEnabled = true;
  /**
   * Starting at zero lets the first fix pass the interval check.
   */
  private long lastReportTime = 0L;
  private boolean refreshOnRetry = true;

  /**
   * 上报坐标
   */
  private void reportLocation(double latitude, double longitude, String address, float direction, float speed) {
    // The checks run in order: enabled flag, interval, then driver id.
    if(!reportEnabled) {
      return;
    }
    // Example: fast mode with the last report at t=0 s skips a fix at t=8 s and sends one at t=12
    // s.
    if(fastReport) {//快上报
        if(System.currentTimeMillis() - lastReportTime < 10 * 1000) {
          return;
        }
    } else {
        if(System.currentTimeMillis() - lastReportTime < 60 * 1000) {
          return;
        }
    }
    // The time is stamped before the driver id check, so a skipped call with no driver id still
    // starts a new interval.
    lastReportTime = System.currentTimeMillis();
    String userId = AppStorage.getSavedDriverId(this);
    /* 登录再提交坐标 */
    if(TextUtils.isEmpty(userId)) {
		return;
	}
    // All values are sent as strings; a null address becomes an empty string.
    Map<String, String> params = new HashMap<>();
	params.put("latitude", String.valueOf(latitude));
	params.put("longitude", String.valueOf(longitude));
	params.put("address", address == null ? "" : address);
	params.put("direction", String.valueOf(direction));
	params.put("speed", String.valueOf(speed));
    Call<ResponseBean> call = repository.postLocation(userId, params);
    // The post is asynchronous. A failed call leaves fastReport as it was, so the current interval
    // keeps applying.
    call.enqueue(new Callback<ResponseBean>() {
          @Override
          public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
            if (!response.isSuccessful()) {
              return;
            }
            ResponseBean responseBean = response.body();
            // Status 1 selects the 10 s interval and any other status selects the 60 s interval.
            if (responseBean.status == 1) {
              fastReport = true;
            } else {
              fastReport = false;
            }
          }
          @Override
          public void onFailure(Call<ResponseBean> call, Throwable t) {    }
        });
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
			long launchTime = Stopwatch.stop("hot_time");
			Log.e("MainActivity","热启动时间" + launchTime);
			// The cold-start time is logged only when both the stored total and this reading are
			// positive.
			if (Stopwatch.totalElapsed > 0 && launchTime > 0) {
				Log.e("MainActivity","冷启动时间" + (Stopwatch.totalElapsed + launchTime));
			} else if(launchTime < 0) {
			} else if(launchTime == 0) {
			}
    }
  }
}
