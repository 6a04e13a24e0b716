/*
 * Base activity that receives WeChat pay results and hands them to subclass hooks. onCreate builds
 * and registers an IWXAPI with ZalbeZoUtil.WXAPPID and passes the launching intent to it.
 * onNewIntent passes any later intent to the same instance. The SDK then calls back onReq or
 * onResp on this activity, and onResp turns a pay response into onWXSuccess, onWXCancel or
 * onWXFail before closing the activity.
 */
package com.zalbezo.gp.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/***
 * 微信支付回调接口的基类
 *
 */
public abstract class WXBasePayActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so a new intent relies on onCreate having run
     * first.
     */
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("WXBasePayActivity onCreat");
        // requestWindowFeature must be called before any content is added, which is why it comes
        // before the SDK setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The final false argument turns off the SDK's signature check for this instance.
        mWxApi = WXAPIFactory.createWXAPI(this, ZalbeZoUtil.WXAPPID,false);
        mWxApi.registerApp(ZalbeZoUtil.WXAPPID);
        // Parses the intent that started the activity and, if it carries a WeChat response,
        // delivers it to onResp on this activity.
        mWxApi.handleIntent(this.getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it rather than the one that
        // first launched the activity.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    public void onReq(BaseReq baseReq) {
    }

    /**
     * Only pay responses are acted on: ERR_OK is success, ERR_USER_CANCEL cancel and ERR_COMM
     * failure, each followed by finish(). Any other code reaches no callback and leaves the activity open.
     */
    public void onResp(BaseResp baseResp) {
        LogUtil.d("onPayFinish, errCode = " + baseResp.errCode);
        // Any non-pay response type is only logged above and is otherwise ignored.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                this.onWXSuccess(baseResp.errStr);
                finish();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                this.onWXCancel(baseResp.errStr);
                finish();
            }else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM){
                this.onWXFail(baseResp.errStr, String.valueOf(baseResp.errCode));
                finish();
            }
            // Runs for every pay response, including those just handled, because finish() does not
            // return early from this method.
            LogUtil.d(baseResp.errStr + "  tran:" + baseResp.transaction + " code:" + baseResp.errCode);
        }
    }

    /***
     * 取消
     */
    protected abstract void onWXCancel(String msg);

    /***
     * 失败
     */
    protected abstract void onWXFail(String msg, String errCode);

    /***
     * 成功
     */
    protected abstract void onWXSuccess(String msg);



}
