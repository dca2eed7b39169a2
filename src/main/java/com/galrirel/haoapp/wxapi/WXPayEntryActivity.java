/*
 * The activity only relays. onCreate passes its launching intent to the WeChat SDK with itself as
 * the handler, then finishes at once. onResp acts only on pay responses; requests and other
 * response types do nothing.
 */
package com.galrirel.haoapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.alnovik.util.app.App;

/**
 * 微信支付结果回调：微信按约定启动本页，支付成功转到支付成功页，否则记录失败并转到订单详情
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Zero is the success code; any nonzero code, whatever its cause, takes the failure
			// path.
			if (resp.errCode == 0) {
				App.getApp().goPaySuccess(this);
			} else {
				App.getApp().goPayFailure(this);
			}
		}
	}
}
