// Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat here: each request sent is kept in sentReqs
// and answered the way WeChat does, by starting <package>.wxapi.WXEntryActivity with the answer in its extras
// (errCode nextErrCode, then back to ERR_OK; the request's transaction). Answers to WeChat are kept in sentResps.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();
	public static final List<BaseResp> sentResps = new ArrayList<BaseResp>();
	public static int nextErrCode = BaseResp.ErrCode.ERR_OK;

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentReqs.add(req);
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = nextErrCode;
				resp.transaction = req.transaction;
				nextErrCode = BaseResp.ErrCode.ERR_OK;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(extras);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean sendResp(BaseResp resp) {
				sentResps.add(resp);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey("_wxapi_command_type")) {
					return false;
				}
				if (extras.containsKey("_wxapi_baseresp_errcode")) {
					handler.onResp(new SendMessageToWX.Resp(extras));
				} else {
					handler.onReq(new GetMessageFromWX.Req(extras));
				}
				return true;
			}
		};
	}
}
