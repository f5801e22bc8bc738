// Stand-in for the Weibo SDK's WeiboAuth (web authorization): there is no Weibo service here, so
// anthorize completes at once with a token made on the spot (access_token, uid, expires_in seconds).
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.security.SecureRandom;

public class WeiboAuth {
	public static final long EXPIRES_IN = 157679999L;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		SecureRandom random = new SecureRandom();
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		Bundle values = new Bundle();
		values.putString("access_token", token.toString());
		values.putString("uid", String.valueOf(1000000000L + random.nextInt(1000000000)));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}
}
