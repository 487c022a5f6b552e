/*
 * Receives the WeChat OpenSDK callback after a payment, forwards its result as a PAY WxEvent on
 * the default EventBus and closes itself. As in the login entry, creation, a new intent and an
 * activity result all route through one IWXAPI that calls onResp.
 */
package com.norvevo.tms.driver.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvevo.tms.base.wx.WxEvent;
import com.norvevo.tms.driver.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付返回
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;
    private static final String TAG = "TmsWxPay";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // Created once and reused by the later callbacks and onDestroy, so onCreate must have run
        // before them.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG,"onPayFinish,errCode=");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: " + resp.errStr);
        Log.d(TAG, "onResp: 错误码" + resp.errCode);
        // Only payment responses are posted; any other type is just logged, so subscribers waiting
        // for a payment result receive nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxEvent event = new WxEvent();
            event.setServiceType(WxEvent.WxServiceType.PAY);
            // Unlike the login entry, the SDK's error code is passed on unchanged, so subscribers
            // tell outcomes apart by this value.
            event.setErrCode(resp.errCode);
            EventBus.getDefault().post(event);
        } else {
            Log.d("TMS", resp.errCode + "\t" + resp.errStr);
        }
        // Reached on both branches, so the screen never stays open after a response.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.detach();
    }

}
