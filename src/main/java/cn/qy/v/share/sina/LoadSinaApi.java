/*
 * Ending a session clears the saved Weibo token and then reports completion with an empty
 * response; the token passed to the constructor is not kept.
 */
package cn.qy.v.share.sina;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博会话：endSession 结束当前授权（清除保存的 token）。
 */
public class LoadSinaApi {
	public LoadSinaApi(Oauth2AccessToken accessToken) {
	}

	public void endSession(RequestListener listener, Context context) {
		AccessTokenKeeper.clear(context);
		listener.onComplete("");
	}
}
