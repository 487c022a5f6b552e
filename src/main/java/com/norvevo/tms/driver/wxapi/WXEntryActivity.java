/*
 * Receives WeChat OpenSDK callbacks for login and sharing, turns each response into a WxEvent
 * posted on the default EventBus, then closes itself. Creation, a new intent and an activity
 * result all hand their intent to the same IWXAPI, which calls back onReq or onResp on this
 * activity; onResp builds the event and finishes the screen.
 */
package com.norvevo.tms.driver.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvevo.tms.base.wx.WxEvent;
import com.norvevo.tms.base.wx.ShareInfo;
import com.norvevo.tms.driver.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录分享返回
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // The API object is made once here and reused by onNewIntent, onActivityResult and
        // onDestroy, so those callbacks rely on onCreate having run first.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the callback now being handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wxApi.handleIntent(data, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("TmsWxLogin","onPayFinish,errCode=");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("TmsWxLogin", "onResp: " + resp.errStr);
        Log.d("TmsWxLogin", "onResp: 错误码" + resp.errCode);
        Log.d("TmsWxLogin", "onResp: 类型" + resp.getType());
        // One event is posted on every path; a login-type response that is not a SendAuth.Resp
        // goes out with only the event's default fields.
        WxEvent event = new WxEvent();
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //登录验证
            if(resp instanceof SendAuth.Resp){
                ShareInfo shareInfo = new ShareInfo();
                SendAuth.Resp r = (SendAuth.Resp) resp;
                // The SDK's own error code travels in the scene field and the auth code in the url
                // field, while the event itself always reports 0 for a login.
                shareInfo.setScene(r.errCode);
                shareInfo.setUrl(r.code);
                shareInfo.setType(r.country);
                shareInfo.setDescription(r.lang);
                shareInfo.setTitle(r.state);
                event.setServiceType(WxEvent.WxServiceType.LOGIN);
                event.setErrCode(0);
                event.setData(shareInfo);
            }
        } else if (resp.getType() == 4) {
            event.setServiceType(WxEvent.WxServiceType.SHARE);
            event.setErrCode(0);
        } else {
            event.setErrCode(-1);
        }
        // Posting comes before finish so subscribers still get the result although this screen
        // closes at once.
        EventBus.getDefault().post(event);

        finish();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching releases the API object's hold on this activity.
        wxApi.detach();
    }
}
