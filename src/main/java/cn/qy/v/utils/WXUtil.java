/*
 * Builds WeChat messages and sends them through the IWXAPI the caller passes in. A message is
 * either text alone, or a web page with a title and a 150x150 JPEG thumbnail. sendMessage and
 * sendMessage_ACT differ only in where the image comes from. sentmessagetoChat answers a request
 * that came from WeChat with a response instead of sending a request. The shared instance holds
 * the application context, which isInstallWx uses.
 */
package cn.qy.v.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 微信分享：文字，或带缩略图、标题和链接的网页，发到聊天或朋友圈；也用于回复微信发来的请求。
 */
public class WXUtil {
	private static final int THUMB_SIZE = 150;
	private static WXUtil wxUtil;
	private Context context;
	private IWXAPI api;

	private WXUtil() {
	}

	/**
	 * Every call passes the api of the calling screen, so the kept instance always uses the last one.
	 */
	public static WXUtil getInstance(Context context, IWXAPI api) {
		if (wxUtil == null) {
			wxUtil = new WXUtil();
		}
		// The application context is kept so the shared instance does not hold on to a screen.
		wxUtil.context = context.getApplicationContext();
		wxUtil.api = api;
		return wxUtil;
	}

	/** 分享到微信：toTimeline 为 true 时发到朋友圈，imagePath 为 null 时只发文字 */
	public void sendMessage(boolean toTimeline, String text, String imagePath, String type, String url, String title) {
		// type is not used. A null imagePath, or a file that cannot be decoded, gives a message
		// without a thumbnail.
		send(toTimeline, buildMessage(text, imagePath == null ? null : BitmapFactory.decodeFile(imagePath), url, title));
	}

	/** 活动分享：图片为 assets 中的文件名 */
	public void sendMessage_ACT(boolean toTimeline, String text, String imageName, String type, String url, String title, Context c) {
		// A missing or unreadable asset is ignored, and the message goes out without a thumbnail.
		Bitmap bmp = null;
		try {
			InputStream in = c.getAssets().open(imageName);
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		send(toTimeline, buildMessage(text, bmp, url, title));
	}

	/** 回复微信发来的获取消息请求，reqBundle 为该请求的 extras */
	public void sentmessagetoChat(boolean toTimeline, String text, String imagePath, String type, String url, String title, Bundle reqBundle) {
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		// The transaction is copied from the request so the response can be matched to it; without
		// reqBundle it stays null.
		resp.transaction = reqBundle == null ? null : new GetMessageFromWX.Req(reqBundle).transaction;
		resp.message = buildMessage(text, imagePath == null ? null : BitmapFactory.decodeFile(imagePath), url, title);
		api.sendResp(resp);
	}

	public boolean isInstallWx(String packageName) {
		try {
			// Any installed package with this name counts, whatever its version.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void send(boolean toTimeline, WXMediaMessage msg) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/** 没有链接时为文字消息，否则为网页消息（图片作缩略图） */
	private WXMediaMessage buildMessage(String text, Bitmap bmp, String url, String title) {
		WXMediaMessage msg;
		if (url == null) {
			msg = new WXMediaMessage(new WXTextObject(text));
		} else {
			msg = new WXMediaMessage(new WXWebpageObject(url));
			msg.title = title;
		}
		msg.description = text;
		if (bmp != null) {
			// The image is scaled to a 150x150 square whatever its aspect ratio, then compressed
			// as JPEG at quality 85.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		return msg;
	}
}
