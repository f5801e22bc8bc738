/*
 * Shows a user's card (name, company, personal address, avatar and QR image) and lets the user
 * save it or share it by Weibo, WeChat chat or moments, or email. onCreate loads the user whose id
 * matches the uid intent extra, then reflashui fills the card views. Whenever an image is needed,
 * the card layout linearLayout1 is rendered to a bitmap and written to the cache as code.png or
 * sina.png, or to external storage for mail. Weibo posting first checks the stored access token
 * and, when it is missing or expired, authorizes before AuthListener resumes the post. The post
 * result returns through handleMessage, and every share text comes from getlastShareString.
 */
package cn.qy.v.personhomepage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qy.v.R;
import cn.qy.v.share.sina.AccessTokenKeeper;
import cn.qy.v.utils.ShareModel;
import cn.qy.v.utils.WXUtil;

import com.ant.liao.GifView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import config.UserConfig;

import java.io.File;
import java.util.ArrayList;

import model.ConnectionModel;
import model.MomeryModel;
import model.RecordModel;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import tools.SaveData_withPreferences;

import view.CustomMenu;
import view.NivagationActivity;

import vo.User;

public class PersonCodeActivity extends NivagationActivity  implements IWeiboHandler.Response{
    /**
     * Loaded once in onCreate; reflashui, getlastShareString and the WeChat handlers call its
     * getters without a null check, so the uid must match a stored user.
     */
    private User user;
    /**
     * The whole card container. Every saved or shared image is rendered from it at its current
     * width and height, so it has to be laid out before any share handler runs.
     */
    @ViewInject(id = R.id.linearLayout1, click = "")
    LinearLayout linearLayout1;
    @ViewInject(id = R.id.com_logo, click = "")
    ImageView com_logo;
    private FinalBitmap fbitmap;
    /**
     * Decoded from the person drawable and passed to FinalBitmap as both the loading and the
     * failure image for the avatar.
     */
    private Bitmap bitmap;
    @ViewInject(id = R.id.com_name, click = "")
    TextView com_name;
    @ViewInject(id = R.id.com_job, click = "")
    TextView com_job;
    @ViewInject(id = R.id.com_add, click = "")
    TextView com_add;
    @ViewInject(id = R.id.code_logo, click = "")
    ImageView code_logo;
    @ViewInject(id = R.id.titlelayout, click = "")
    LinearLayout titlelayout;
    /**
     * More-menu popup built by onClick; topopmiss dismisses it and nulls the reference.
     */
    private PopupWindow mypop;
    /**
     * Static, so one handler is shared by every instance; getHandler creates it lazily.
     */
    private static Handler mHandler;
    private String uid;
    @ViewInject(id = R.id.textView1, click = "")
    TextView textView1;
    private IWXAPI api;
    /**
     * Path of the last card image written: the cache code.png from toSharePersonCode, or the
     * external-storage copy from mail_OnClick.
     */
    private String share_imgpath = "";
    /**
     * Loading dialog. showloading builds it only while it is null, and loadingDiss nulls it, so
     * each download gets a fresh dialog.
     */
    private AlertDialog alert;
    private Window window;
    private GifView mGifView;
    private SaveData_withPreferences saveData_withPreferences;
    /**
     * Assigned in setContentView and used by showloading as the dialog's context.
     */
    private Context mContext = null;
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI = null;
    /**
     * Owns the share popup; each share handler calls closePop on it before sharing.
     */
    ShareModel shareModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a missing extra into the text "null", so the query below still gets
        // a quoted literal.
        uid = getIntent().getStringExtra("uid");
        // sqlEscapeString wraps the id in quotes and escapes it, so it is compared as a string
        // literal.
        user = MomeryModel.getinstance(PersonCodeActivity.this)
                .getFromDataBase(User.class, "id= " + DatabaseUtils.sqlEscapeString(String.valueOf(uid)));
        initview();
        fbitmap = FinalBitmap.create(PersonCodeActivity.this, "");
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.person);
        // Runs after fbitmap and bitmap are created, because it passes both to the avatar display
        // call.
        reflashui();
        // One WeiboAuth serves both the web path and the SSO path in sina_OnClick.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://card.example/card.php/index/sina_weibo_auth", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // 初始化新浪分享微博对象
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        // Cached token whose expiry sina_OnClick checks; AuthListener.onComplete replaces it after
        // a new authorization.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // On recreation the launching intent may still carry a Weibo share response, which is
        // routed to onResponse.
        if(savedInstanceState != null){
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Responses delivered to a running instance arrive as a new intent and are routed to
        // onResponse the same way.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
	/**
	 * Receives the result of both authorization paths. On success it stores the token and posts
	 * the card at once, so the user need not tap the share button again.
	 */
	class AuthListener implements WeiboAuthListener{

		@Override
		public void onCancel() {
			Toast.makeText(PersonCodeActivity.this,
                    "取消授权",
                    Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A token that does not parse into a valid session falls to the failure toast, which
            // adds the returned code when one is present.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
            	AccessTokenKeeper.writeAccessToken(PersonCodeActivity.this, mAccessToken);
            	Toast.makeText(PersonCodeActivity.this,
                        "授权成功",
                        Toast.LENGTH_SHORT).show();
            	// Prefers code.png written by toSharePersonCode. If it is absent the card is
            	// rendered now into sina.png, and that path is posted instead.
            	String share_sina = getCacheDir() + "/code.png";
                File file = new File(share_sina);
                if (!file.exists()) {
                    Bitmap obmp = UserConfig.convertViewToBitmap(linearLayout1,
                            linearLayout1.getWidth(), linearLayout1.getHeight());
                    share_sina = getCacheDir() + "/sina.png";
                    UserConfig.BitmapToJpeg(share_sina, obmp);
                }
            	// The result comes back to handleMessage through myHandler, tagged with methodName
            	// postweibo.
            	ConnectionModel.getInstance(PersonCodeActivity.this).postweibo(myHandler, getlastShareString(), share_sina);

            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\n获得code: " + code;
                }
                Toast.makeText(PersonCodeActivity.this, message, Toast.LENGTH_LONG).show();
            
            }
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(PersonCodeActivity.this,
                    "授权异常 : " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
		}
		
	}
	public class SinaWeiboListener{
		public void init(boolean isInited) {
            
        }
        public void onResult() {
            
        }
	}
	
	
	
	// 以下是分享
    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
    private Oauth2AccessToken mAccessToken;
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;
    private WeiboAuth mWeiboAuth;

	@Override
    public void setContentView() {
	    // Registers the WeChat app id; this api instance is what both WeChat handlers pass to
	    // WXUtil.
	    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	    api.registerApp("YOUR_WECHAT_APP_ID");
	    setContentView(R.layout.personcode);
	    mContext = this;
	    shareModel = ShareModel.getInstance(PersonCodeActivity.this);
    }

    /**
     * Only postweibo results are handled and others are ignored. methodName, and for postweibo
     * also state, must be present because equals is called on them. State "1" counts as success
     * and also reports the share to the server as "weibo"; any other state shows the failure
     * toast.
     */
    @Override
    public void handleMessage(Message msg) {
         Bundle bundle = msg.getData();
        String state = bundle.getString("state");
        String methodName = bundle.getString("methodName");
        String error = bundle.getString("error");
        if (methodName.equals("postweibo")) {
            if (state.equals("1")) {
                UserConfig.p(PersonCodeActivity.this, "handleMessage------微博分享成功");
                ConnectionModel.getInstance(PersonCodeActivity.this)
                        .usershare(myHandler, "weibo");
               Toast.makeText(PersonCodeActivity.this, "分享成功", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(PersonCodeActivity.this, "分享失败", Toast.LENGTH_SHORT).show();

            }

        }
    }
    // 分享名片二维码
    @SuppressLint("NewApi")
	public void toSharePersonCode(View v) {
        // Closes the more menu first, since this action is started from it.
        topopmiss(null);
        // Both branches render the same view to the same path. The image is written before the
        // share menu opens, so later Weibo shares can reuse code.png.
        share_imgpath = getCacheDir() + "/code.png";
        // Any rendering or write error is swallowed, so the share popup still opens; Weibo paths
        // then fall back to rendering sina.png if code.png is missing.
        try {
            if (user.getPic_url() != null && !user.getPic_url().equals("")) {
                Bitmap obmp = UserConfig.convertViewToBitmap(linearLayout1,
                        linearLayout1.getWidth(), linearLayout1.getHeight());
                UserConfig.BitmapToJpeg(share_imgpath, obmp);
            } else {
                Bitmap obmp = UserConfig.convertViewToBitmap(linearLayout1,
                        linearLayout1.getWidth(), linearLayout1.getHeight());
                UserConfig.BitmapToJpeg(share_imgpath, obmp);
            }
        } catch (Exception e) {
        }
       
        shareModel.ShowPopWindow(PersonCodeActivity.this);
    }

    // 保存二维码图片到sdcard
    public void saveToSdcard(View v) {
        // Logs the click with the screen title before rendering.
        RecordModel.getInstance(PersonCodeActivity.this).saverecord(
                getTitle().toString(), "保存二维码", "click", "");
        Bitmap obmp = UserConfig.convertViewToBitmap(linearLayout1,
                linearLayout1.getWidth(), linearLayout1.getHeight());
        RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        // The QR image's position inside the card is relativeLayout3's offset plus code_logo's
        // offset within it; for example, left values of 20 and 30 give x = 50.
        int x = relativeLayout3.getLeft() + code_logo.getLeft();
        int y = relativeLayout3.getTop() + code_logo.getTop();

        int width = code_logo.getHeight();
        int height = code_logo.getHeight();
        try {
            // The file name carries x, y, the size and the uid, for example _50_80_300_300_42.png.
            // A thrown exception shows the failure toast instead of the success one.
            UserConfig.CodeToJpeg("mnt/sdcard/DCIM/_" + x
                    + "_" + y + "_" + width + "_" + height + "_" + uid + ".png",
                    obmp);
            UserConfig.ShowToast(this, "图片已保存至/mnt/sdcard/DCIM 目录下");
        } catch (Exception e) {
            UserConfig.ShowToast(this, "保存失败");
        }
        UserConfig.p(this, "完成");
        // The menu closes after saving whether or not the save succeeded.
        topopmiss(null);
    }

    /* 新浪微博分享点击事件处理 */
    public void sina_OnClick(View v) {
        // Logs the click and closes the share popup before any authorization or post starts.
        RecordModel.getInstance(PersonCodeActivity.this).saverecord(
                getTitle().toString(), "新浪微博", "click", "");
        shareModel.closePop();
        // A null or empty stored token means no authorization yet. Without the Weibo app installed
        // the web flow runs; otherwise SSO runs, and its result returns through onActivityResult.
        if (AccessTokenKeeper.readAccessToken(this).getToken() == null
                || AccessTokenKeeper.readAccessToken(this).getToken().equals("")) {
            //未进行过授权
            //未安装微博客户端则使用网页授权
            if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                mWeiboAuth.anthorize( new AuthListener());
            } else {
                mSsoHandler = new SsoHandler(this, mWeiboAuth);
                mSsoHandler.authorize( new AuthListener());
            }
        } else if (System.currentTimeMillis() > mAccessToken.getExpiresTime()) {// 已授权，判断有效期
            //若有效期已过，清除授权，改为当做第一次注册
            AccessTokenKeeper.clear(this);
            // After the expired token is cleared, the same web-or-SSO choice as a first
            // authorization applies. Expiry is read from the mAccessToken field, not from storage.
            if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                mWeiboAuth.anthorize( new AuthListener());
            } else {
                mSsoHandler = new SsoHandler(this, mWeiboAuth);
                mSsoHandler.authorize( new AuthListener());
            }
        } else {
            //有效授权，直接调用API接口分享
        	String share_sina = getCacheDir() + "/code.png";
            // Same code.png first, sina.png fallback as in AuthListener.onComplete.
            File file = new File(share_sina);
            if (!file.exists()) {
                Bitmap obmp = UserConfig.convertViewToBitmap(linearLayout1,
                        linearLayout1.getWidth(), linearLayout1.getHeight());
                 share_sina = getCacheDir() + "/sina.png";
                UserConfig.BitmapToJpeg(share_sina, obmp);
            }
            ConnectionModel.getInstance(this).postweibo(myHandler, getlastShareString(), share_sina);
        }
    }


    /**
     * Builds the share text from a preference keyed by the account name. A stored "0" or an empty
     * value gives the share_content string followed by the card address. Any other stored text is
     * used as is, with the card address appended only if the text does not already contain the
     * account's domain. For example, stored "Hi" for account abc becomes "Hi" plus a space and
     * abc's card address. The stored value must not be null, since equals and length are called on
     * it.
     */
    public String getlastShareString(){
        String sharestr = "";
        saveData_withPreferences = new SaveData_withPreferences(this);
        if ((saveData_withPreferences.getData_String(user.getU_account()).equals("0"))
                || (saveData_withPreferences.getData_String(user.getU_account()).length() == 0)) {
            sharestr = getString(R.string.share_content) + " http://" + user.getU_account() + ".card.example";
        } else {
            sharestr = saveData_withPreferences.getData_String(user.getU_account());
            if (sharestr.indexOf(user.getU_account() + ".card.example") == -1)
                sharestr = sharestr + " http://" + user.getU_account()
                        + ".card.example";
        }
        
        return sharestr;
    }
    
    /**
     * mSsoHandler is set only on the SSO path of sina_OnClick; forwarding the result lets it call
     * AuthListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    /**
     * 监听微博请求结果
     */
    public void onResponse(BaseResponse baseResp) {
        // errCode 0 shows success, 1 shows cancel, and 2 shows failure with errMsg; other codes
        // show nothing.
        switch (baseResp.errCode) {
        case 0:
            UserConfig.p(PersonCodeActivity.this, "onResponse------微博分享成功");
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, 
                    "分享失败\n" + "错误信息: "+ baseResp.errMsg,
                    Toast.LENGTH_LONG).show();
            break;
        }
    }
    /**
     * Sends only when the client supports the share API and reports a level of at least 10351. A
     * lower level does nothing and shows no message.
     */
    private void sendMessage(boolean hasText, boolean hasImage) {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
            	sendMultiMessage(hasText, hasImage);
            }
        } else {
            Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_LONG).show();
        }
    }
    // 创建含文本和/或图片的消息对象并发送到微博。
    private void sendMultiMessage(boolean hasText, boolean hasImage) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text and image are each optional; with both flags false, a message with neither object
        // is sent.
        if (hasText) {
        	// 设置文本对象
        	weiboMessage.textObject = getTextObj();
        }
        if (hasImage) {
        	//设置图片对象
        	weiboMessage.imageObject = getImageObj();
        }
         

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The transaction is the current time in milliseconds, so two requests in the same
        // millisecond would share an id.
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
    
 // 创建文本消息对象。
    private TextObject getTextObj() {
    	TextObject textObject = new TextObject(); 
    	// The share_content string and the address shown in com_add are joined with no separator.
    	textObject.text = getResources().getString(R.string.share_content)+com_add.getText().toString();
    	return textObject;
    }
    
    //创建图片消息对象。
    private ImageObject getImageObj() {
    	ImageObject imageObject = new ImageObject();
    	// Same code.png first, sina.png fallback as the other Weibo paths, then decoded into the
    	// bitmap the image object carries.
    	String share_sina = getCacheDir() + "/code.png";
        File file = new File(share_sina);
        if (!file.exists()) {
            Bitmap obmp = UserConfig.convertViewToBitmap(linearLayout1,
                    linearLayout1.getWidth(), linearLayout1.getHeight());
             share_sina = getCacheDir() + "/sina.png";
            UserConfig.BitmapToJpeg(share_sina, obmp);
        }
        Bitmap b = BitmapFactory.decodeFile(share_sina);
        imageObject.setImageObject(b);
    	return imageObject;
    }

    /* 微信聊天分享点击事件处理 */
    public void wexin_OnClick(View v) {
        // Stores the share target in a static field on UserConfig before sending.
        UserConfig.PORW = "weixin";
        // The avatar is cached per picture address as weixin<hash>.png and downloaded only once;
        // later shares of the same picture reuse the file straight away.
        String weixin = getCacheDir() + "/weixin" + String.valueOf(user.getPic_url()).hashCode() + ".png";
        // String.valueOf turns a null picture address into "null", so the hash still computes. A
        // missing address then reaches the text-only branch, because no download ever writes that
        // file.
        File file = new File(weixin);
        if (!file.exists()) {
            FinalHttp finalHttp = new FinalHttp();
            if (user.getPic_url() != null && !user.getPic_url().equals("")) {
                // The callbacks show the loading dialog on start, hide it on failure with a toast
                // and send nothing, and hide it and send on success.
                finalHttp.download(user.getPic_url(), weixin,
                        new AjaxCallBack<File>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                showloading();
                            }

                            @Override
                            public void onFailure(Throwable t,
                                    String strMsg) {
                                super.onFailure(t, strMsg);
                                loadingDiss();
                                UserConfig.p(this, "微信头像下载失败");
                                Toast.makeText(PersonCodeActivity.this,
                                        "头像下载失败，分享失败", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onSuccess(File t) {
                                super.onSuccess(t);
                                loadingDiss();
                                UserConfig.p(this, "微信头像下载成功");
                                // Differs from weixinF_OnClick only in the first argument, false
                                // here and true there, and in the PORW value.
                                WXUtil.getInstance(PersonCodeActivity.this,
                                        api)
                                        .sendMessage(
                                                false,
                                                getlastShareString(),
                                                weixin,
                                                "0",
                                                com_add.getText().toString(),
                                                com_name.getText().toString()
                                                + "的微名片");

                            }

                        });
            } else {
                // Without an avatar URL, a text-only message is sent.
                WXUtil.getInstance(PersonCodeActivity.this, api).sendMessage(
                        false, getlastShareString(), null, null, null, null);
            }
        } else {
            // Cache hit: sends at once with the stored avatar file, with no download or loading
            // dialog.
            WXUtil.getInstance(PersonCodeActivity.this, api).sendMessage(false,
                    getlastShareString(), weixin, "0",
                    com_add.getText().toString(),
                    com_name.getText().toString() + "的微名片");
        }
        // Runs without waiting for the download callbacks, so the click is logged and the popup
        // closed while the avatar may still be loading.
        RecordModel.getInstance(PersonCodeActivity.this).saverecord(
                getTitle().toString(), "微信", "click", "");
        shareModel.closePop();
    }

    /* 朋友圈分享点击事件处理 */
    public void weixinF_OnClick(View v) {
        // Unlike wexin_OnClick, the click is logged and the popup closed before the avatar check.
        UserConfig.PORW = "pengyou";
        RecordModel.getInstance(PersonCodeActivity.this).saverecord(
                getTitle().toString(), "朋友圈", "click", "");
        shareModel.closePop();

        // Same per-address avatar cache file name as wexin_OnClick, so either handler can reuse
        // the other's download.
        String weixin = getCacheDir() + "/weixin" + String.valueOf(user.getPic_url()).hashCode() + ".png";
        File file = new File(weixin);
        if (!file.exists()) {
            FinalHttp finalHttp = new FinalHttp();
            if (user.getPic_url() != null && !user.getPic_url().equals("")) {
                finalHttp.download(user.getPic_url(), weixin,
                        new AjaxCallBack<File>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                showloading();
                            }

                            @Override
                            public void onFailure(Throwable t,
                                    String strMsg) {
                                super.onFailure(t, strMsg);
                                loadingDiss();
                                UserConfig.p(this, "微信头像下载失败");
                                Toast.makeText(PersonCodeActivity.this,
                                        "头像下载失败，分享失败", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onSuccess(File t) {
                                super.onSuccess(t);
                                loadingDiss();
                                UserConfig.p(this, "微信头像下载成功");
                                WXUtil.getInstance(PersonCodeActivity.this,
                                        api).sendMessage(
                                        true,
                                        getlastShareString(),
                                                weixin,
                                        "0",
                                        com_add.getText().toString(),
                                                com_name.getText().toString()
                                                + "的微名片");

                            }

                        });
            } else {
                WXUtil.getInstance(PersonCodeActivity.this, api).sendMessage(
                        true, getlastShareString(), null, null,
                        null, null);
            }
        } else {
            // Cache hit: sends at once with true as the first argument, matching the download
            // path.
            WXUtil.getInstance(PersonCodeActivity.this, api)
                    .sendMessage(
                            true,
                            getlastShareString(),
                            weixin,
                            "0",
                            com_add.getText().toString(),
                                    com_name.getText().toString() + "的微名片");
        }

    }

 

    /* 邮件分享点击事件处理 */
    public void mail_OnClick(View v) {
        RecordModel.getInstance(PersonCodeActivity.this).saverecord(
                getTitle().toString(), "邮件", "click", "");
        // Closes the share popup before building the mail intent.
        shareModel.closePop();
        Intent email = new Intent(Intent.ACTION_SEND);

        // The subject is the name on the card plus the card suffix; the body is the same text as
        // every other share.
        String emailSubject = com_name.getText().toString() + "的微名片";
        String emailBody = getlastShareString();
        // Mail apps cannot read the app's cache, so the card image is written to external storage.
        share_imgpath = Environment.getExternalStorageDirectory() + "/vcard/code.png";
        UserConfig.BitmapToJpeg(share_imgpath, UserConfig.convertViewToBitmap(linearLayout1,
                linearLayout1.getWidth(), linearLayout1.getHeight()));
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(Uri.parse("file://" + share_imgpath));
        email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                + share_imgpath));
        // 只有一个附件
        email.setType("image/*");
        // 分享
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        // A chooser lets the user pick the mail app every time.
        startActivity(Intent.createChooser(email, "请选择邮件分享方式"));
    }

    /** 关闭弹出菜单 */
    public void topopmiss(View v) {
        // Nulling the reference makes the next tap on the right button build a new menu.
        if (mypop != null) {
            mypop.dismiss();
            mypop = null;
        }
    }

    public void initview() {
        setTitle("二维码");
        // Makes the right button visible and gives it the more icon; onClick opens the menu when
        // it is tapped.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.more);
    }

    // 顶部按钮的统一触发事件
    public void onClick(View v) {
        // The base class handles the click first; only rightButton is handled here.
        super.onClick(v);
        if(v == rightButton){
            // Each tap inflates a new menu and replaces mypop. Errors from showAtLocation are
            // printed and otherwise ignored.
            View view = View.inflate(this, R.layout.personcode_more, null);
            mypop = CustomMenu.getMenu(this, view);
            if (mypop.isShowing()) {
                mypop.dismiss();
            } else {
                try {
                    mypop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * com_job is hidden when the company name is null or empty. com_add shows the card address
     * built from the account name. The QR image is loaded from an endpoint under UserConfig.IP for
     * that account, requested at 500 by 500.
     */
    public void reflashui() {
        com_name.setText(user.getRealname());
        if (user.getCompany_name() != null
                && !user.getCompany_name().equals("")) {
            com_job.setVisibility(View.VISIBLE);
            com_job.setText(user.getCompany_name());
        } else {
            com_job.setVisibility(View.GONE);
        }
        com_add.setText("http://" + user.getU_account() + ".card.example");
        fbitmap.display(com_logo, user.getPic_url(), bitmap, bitmap);
        fbitmap.display(code_logo, UserConfig.IP + "m.php/nocheck/qrcode?t=1&a="
                + user.getU_account(), 500, 500);
    }

    /**
     * Lazily creates the static handler. The no-argument Handler binds to the calling thread's
     * Looper, so the first call must come from a thread that has one.
     */
    public static Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }
    /**
     * Builds the dialog only when none exists, so a second download start does not stack dialogs.
     * The custom layout is set on the window after show, because AlertDialog installs its own
     * content while showing; the no-title feature is requested before that.
     */
    public void showloading() {
        if (alert == null) {
            alert = new AlertDialog.Builder(mContext).create();
            alert.setCanceledOnTouchOutside(false);
            window = alert.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setBackgroundDrawable(new BitmapDrawable());
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            try {
                if (!alert.isShowing()) {
                    alert.show();
                }
            } catch (Exception e) {
            }
            window.setContentView(R.layout.updateloading);
            mGifView = (GifView) window.findViewById(R.id.loading_gif);
            mGifView.setGifImage(R.drawable.loadgif);
        }
    }

    /**
     * Any exception is swallowed, including the one thrown when no dialog exists and alert is
     * null. Nulling alert lets showloading build a new dialog next time.
     */
    public void loadingDiss() {

        try {
            alert.dismiss();
            alert = null;
            window.closeAllPanels();
            mGifView.setRun(false);

        } catch (Exception e) {
        }
    }
}
