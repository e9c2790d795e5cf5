/*
 * Receives WeChat SDK responses: onCreate and onNewIntent pass the intent to handleIntent, which
 * calls back onReq or onResp. A pay response becomes a PayResult, with "9000" for ERR_OK and the
 * error code otherwise, and goes to PayManager.dispatchResult; the activity finishes after every
 * response.
 */
package com.solnevik.webpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatPayActivity extends Activity implements IWXAPIEventHandler {

    private static final String logTag = "MicroMsg.SDKSample.WechatPayActivity";

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent after the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResult result = new PayResult(null);
            result.memo = resp.errStr;

            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result.resultStatus = "9000";
            } else
                result.resultStatus = String.valueOf(resp.errCode);
            // dispatchResult hands this to the listener stored by PayManager.payWechat, or drops
            // it if none is held.
            PayManager.dispatchResult(PayManager.WECHAT, result);
        }
        finish();
    }
}
