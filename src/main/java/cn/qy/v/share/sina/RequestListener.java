/*
 * Callbacks for Weibo request results; in LoadSinaApi, endSession calls onComplete with an empty
 * string.
 */
package cn.qy.v.share.sina;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 微博接口请求的结果回调。
 */
public interface RequestListener {
	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream responseOS);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
