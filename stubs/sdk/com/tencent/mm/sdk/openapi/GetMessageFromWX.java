// Stand-in for the WeChat SDK's GetMessageFromWX: WeChat asks the app for a message (Req), the app answers with one (Resp).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
	public static final int TYPE = 3;

	public static class Req extends BaseReq {
		public Req() {
		}

		public Req(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
