/*
 * Shows a web page from the launching intent's url extra in a WebView under the base class's title
 * bar, with an optional bottom toolbar for back, forward, reload-or-stop and link sharing, plus a
 * popup to open the page in the system browser or copy its link. newURL is the shared current
 * address: it starts as the intent url, changes whenever an http(s) link is followed or a page
 * reaches 100% progress, and is what reload, share, copy and onResume reuse. Pages call into the
 * activity through the JavaScript object registered as qycc, whose share() opens the share popup.
 * From that popup, the Weibo path checks or obtains an OAuth token, makes sure the cached hd.jpg
 * exists, and posts through ConnectionModel, whose reply arrives in handleMessage. The layout is
 * inflated in the overridden setContentView(), which must already have run when onCreate looks up
 * the WebView.
 */
package cn.qy.v.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.qy.v.R;
import cn.qy.v.setting.AboutPersonCardActivity;
import cn.qy.v.share.sina.AccessTokenKeeper;
import cn.qy.v.utils.WXUtil;

import com.ant.liao.GifView;
import com.example.slidingmenu.MainActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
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
import java.io.InputStream;

import model.ConnectionModel;
import model.RecordModel;

import tools.SaveData_withPreferences;

import view.NivagationActivity;

public class WebviewActivityhasTitle extends NivagationActivity implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * Set only when authorizing through the installed Weibo client; onActivityResult forwards
     * results to it, so it must stay the instance that started that authorization.
     */
    private SsoHandler mSsoHandler;
    /** 新浪微博权限获取实例 **/
    private WeiboAuth mWeiboAuth;
    /** 新浪微博Token实例 **/
    private Oauth2AccessToken mAccessToken;
    /** 加载等待对话框 **/
    private AlertDialog alert;
    private Window alertWindow;
    private GifView mGifView;
    /** 默认分享图片位置 **/
    public static String HD_FILEPATH;
    /** 默认webView **/
    WebView webView;
    /**
     * JavaScript bridge object, registered under the name in QYCC, whose annotated methods page
     * scripts can call.
     */
    public Test test;
    /** 标题 **/
    String titie;
    /** 当前网页的地址 **/
    String url;
    WebViewClient webViewClient;
    WebViewModel webViewModel;
    /** 是否可以缩放 **/
    private boolean canzoom = true;
    /**
     * Taken from the toCC extra; when true the right title button reads 进入CC and opens
     * MainActivity on its category tab instead of only closing.
     */
    private boolean tocc = false;
    private ProgressBar progressBar1;
    public boolean fromhuodong = false;
    private static Handler mHandler;
    private ImageButton beforeBtn = null;
    private ImageButton nextBtn = null;
    private ImageButton reflreshBtn = null;
    /** 标签 true:刷新 false：停止 **/
    private boolean tagBool = false;
    private ImageButton shareBtn = null;
    private ImageButton moreBtn = null;
    /** 实时获取得网址（跳转后的） **/
    private String newURL = null;
    private PopupWindow pop = null;
    private Button button;
    private LinearLayout bottom_lay = null;
    /**
     * From the checkBottom extra; decides whether the bottom toolbar is shown.
     */
    private boolean checkBottom = false;
    /**
     * From the checkSave extra; when true the save button is shown and sid is read from the
     * intent.
     */
    private boolean checkSave = false;
    public static final String HUODONG = "hd.jpg";
    private TextView url_text = null;
    public static final String QYCC = "qycc";
    /**
     * Stays empty unless checkSave is set; savetolacal returns without doing anything while it is
     * null or empty.
     */
    private String sid = "";
    private Context mContext = this;
    private SaveData_withPreferences saveData_withPreferences;
    private IWeiboShareAPI mWeiboShareAPI = null;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    private void initView() {
        // Static so AuthListener and sina_OnClick can reach it; points at hd.jpg in the cache
        // directory, which they create on demand before posting.
        HD_FILEPATH = (getCacheDir() + "/" + HUODONG);
        bottom_lay = (LinearLayout) findViewById(R.id.bottom_lay);
        nextBtn = (ImageButton) findViewById(R.id.nextBtn);
        reflreshBtn = (ImageButton) findViewById(R.id.reflreshBtn);
        shareBtn = (ImageButton) findViewById(R.id.shareBtn);
        moreBtn = (ImageButton) findViewById(R.id.moreBtn);
        beforeBtn = (ImageButton) findViewById(R.id.beforeBtn);
        button = (Button) findViewById(R.id.button1);

        checkBottom = getIntent().getBooleanExtra("checkBottom", false);
        checkSave = getIntent().getBooleanExtra("checkSave", false);

        // Pages opened with fromhuodong lose the share and more buttons; everything else keeps
        // them.
        if (getIntent().getBooleanExtra("fromhuodong", false)) {
            shareBtn.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
        } else {
            shareBtn.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.VISIBLE);
        }

        System.out.println("checkSave： " + checkSave);
        System.out.println("sid： " + sid);

        if (checkSave) {
            sid = getIntent().getStringExtra("sid");
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        if (checkBottom)
            bottom_lay.setVisibility(View.VISIBLE);
        else {
            bottom_lay.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.webView1);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        // Zoom defaults to on and toCC to off when the extras are absent; title2 becomes the
        // initial title until the page reports its own.
        canzoom = getIntent().getBooleanExtra("canzoom", true);
        url = getIntent().getStringExtra("url");
        titie = getIntent().getStringExtra("title2");
        tocc = getIntent().getBooleanExtra("toCC", false);
        if (tocc) {
            rightButton.setText("进入CC");
            rightButton.setVisibility(View.VISIBLE);
        }
        UserConfig.p(this, titie);

        setTitle(titie);

        test = new Test();
        webView.requestFocusFromTouch();
        System.out.println("useragent: " + webView.getSettings().getUserAgentString());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非 http/https 链接交给系统处理
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // http(s) links are stored in newURL before loading so reload and share use
                    // the address the user went to; returning true keeps the WebView from also
                    // loading the link by itself.
                    newURL = url;
                    view.loadUrl(newURL);
                }
                return true;
            }

        });
        UserConfig.p(this, "url： " + url);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes Test to page scripts under the name qycc; it depends on JavaScript being enabled
        // just above and applies to every page this WebView loads, including pages reached by
        // following links.
        webView.addJavascriptInterface(test, QYCC);

        UserConfig.p(this, canzoom + "");
        // Built-in zoom controls are added only when canzoom is true; otherwise the WebView's
        // defaults apply.
        if (canzoom) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }
        // Appends " vcard/" plus the app's version code to the default user agent, so every
        // request from these pages carries that suffix.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " vcard/" + AboutPersonCardActivity.getVersionCode(this));

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A wide viewport with overview mode lays the page out at its own width and then zooms out
        // so it fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // This WebChromeClient is the inner class below, which shadows the android.webkit one and
        // drives the progress bar, toolbar buttons and title.
        webView.setWebChromeClient(new WebChromeClient());
        // Downloads are not saved here; the download link is handed to the system as ACTION_VIEW,
        // and a missing handler is only printed.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // newURL starts as the intent url so reload and share work before the first page finishes
        // loading.
        newURL = url;
        webView.loadUrl(newURL);

        // Holds the app key, redirect address and requested scopes used by both the browser-based
        // and the SSO authorization in sina_OnClick.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://cardsite.example/card.php/index/sina_weibo_auth",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Token restored from storage; sina_OnClick compares its expiry time with the current time
        // before posting.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);

        // When the activity is recreated, any Weibo share response in the launching intent is
        // delivered to onResponse.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Responses from the Weibo client that reach an already running instance come in here and
        // go to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);

    }

    @Override
    public void onClick(View v) {
        // The left button only closes; the right one also opens the category tab first when tocc
        // is set.
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            if (tocc) {
                Intent intent = new Intent();
                intent.putExtra("tabString", "category");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else
                finish();
        }
    }

    /**
     * Does nothing if the WebView is missing; back and forward only move when history in that
     * direction exists.
     */
    public void bottomOnClick(View view) {
        if (webView != null)
            switch (view.getId()) {
            case R.id.beforeBtn:
                if (webView.canGoBack())
                    webView.goBack();
                break;
            case R.id.nextBtn:
                if (webView.canGoForward())
                    webView.goForward();
                break;
            case R.id.reflreshBtn:
                // tagBool is true only after a page reached 100% progress, so the same button
                // reloads newURL when idle and stops the load while one is running;
                // onProgressChanged swaps its icon to match.
                if (tagBool)
                    webView.loadUrl(newURL);
                else
                    webView.stopLoading();
                break;
            case R.id.shareBtn:
                takeShare();
                break;
            case R.id.moreBtn:
                ShowPopWindow();
                break;
            default:
                break;
            }
    }

    /**
     * Builds a fresh popup on each call from the shared createcompanywebpop layout; creatOnClick
     * handles its buttons.
     */
    private void ShowPopWindow() {
        final View view = LayoutInflater.from(this).inflate(R.layout.createcompanywebpop, null);
        pop = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        LinearLayout create_com_pop_title = (LinearLayout) view.findViewById(R.id.create_com_pop_title);
        create_com_pop_title.setVisibility(View.INVISIBLE);
        // The title row is INVISIBLE rather than GONE and fixed at 40 pixels high, so it still
        // takes up space above the buttons.
        create_com_pop_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40));

        Button creat_get = (Button) view.findViewById(R.id.creat_get);
        Button creat_getin = (Button) view.findViewById(R.id.creat_getin);
        Button creat_cancel = (Button) view.findViewById(R.id.creat_cancel);
        // The layout's three buttons are relabelled here as open in system browser, copy link and
        // cancel.
        creat_get.setText("用系统浏览器打开");
        creat_getin.setText("复制链接");
        creat_cancel.setText("取消");

        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        pop.update();
        pop.setAnimationStyle(R.style.popwin_anim_style);
        closePop();
        // Anchored to the decor view with bottom gravity and zero offsets, so it sits along the
        // bottom edge of the window.
        pop.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Every branch ends by closing the popup; the first two act on newURL, the address of the page
     * currently shown.
     */
    public void creatOnClick(View view) {
        switch (view.getId()) {

        case R.id.creat_get:
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(newURL);
            intent.setData(content_url);
            startActivity(intent);
            closePop();
            break;
        case R.id.creat_getin:
            // Copies newURL as plain text through the android.text clipboard service, then
            // confirms with a toast.
            android.text.ClipboardManager clip = (android.text.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(newURL);
            closePop();
            UserConfig.ShowToast(this, "网址已复制到粘贴板");
            break;
        case R.id.creat_cancel:
            closePop();
            break;
        default:
            break;
        }
    }

    private void closePop() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Sends newURL as both subject and body of a plain-text share through a system chooser.
     */
    private void takeShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, newURL);
        intent.putExtra(Intent.EXTRA_TEXT, newURL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "分享链接"));
    }

    /**
     * Back walks the WebView's history first; the activity handles back only when no earlier page
     * is left.
     */
    @Override
    public void onBackPressed() {

        if (webView == null)
            super.onBackPressed();
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * The WeChat API is created and registered before the layout; initView must come after
     * setContentView because it looks up views, and back and forward start disabled until progress
     * callbacks report history.
     */
    @Override
    public void setContentView() {
        // 初始化WXAPI
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        setContentView(R.layout.webviewlayout);
        initView();
        beforeBtn.setEnabled(false);
        nextBtn.setEnabled(false);
        webViewModel = WebViewModel.getInstance(this);
    }

    /**
     * Shared callback for both web and SSO authorization; only a valid token leads on to the Weibo
     * post.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WebviewActivityhasTitle.this, "授权异常 : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid token is stored and the post goes out at once; otherwise any returned code
            // is appended to the failure toast.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(WebviewActivityhasTitle.this, mAccessToken);
                Toast.makeText(WebviewActivityhasTitle.this, "授权成功", Toast.LENGTH_SHORT).show();

                // If the cached image is missing, it is decoded from the packaged /assets/hd.jpg
                // resource and written to HD_FILEPATH as JPEG, so the post has a file to attach; a
                // failed close is ignored.
                File file = new File(HD_FILEPATH);
                UserConfig.p(this, "这里1------------------------");
                if (!file.exists()) {
                    UserConfig.p(this, "这里2------------------------");
                    InputStream hdStream = getClass().getResourceAsStream("/assets/hd.jpg");
                    Bitmap hd_bp = BitmapFactory.decodeStream(hdStream);
                    try {
                        hdStream.close();
                    } catch (Exception e) {
                    }
                    UserConfig.BitmapToJpeg(HD_FILEPATH, hd_bp);

                }
                UserConfig.p(this, "这里3------------------------");
                // Post text is a random line from getlastShareString() followed by the site link;
                // handleMessage's postweibo branch reacts to the outcome.
                ConnectionModel.getInstance(WebviewActivityhasTitle.this).postweibo(myHandler, getlastShareString() + "http://cardsite.example/card.php/index/gj", HD_FILEPATH);
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\n获得code: " + code;
                }
                Toast.makeText(WebviewActivityhasTitle.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(WebviewActivityhasTitle.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dispatches on methodName and state from the message bundle: for insertContact, "1" means
     * saved and "0" failed; for postweibo, anything but "1" is a failure. After a successful post
     * the share is recorded through usershare, the page reloads, and webviewReflash is cleared so
     * onResume does not reload again.
     */
    @Override
    public void handleMessage(android.os.Message msg) {
        Bundle bundle = msg.getData();
        String state = bundle.getString("state");
        String methodName = bundle.getString("methodName");
        bundle.getString("error");

        if (methodName.equals("insertContact")) {
            if (state.equals("0")) {
                UserConfig.ShowToast(this, "保存失败");
            } else if (state.equals("1")) {
                UserConfig.ShowToast(this, "保存成功");
            }
        } else if (methodName.equals("postweibo")) {
            if (state.equals("1")) {
                ConnectionModel.getInstance(this).usershare(myHandler, "weibo");
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                webView.loadUrl(newURL);
                UserConfig.webviewReflash = false;
            } else {
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** 保存到本地 **/
    public void savetolacal(View v) {
        // Without a sid there is nothing to save, so no request is made; the result returns
        // through myHandler to handleMessage.
        if (sid == null || sid.equals("")) {
            return;
        }
        ConnectionModel.getInstance(this).getuserDataSavetoContact(sid, myHandler, true);
    }

    /** 弹出框分享 **/
    public void share() {
        // Reached from page scripts through Test.share(); the popup's buttons lead to the handlers
        // below.
        webViewModel.ShowPopWindow(this);
    }

    /** 新浪微博点击事件 **/
    public void sina_OnClick(View view) {
        // 标题、类型、动作、所属区域
        RecordModel.getInstance(this).saverecord(getTitle().toString(), "新浪微博", "click", "");
        // 关闭分享弹出框
        webViewModel.closePop();
        // An empty or missing stored token starts authorization: in the browser when the Weibo
        // client is absent, by SSO when it is installed.
        if (AccessTokenKeeper.readAccessToken(this).getToken() == null || AccessTokenKeeper.readAccessToken(this).getToken().equals("")) {
            if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                // 如果未安装微博客户端，使用网页授权
                mWeiboAuth.anthorize(new AuthListener());
            } else {
                mSsoHandler = new SsoHandler(WebviewActivityhasTitle.this, mWeiboAuth);
                mSsoHandler.authorize(new AuthListener());
            }
        } else {
            // 判断mAccessToken的合法性
            if (System.currentTimeMillis() > mAccessToken.getExpiresTime()) {
                // Token 已过期，清除已授权的信息后重新授权
                AccessTokenKeeper.clear(WebviewActivityhasTitle.this);
                // 如果没安装新浪微博，则用网页授权
                if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                    mWeiboAuth.anthorize(new AuthListener());
                } else {
                    mSsoHandler = new SsoHandler(WebviewActivityhasTitle.this, mWeiboAuth);
                    mSsoHandler.authorize(new AuthListener());
                }
            } else {
                // With a live token the post goes out directly, after the same image preparation
                // as in AuthListener.
                File file = new File(HD_FILEPATH);
                if (!file.exists()) {
                    InputStream hdStream = getClass().getResourceAsStream("/assets/hd.jpg");
                    Bitmap hd_bp = BitmapFactory.decodeStream(hdStream);
                    try {
                        hdStream.close();
                    } catch (Exception e) {
                    }
                    UserConfig.BitmapToJpeg(HD_FILEPATH, hd_bp);
                }
                ConnectionModel.getInstance(WebviewActivityhasTitle.this).postweibo(myHandler, getlastShareString() + "http://cardsite.example/card.php/index/gj", HD_FILEPATH);
            }
        }
    }

    /** 分享的随机获取方法 **/
    public String getlastShareString() {
        // The index from getRandom() selects one entry of WebViewModel.HD, so it has to stay
        // within that array's bounds.
        return WebViewModel.HD[webViewModel.getRandom()];
    }

    // 当SSO授权Activity退出时，该函数被调用。
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO authorization returns here as an activity result and is passed on to mSsoHandler,
        // which then calls AuthListener.
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /** 微信点击事件 **/
    public void wexin_OnClick(View view) {
        // UserConfig.PORW is a shared static marker; this handler sets it to weixin, while the
        // moments handler sets pengyou.
        UserConfig.PORW = "weixin";
        WXUtil.getInstance(this, api).sendMessage_ACT(false, getlastShareString(), HUODONG, "0", "http://cardsite.example/card.php/index/gj", "秀名片，赢豪礼", this);
        // 标题、类型、动作、所属区域
        RecordModel.getInstance(this).saverecord(getTitle().toString(), "微信", "click", "");
        webViewModel.closePop();
    }

    /** 开启微信 和朋友圈 **/
    public void weixinF_OnClick(View view) {
        // 标题、类型、动作、所属区域
        RecordModel.getInstance(this).saverecord(getTitle().toString(), "朋友圈", "click", "");
        webViewModel.closePop();
        UserConfig.PORW = "pengyou";
        // Same call as wexin_OnClick except that the first argument is true.
        WXUtil.getInstance(this, api).sendMessage_ACT(true, getlastShareString(), HUODONG, "0", "http://cardsite.example/card.php/index/gj", "秀名片，赢豪礼", this);
    }

    /** 分享邮件 **/
    public void mail_OnClick(View view) {
        // 标题、类型、动作、所属区域
        RecordModel.getInstance(this).saverecord(getTitle().toString(), "邮件", "click", "");
        webViewModel.closePop();

        Intent email = new Intent(Intent.ACTION_SEND);
        // The body is a random share line followed by the site link, with a fixed subject, offered
        // through a mail chooser.
        final String emailBody = getlastShareString() + "http://cardsite.example/card.php/index/gj";
        email.setType("plain/text");
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "秀名片，赢豪礼");
        email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        startActivity(Intent.createChooser(email, "请选择邮件分享方式"));
    }

    // 接收微博客户端请求的响应。
    // 当微博客户端唤起当前应用并进行分享时，该方法被调用。
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 map to success, cancel and failure toasts; any other code shows
        // nothing.
        switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, "分享失败" + "\n错误信息: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }

    /**
     * On every progress update, forward and back are enabled only when WebView history allows
     * them. At 100 it stores the final URL, sets tagBool, hides the bar and shows the reload icon;
     * below 100 it shows the stop icon and the bar with the current percentage.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            UserConfig.p(this, "newProgress: " + newProgress);
            if (view.canGoForward()) {
                nextBtn.setEnabled(true);
            } else {
                nextBtn.setEnabled(false);
            }
            if (view.canGoBack()) {
                beforeBtn.setEnabled(true);
            } else {
                beforeBtn.setEnabled(false);
            }

            if (newProgress == 100) {
                // Taken from the view at completion, so after redirects newURL holds the address
                // actually shown rather than the one first requested.
                newURL = view.getUrl();
                tagBool = true;
                progressBar1.setVisibility(View.GONE);
                reflreshBtn.setImageResource(R.drawable.web_bottom_reflresh_selector);
            } else {
                tagBool = false;
                reflreshBtn.setImageResource(R.drawable.web_bottom_stop_selector);
                if (progressBar1.getVisibility() == View.GONE)
                    progressBar1.setVisibility(View.VISIBLE);
                progressBar1.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            System.out.println("标提： " + title);
            // The page's own title replaces the title2 extra once it arrives.
            setTitle(title);
            super.onReceivedTitle(view, title);
        }
    }

    class MyWebChromeClient extends WebChromeClient {

    }

    public class Test {
        @JavascriptInterface
        public void tips(String string) {
            Toast.makeText(WebviewActivityhasTitle.this, string, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void tologin() {
            // tologin simply closes this activity.
            WebviewActivityhasTitle.this.finish();
        }

        @JavascriptInterface
        public void share() {
            WebviewActivityhasTitle.this.share();
        }
    }

    /**
     * The dialog is built only when alert is null, so repeated calls while it exists do nothing.
     * The no-title feature is requested before show(), and the content view is set after it
     * because the dialog installs its own content when first shown; the GIF view then plays
     * loadgif.
     */
    public void showloading() {
        if (alert == null) {
            alert = new AlertDialog.Builder(mContext).create();
            alert.setCanceledOnTouchOutside(false);
            alertWindow = alert.getWindow();

            alertWindow.setBackgroundDrawableResource(android.R.color.transparent);
            alertWindow.setBackgroundDrawable(new BitmapDrawable());

            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            try {
                if (!(alert.isShowing())) {
                    alert.show();
                }
            } catch (Exception e) {
            }
            alertWindow.setContentView(R.layout.updateloading);
            mGifView = (GifView) alertWindow.findViewById(R.id.loading_gif);
            mGifView.setGifImage(R.drawable.loadgif);

        }
    }

    /**
     * alert is cleared so the next showloading builds a new dialog; any exception, such as calling
     * this when no dialog exists, is swallowed.
     */
    public void loadingDiss() {
        try {
            alert.dismiss();
            alert = null;
            alertWindow.closeAllPanels();
            mGifView.setRun(false);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static UserConfig.webviewReflash flag triggers one reload of newURL when the
        // activity comes back to the foreground, then is cleared so the reload happens once.
        if (UserConfig.webviewReflash) {
            webView.loadUrl(newURL);
            UserConfig.webviewReflash = false;
        }
    }
}
