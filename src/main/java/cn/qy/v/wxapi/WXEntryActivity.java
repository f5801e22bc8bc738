/*
 * Receives share results from the IWXAPI SDK and shows the logged-in user's card page in a WebView
 * that ignores touches. onCreate builds the API object, hands it the launch intent, registers the
 * app id and keeps the intent extras, which share later passes on. onResp closes the screen and
 * toasts the outcome. Only on success does it set a refresh flag and report the share by the kind
 * held in UserConfig.PORW.
 */
package cn.qy.v.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.qy.v.R;
import cn.qy.v.setting.AboutPersonCardActivity;
import cn.qy.v.utils.WXUtil;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;

import vo.User;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private Button wxBtn;
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	private String share_imgpath;
	private User user;
	Bundle bundle;
	WebView webView;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// Handing over the intent lets the SDK call onReq or onResp when this activity was started
		// to deliver a result.
		api.handleIntent(getIntent(), this);

		api.registerApp(APP_ID);
		System.out.println("执行");


		bundle = getIntent().getExtras();

		initView();
	}

	private void initView(){
		// Loads the row whose islogin column is '1'; its account name builds both the page URL
		// below and the share link.
		user = MomeryModel.getinstance(this).getFromDataBase(User.class, "islogin = '1'");
		setContentView(R.layout.weixinwebview);
		webView = (WebView) findViewById(R.id.webView1);
		
		// Appends the app version code to the user agent string, so pages can tell which app
		// version made the request.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
                + " vcard/" + AboutPersonCardActivity.getVersionCode( this));
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {            
		        
		        // Returning true consumes every touch, so the page can be neither scrolled nor
		        // tapped.
		        return true;
		    }
		});
		webView.loadUrl("http://"+ user.getU_account() +".card.example");
	}
	private void setFunction() {
		wxBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				WXUtil wxUtil = WXUtil.getInstance(WXEntryActivity.this, api);
				boolean result = wxUtil.isInstallWx(WX_PACKAGE_NAME);

				if (result) {
					Toast.makeText(WXEntryActivity.this, "已安装微信", Toast.LENGTH_SHORT).show();
					wxBtn.setVisibility(View.GONE);
				} else {
					Toast.makeText(WXEntryActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void onReq(BaseReq req) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Updates the stored intent before handling it, so later getIntent calls see the newest
		// intent when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void onResp(BaseResp resp) {
		// finish only schedules the close; the rest of this method still runs, so the toast and
		// the statistics below are still issued.
		finish();
		String result = "";
		switch (resp.errCode) {

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送失败";
			break;
		case BaseResp.ErrCode.ERR_OK:

			result = "发送成功";
			break;
		default:
			result = "出现异常";
			break;
		}
		// Success is detected by comparing message text, so changing the ERR_OK string in the
		// switch also changes this test.
		if(result.equals("发送成功")){
				UserConfig.webviewReflash=true;
				UserConfig.p(this,"提交分享统计");
			// Only the values weixin and pengyou report a share; any other value reports nothing.
			if(UserConfig.PORW.equals("weixin")){
				ConnectionModel.getInstance(this).usershare(null, "weixin");
			}else if(UserConfig.PORW.equals("pengyou")){
				ConnectionModel.getInstance(this).usershare(null, "pengyou");
			}
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	public void finish(View view) {
		finish();
	}

	public void share(View view) {
		// A non-empty picture URL selects the link-and-image message; otherwise a text-only
		// message is sent with nulls for the image, link and title.
		if (user.getPic_url() != null && !user.getPic_url().equals("")) {
			
				// A failed image share is reported, and the activity still finishes afterwards.
				try {
					share_imgpath = this.getCacheDir() + "/icon.png";
					WXUtil wxUtil = WXUtil.getInstance(WXEntryActivity.this, WXAPIFactory.createWXAPI(this, APP_ID, true));
				wxUtil.sentmessagetoChat(false,getResources().getString(R.string.share_content), share_imgpath, "0","http://"+user.getU_account()+".card.example",user.getRealname()+"的微名片", bundle);
			} catch (Exception e) {
				Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			WXUtil wxUtil = WXUtil.getInstance(WXEntryActivity.this, WXAPIFactory.createWXAPI(this, APP_ID, true));
			wxUtil.sentmessagetoChat(false, getResources().getString(R.string.share_content), null, null, null, null, bundle);
		}
		// Reached from both branches and after a caught failure, so the screen closes after the
		// share attempt.
		finish();
	}
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
