/*
 * Singleton that runs the app's network requests, contact reads and writes, and the shared loading
 * dialog. Each public request method creates an anonymous ConnectionTask and does its blocking
 * work in doInBackground. That work leaves a Message whose Bundle carries the request name under
 * METHODNAME and, for most requests, a STATE and ERROR pair. ConnectionTask shows the dialog in
 * onPreExecute when asked, then hides it and sends the stored Message to the caller's Handler in
 * onPostExecute, so one Handler can tell results apart by METHODNAME. Server calls are GET or
 * multipart requests on UserConfig.realIP carrying UserConfig.tokenValue, which many tasks first
 * refresh through loginsyn. The static mContext is replaced on every getInstance call, and tasks
 * read it when they run.
 */
package model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import cn.qy.v.R;
import cn.qy.v.share.sina.AccessTokenKeeper;
import cn.qy.v.template.TemplateModel;

import com.ant.liao.GifView;

import config.UserConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.FileUtils;
import tools.HttpDownloader;
import tools.JsonUtils;
import tools.SaveData_withPreferences;

import vo.Contacts;
import vo.FirstPic;
import vo.TemplateVo;
import vo.User;
import vo.Welcomenet;

public class ConnectionModel {
	/**
	 * Put under ERROR by several makemessage variants when a download returns the literal "false";
	 * other failures may leave ERROR null or empty instead, depending on the variant.
	 */
	public static final String ERROR_INFO = "网络连接失败，请重试！";
	/**
	 * Bundle keys the receiving Handler reads: METHODNAME is set in every Message built here, and
	 * STATE carries the status string, usually "1" for success and "0" for failure.
	 */
	public static final String STATE = "state";
	public static final String METHODNAME = "methodName";
	private static ConnectionModel connectionmodel = null;
	public static Context mContext;
	/**
	 * ERROR and STATUS are also field names in the server JSON. ERROR is reused as a Bundle key,
	 * but the JSON status value is copied under STATE, not STATUS.
	 */
	public static final String ERROR = "error";
	public static final String RESULT = "result";
	public static final String STATUS = "status";
	public static String PATH = Environment.getExternalStorageDirectory()
			+ "/qycc/photo/";

	/**
	 * Paging keys that makemessage_getTemplateTask reads from the top level of the template reply
	 * and copies into the Bundle under the same names.
	 */
	public static final String PAGE = "page";
	public static final String PAGECOUNT = "pagecount";
	public static final String COUNT = "count";

	/**
	 * Column order must match the *_INDEX constants below. The fifth column, "sort_key", has no
	 * constant and is read as position 4 in both contact readers; it is also the ORDER BY column
	 * of their queries.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID, "sort_key" };

	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	/** 头像ID **/
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	/** 联系人的ID **/
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	public static Boolean isConnecting = false;
	public static Boolean isdoing = false;

	/**
	 * Instance used only by downloadfile for its input stream; every other request calls the
	 * static HttpDownloader.download.
	 */
	public HttpDownloader httpDownloader = new HttpDownloader();
	/**
	 * Creates the instance on first use and always overwrites the static context with the
	 * argument, even when the instance exists. JsonUtils and the preferences helper keep the
	 * context from the first call, while tasks and dialogs use the latest one.
	 */
	public static ConnectionModel getInstance(Context mContext) {
		if (connectionmodel == null)
			connectionmodel = new ConnectionModel(mContext);
		ConnectionModel.mContext = mContext;
		return connectionmodel;
	}

	private JsonUtils jsonutils;
	/**
	 * The loading dialog, its window and the GIF view form one set per instance that all tasks
	 * share. showloading builds them only while alert is null, and loadingDiss clears alert. With
	 * overlapping tasks, the first task to finish hides the single dialog for all of them.
	 */
	private AlertDialog alert;
	private Window window;

	private GifView mGifView;
	/**
	 * Holds the most recent task started by getImgFromUrl, getTemplateTask or setTemplateTask;
	 * each new start overwrites it.
	 */
	private AsyncTask<String, String, String> asyncTask;

	SaveData_withPreferences saveData_withPreferences;

	// 获取本地联系人
	public void GetlocalContact(String subscribeClassName,
			final ArrayList<Contacts> contactArr, Handler handler) {
		// Reads every phone row into the caller's contactArr on the worker thread, with no loading
		// dialog. The list should be read only after the Handler gets "GetlocalContact". A null
		// cursor builds no message, so the Handler then hears nothing.
		new ConnectionTask(handler, false, subscribeClassName) {

			@Override
			protected String doInBackground(String... params) {
				System.out
						.println("==============================获取联系人===========================");
				ContentResolver resolver = mContext.getContentResolver();
				HashMap<String, String> contactsMap = new HashMap<String, String>();
				// 获取手机联系人
				Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
						PHONES_PROJECTION, null, null, "sort_key asc");
				if (phoneCursor != null) {
					// One Contacts entry per phone row, not per person: a contact with two numbers
					// yields two entries. Rows whose number is empty are skipped before any other
					// column is read.
					while (phoneCursor.moveToNext()) {
						// 得到手机号码
						Contacts contacts = new Contacts();
						
						contacts.phoneNumber = (phoneCursor
								.getString(PHONES_NUMBER_INDEX));
						// 得到联系人名称
						if (TextUtils.isEmpty(contacts.phoneNumber))
							continue;
						contacts.phoneName = phoneCursor
								.getString(PHONES_DISPLAY_NAME_INDEX);
						// Index 4 is the "sort_key" column of PHONES_PROJECTION, stored as
						// firstChar unchanged.
						contacts.firstChar = phoneCursor.getString(4);
						UserConfig.p(this, contacts.firstChar);
						// 得到联系人ID
						Long contactid = phoneCursor
								.getLong(PHONES_CONTACT_ID_INDEX);

						// 得到联系人头像ID
						Long photoid = phoneCursor
								.getLong(PHONES_PHOTO_ID_INDEX);

						// 得到联系人头像Bitamp
						if (photoid > 0) {
							// A photo id above zero means the contact has a picture, which is
							// opened through the contact URI built from the contact id. Rows
							// without one decode the bundled friends drawable again, a separate
							// Bitmap each time.
							Uri uri = ContentUris.withAppendedId(
									ContactsContract.Contacts.CONTENT_URI, contactid);
							InputStream input = ContactsContract.Contacts
									.openContactPhotoInputStream(resolver, uri);
							contacts.phonephoto = BitmapFactory
									.decodeStream(input);
						} else {
							contacts.phonephoto = BitmapFactory
									.decodeResource(mContext.getResources(),
											R.drawable.friends);
						}
						contactArr.add(contacts);
					}
					// Set only after the whole cursor has been read, so the Handler is told once,
					// after contactArr holds every row.
					makemessage("GetlocalContact");
					phoneCursor.close();
					return null;
				} else {
					return null;
				}

			}
		}.execute();
	}

	/**
	 * Private, so instances come only from getInstance. The helpers built here are bound to this
	 * first context for the life of the singleton.
	 */
	private ConnectionModel(Context mContext) {
		ConnectionModel.mContext = mContext;
		jsonutils = new JsonUtils(mContext);
		saveData_withPreferences = new SaveData_withPreferences(mContext);
	}

	public Context getmContext() {
		return mContext;
	}

	/**
	 * Writes the same static field getInstance writes, so it changes the context for every later
	 * task and dialog.
	 */
	public void setmContext(Activity mContext) {
		ConnectionModel.mContext = mContext;
	}

	/**
	 * Builds a client with HTTP 1.1, a UTF-8 content charset and a ThreadSafeClientConnManager
	 * registering http on port 80 and https on 443. The https scheme uses the default SSL factory
	 * with browser-compatible hostname checking. If any step throws, a plain DefaultHttpClient is
	 * returned instead. Only postweibo uses this; the upload methods create a bare
	 * DefaultHttpClient.
	 */
	public static HttpClient getNewHttpClient() {
		DefaultHttpClient client;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;

	}

	// 发送到微博
	public void postweibo(Handler handler, String shareString, String pic_url) {
		// Posts the text and a local image as a multipart upload to the Weibo statuses upload
		// endpoint, with the saved access token and the loading dialog shown. STATE is "1" when
		// the reply text contains "created_at", otherwise "0". When execute throws, response stays
		// null, no message is built and the Handler is not called.
		new ConnectionTask(handler, true, "") {
			private StringBody idstring;

			@Override
			protected String doInBackground(String... params) {
				String res = "1";
				String strResult = "";
				int statusCode = 0;
				HttpClient httpclient = getNewHttpClient();
				HttpPost httppost = new HttpPost(
						"https://upload.api.weibo.com/2/statuses/upload.json");
				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.STRICT);

				String encodeShare = "";
				try {
					// The text is URL-encoded before it becomes a multipart field, so the field
					// carries escapes; for example a space becomes "+" and each Chinese character
					// becomes three %XX groups.
					encodeShare = URLEncoder.encode(shareString, "UTF-8");
				} catch (UnsupportedEncodingException e2) {

					e2.printStackTrace();
				}

				try {
					idstring = new StringBody(encodeShare);
				} catch (UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}

				// 获取token
				ContentBody token = null;
				try {
					// The token is read from AccessTokenKeeper when the task runs, not when
					// postweibo is called, so a token saved in between is the one sent.
					token = new StringBody(AccessTokenKeeper
							.readAccessToken(mContext).getToken());
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();

				}
				mpEntity.addPart("status", idstring);
				mpEntity.addPart("access_token", token);
				// pic_url is a local file path, not a URL; FileBody reads that file while the
				// request executes.
				mpEntity.addPart("pic", new FileBody(new File(pic_url)));
				httppost.setEntity(mpEntity);

				HttpResponse response = null;
				try {
					response = httpclient.execute(httppost);
					strResult = EntityUtils.toString(response.getEntity());

					UserConfig.p(this, "strResult: " + strResult);

				} catch (ClientProtocolException e) {
					e.printStackTrace();

				} catch (IOException e) {

					e.printStackTrace();

				}

				if (response != null) {
					HttpEntity resEntity = response.getEntity();
					HttpParams params2 = response.getParams();
					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					// The connection manager is shut down on both branches, after the body has
					// already been read into strResult.
					httpclient.getConnectionManager().shutdown();
					UserConfig.p(this, "res： " + res);

					JSONObject json;
					try {
						json = new JSONObject(strResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Success is judged only by the presence of "created_at" in the reply text;
					// the HTTP status code and the parsed JSON do not affect STATE.
					if (strResult.contains("created_at")) {
						makemessage_postweibo("postweibo", "1");
					} else {
						makemessage_postweibo("postweibo", "0");
					}
				} else {
					httpclient.getConnectionManager().shutdown();
				}

				return "";
			}

		}.execute();
	}

	/**
	 * Synchronous twin of GetlocalContact, with the same query, filters and photo fallback. It
	 * runs on the calling thread, builds no message, and leaves contactArr unchanged when the
	 * query returns null. Every photo is decoded before it returns.
	 */
	public void getContactsyn(ArrayList<Contacts> contactArr) {
		System.out
				.println("==============================获取联系人===========================");
		ContentResolver resolver = mContext.getContentResolver();
		HashMap<String, String> contactsMap = new HashMap<String, String>();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, "sort_key asc");
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				Contacts contacts = new Contacts();
				
				contacts.phoneNumber = (phoneCursor.getString(PHONES_NUMBER_INDEX));
				// 得到联系人名称
				if (TextUtils.isEmpty(contacts.phoneNumber))
					continue;
				contacts.phoneName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				
				contacts.firstChar = phoneCursor.getString(4);
				UserConfig.p(this, contacts.firstChar);
			

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				// 得到联系人头像Bitamp
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
							contactid);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					contacts.phonephoto = BitmapFactory.decodeStream(input);
				} else {
					contacts.phonephoto = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.friends);
				}
				contactArr.add(contacts);

			}

			phoneCursor.close();
		}
	}
	/**
	 * 抓取网页头像
	 * @param handler 
	 * @param path
	 */
	public void gethtmlsrc(Handler handler, final String path) {
		FinalHttp finalhttp = new FinalHttp();
		// Downloads the page at path in the background, with the loading dialog, and prints what
		// the img pattern captures. No message is built, so the Handler is never called; only the
		// dialog shows and hides.
		new ConnectionTask(handler,true,"") {
			@Override
			protected String doInBackground(String... params) {
			
					String ss=HttpDownloader.download(path);
					// Without MULTILINE, "^" anchors to the start of the whole download, so the
					// page must begin with the tag. The group keeps the quotes: for <img
					// src="a.png"> the captured text is "a.png" with its quotes. The greedy .*
					// runs to the last quote followed by ">".
					String rgex =  "^<img src=(\".*\")>";
					Pattern pattern = Pattern.compile(rgex);
					if(ss!=null){
						Matcher m = pattern.matcher(ss);
						if(m.find()){
							// groupCount is 1 for this pattern, so the loop prints group 1 once,
							// and only for the first match.
							for(int i=0;i<m.groupCount();i++){
								System.out.println("找到的"+m.group(i+1));
							}
						}
					}
					return "";				
			}

		}.execute();
	}
	
	/**
	 * 从网络上下载文件 如图片文件，vcard文件
	 * @param url 文件的url
	 * @return 经普通字符串转化后的文件名字
	 */

	public String downloadfile(final String url){
		// Runs on the calling thread and blocks until the file is written. I/O errors are printed,
		// and the name is still returned, so the caller cannot tell from the result whether the
		// file exists.
		FileUtils fileUtils = new FileUtils();
		final String path =  url.replace("/", "_");
		try {
			  fileUtils.write2SDFromInput("/mnt/sdcard/vcard/",path,httpDownloader.getInputStreamFromUrl(url));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * Refreshes the token through loginsyn, then posts a browser-compatible multipart form with
	 * act, id, token and uploadfilename to UserConfig.upLoadImageUrl. The reply goes to
	 * makemessage under "upLoadImage". A failed request passes "", which fails JSON parsing and
	 * leaves STATE "0" with ERROR null.
	 */
	public void upLoadImage(String subscribeClassName, final String uploadfile,
			final String act, final String id, final boolean hasLoadingPage,
			final Handler handler) {
		
		new ConnectionTask(handler, hasLoadingPage, subscribeClassName) {

			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				String res = "1";
				String strResult = "";
				int statusCode = 0;
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);
				HttpPost httppost = new HttpPost(UserConfig.upLoadImageUrl);
				UserConfig.p(this, UserConfig.upLoadImageUrl);
				UserConfig.p(this, "res:" + uploadfile);
				File file = new File(uploadfile);
				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				ContentBody cbFile = new FileBody(file);
				ContentBody actstring = null;
				ContentBody idstring = null;
				try {
					UserConfig.p(this, "act:" + act);
					actstring = new StringBody(act);
				} catch (java.io.UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}

				try {
					UserConfig.p(this, "id: " + id);
					idstring = new StringBody(id);
					UserConfig.p(this, "id: " + id);
				} catch (UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}

				ContentBody token = null;
				try {
					// Read after loginsyn, so this carries the freshly fetched token when that
					// login succeeded, or the previous tokenValue when it failed.
					token = new StringBody(UserConfig.tokenValue);
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				mpEntity.addPart("act", actstring);
				mpEntity.addPart("id", idstring);
				mpEntity.addPart("token", token);
				// The file part is named "uploadfilename" here; upLoadCompanyImage names its file
				// part "uploadfile".
				mpEntity.addPart("uploadfilename", cbFile);
				httppost.setEntity(mpEntity);
				HttpResponse response = null;
				try {
					response = httpclient.execute(httppost);
					strResult = EntityUtils.toString(response.getEntity());
					UserConfig.p(this, "strResult: " + strResult);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (response != null) {
					HttpEntity resEntity = response.getEntity();
					HttpParams params2 = response.getParams();
					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					httpclient.getConnectionManager().shutdown();
					UserConfig.p(this, "res： " + res);
					JSONObject json;
					try {
						json = new JSONObject(strResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					makemessage("upLoadImage", strResult);
				} else {
					makemessage("upLoadImage", "");
				}

				return "";
			}

		}.execute();
	}

	/**
	 * Same flow as upLoadImage, posting only a token part and the file to
	 * UserConfig.upLoadCompanyImageUrl. The result is reported under "upLoadCompanyImage", again
	 * with "" after a failed request.
	 */
	public void upLoadCompanyImage(String subscribeClassName,
			final String uploadfile, final boolean hasLoadingPage,
			final Handler handler) {
		new ConnectionTask(handler, hasLoadingPage, subscribeClassName) {

			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				String res = "1";
				String strResult = "";
				int statusCode = 0;
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);
				HttpPost httppost = new HttpPost(
						UserConfig.upLoadCompanyImageUrl);
				UserConfig.p(this, UserConfig.upLoadCompanyImageUrl);
				UserConfig.p(this, "res:" + uploadfile);
				File file = new File(uploadfile);
				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				ContentBody cbFile = new FileBody(file);
				ContentBody token = null;
				try {
					token = new StringBody(UserConfig.tokenValue);
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				mpEntity.addPart("token", token);
				mpEntity.addPart("uploadfile", cbFile);
				httppost.setEntity(mpEntity);
				HttpResponse response = null;
				try {
					response = httpclient.execute(httppost);
					strResult = EntityUtils.toString(response.getEntity());
					UserConfig.p(this, "strResult: " + strResult);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (response != null) {
					HttpEntity resEntity = response.getEntity();
					HttpParams params2 = response.getParams();
					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					httpclient.getConnectionManager().shutdown();
					UserConfig.p(this, "res： " + res);
					JSONObject json;
					try {
						json = new JSONObject(strResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					makemessage("upLoadCompanyImage", strResult);
				} else {
					makemessage("upLoadCompanyImage", "");
				}

				return "";
			}

		}.execute();
	}

	/**
	 * Checks a password with the server, always showing the loading dialog. loginsyn refreshes the
	 * token, the password is sent through UserConfig.md5 with the token as a GET query, and
	 * makemessage_checkpasswdbyNet turns the raw reply into the message.
	 */
	public void checkpasswdbyNet(String subscribeClassName,
			final String password, Handler handler) {
		UserConfig.p(this, "正在执行");
		new ConnectionTask(handler, true, subscribeClassName) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP);
				urlStr.append("m.php/user/valid?");
				urlStr.append("password=");
				// md5 output is appended without URL encoding, so the query relies on that output
				// needing no escaping.
				urlStr.append(UserConfig.md5(password));
				urlStr.append("&token=");
				urlStr.append(UserConfig.tokenValue);
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr
						.toString());
				UserConfig.p(this, jsonString);
				makemessage_checkpasswdbyNet("checkpasswdbyNet", jsonString);
				return "";

			}

		}.execute();
	}

	/**
	 * Downloads link into the app cache directory as v_code.bmp and reports STATE "1" when the
	 * copy finishes, or "0" if any step throws. FileOutputStream truncates, so each call replaces
	 * the previous file. The bytes are written unchanged, whatever the image format.
	 */
	public void getImgFromUrl(String subscribeClassName,
			final boolean hasLoadingPage, Handler handler, final String link) {

		asyncTask = new ConnectionTask(handler, hasLoadingPage, subscribeClassName) {
			@Override
			protected String doInBackground(String... params) {
				try {
					// 建立一个新的连接
					URL url = new URL(link);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					DataInputStream in = new DataInputStream(conn
							.getInputStream());
					FileUtils fileutil = new FileUtils();
					fileutil.creatSDDir(mContext.getCacheDir()
							.getAbsolutePath());
					// Fixed name: concurrent calls write to the same file.
					File touxiangFile = new File(mContext.getCacheDir()
							.getAbsolutePath() + "/" + "v_code" + ".bmp");
					if (!touxiangFile.exists()) {
						touxiangFile.createNewFile();
					}
					DataOutputStream out = new DataOutputStream(
							new FileOutputStream(touxiangFile));
					byte[] buffer = new byte[8192];
					int count = 0;
					// 读取文件内容并且保存到文件中
					while ((count = in.read(buffer)) > 0) {
						// read returns -1 at end of stream, which ends the loop; the 8192-byte
						// buffer only sets the chunk size.
						out.write(buffer, 0, count);
					}
					out.close();
					in.close();
					UserConfig.p(this, "写入成功");
					makemessage_getImgFromUrl("getImgFromUrl", "1");

				} catch (Exception e) {
					e.printStackTrace();
					makemessage_getImgFromUrl("getImgFromUrl", "0");

					UserConfig.p(this, "下载异常");
				}
				return "";
			}
		}.execute("");

	}

	/**
	 * Changes the password: old and new values both go through UserConfig.md5 and are sent with
	 * the refreshed token to edit_pass. makemessage_getpasswdbyNet maps the reply.
	 */
	public void getpasswdbyNet(String subscribeClassName,
			final String oldpass, final String newpass, Handler handler) {
		UserConfig.p(this, "正在执行");
		new ConnectionTask(handler, true, subscribeClassName) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP);
				urlStr.append("m.php/user/edit_pass?");
				urlStr.append("oldpass=");
				urlStr.append(UserConfig.md5(oldpass));
				urlStr.append("&newpass=");
				urlStr.append(UserConfig.md5(newpass));
				urlStr.append("&token=");
				urlStr.append(UserConfig.tokenValue);
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr
						.toString());
				UserConfig.p(this, jsonString);
				makemessage_getpasswdbyNet("getpasswdbyNet", jsonString);
				return "";

			}

		}.execute();
	}

	/**
	 * Builds a URL only, with no network call and on the calling thread. It uses UserConfig.IP
	 * rather than realIP and appends both arguments as given; for example setUrl "x" and uSysid
	 * "7" give IP + "m.php/nocheck/qrcode?t=x&a=7".
	 */
	public String get_two_dimension_code(String setUrl, String uSysid) {
		StringBuilder urlStr = new StringBuilder();
		urlStr.append(UserConfig.IP);
		urlStr.append("m.php/nocheck/qrcode?");
		urlStr.append("t=");
		urlStr.append(setUrl);
		urlStr.append("&a=");
		urlStr.append(uSysid);
		UserConfig.p(this, urlStr.toString());
		return urlStr.toString();
	}

	/**
	 * Runs on a plain Thread with no Handler, dialog or message. It fetches the start image
	 * description, downloads the image to a new cache file and saves a FirstPic record when the
	 * download is non-empty.
	 */
	public void get_startpic() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP);
				urlStr.append("m.php/nocheck/start");
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr
						.toString());
				UserConfig.p(this, jsonString);
				String url = null;
				long expire = 0;
				try {
					JSONObject json = new JSONObject(jsonString);
					// Both values come from the "result" object. A missing key or a "false" reply
					// throws, leaving url null, which later skips the download. If "image" is read
					// but "expire" is missing, expire stays 0.
					url = json.getJSONObject("result").getString("image");
					expire = json.getJSONObject("result").getLong("expire");
				} catch (JSONException e) {
					UserConfig.p(this, "e: " + e);
					e.printStackTrace();
				}
				// The file name is the current millisecond count plus ".png", so each call writes
				// a new file and earlier ones stay in the cache.
				final String localurl = mContext.getCacheDir()
						.getAbsolutePath() + "/" + System.currentTimeMillis()
						+ ".png";

				final FirstPic firstPic = new FirstPic();
				firstPic.setExpire(expire);
				firstPic.setLocalurl(localurl);
				firstPic.setUrl(url);

				FinalHttp fp = new FinalHttp();
				// Downloads only when UserConfig.checkhasnet passes and a url was parsed.
				if (UserConfig.checkhasnet(mContext)&&url!=null) {
					fp.download(url, localurl, new AjaxCallBack<File>() {

						@Override
						public void onSuccess(File t) {

							UserConfig.p(this, "t: " + t.getAbsolutePath());
							UserConfig.p(this, "localurl: " + localurl);
							UserConfig.p(this, "size: " + t.length());
							// A zero-length file is not recorded, so a failed transfer that still
							// reports success leaves no FirstPic pointing at it.
							if (t.length() != 0) {
								MomeryModel.getinstance(mContext).getDb()
										.save(firstPic);
							}

							super.onSuccess(t);
						}

					});
				}

			}
		}).start();
	}

	/**
	 * Adds one contact through a single applyBatch and reports STATE "1" or "0" under
	 * "insertContact", with the loading dialog shown. Every optional argument adds rows only when
	 * non-null; an empty string still adds a row with an empty value.
	 */
	public void insertContact(String subscribeClassName, Handler handler,
			String name,

			String[] email, String[] mobilePhone, String[] domain,

			String company, String job, Bitmap photo, String notes, String CC,
			String nickName) {
		new ConnectionTask(handler, true, subscribeClassName) {

			@Override
			protected String doInBackground(String... params) {
			

				ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>();
				// 新建插入Contact
				int rawContactInsertIndex = operation.size();

				// This insert sits at index 0 of the batch. Every later insert uses
				// withValueBackReference to that index, so its RAW_CONTACT_ID is filled with the
				// id this insert produces. Null account type and name make the contact local to
				// the device.
				operation.add(ContentProviderOperation
						.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
						.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

				// 加入姓名
				operation
						.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
										name).build());

				// A non-null mobilePhone must hold at least three entries, because indexes 0, 1
				// and 2 are read without checks. They become the mobile, work and work-fax
				// numbers, in that order.
				if (mobilePhone != null) {

					// 加入手机号码
					System.out.println("加入手机号");
					operation
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(
											ContactsContract.Data.MIMETYPE,

											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											mobilePhone[0])
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
									.build());
					System.out.println("加入公司电话号码");
					operation
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(
											ContactsContract.Data.MIMETYPE,

											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											mobilePhone[1])
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
									.build());
					System.out.println("加入公司传真号码");
					operation
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											mobilePhone[2])
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
									.build());
				}
				// 加入Email

				if (email != null) {

					// One work-type Email row per array entry, in array order; an empty array adds
					// none.
					for (int i = 0; i < email.length; i++) {
						operation
								.add(ContentProviderOperation
										.newInsert(
												ContactsContract.Data.CONTENT_URI)
										.withValueBackReference(
												ContactsContract.Data.RAW_CONTACT_ID,
												rawContactInsertIndex)
										.withValue(
												ContactsContract.Data.MIMETYPE,

												ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
										.withValue(
												ContactsContract.CommonDataKinds.Email.DATA,
												email[i])
										.withValue(
												ContactsContract.CommonDataKinds.Email.TYPE,
												ContactsContract.CommonDataKinds.Email.TYPE_WORK)
										.build());
					}
				}

				if (domain != null) {
					// Same pattern as the emails: one work-type Website row per entry.
					for (int i = 0; i < domain.length; i++) {
						operation
								.add(ContentProviderOperation
										.newInsert(
												ContactsContract.Data.CONTENT_URI)
										.withValueBackReference(
												ContactsContract.Data.RAW_CONTACT_ID,
												rawContactInsertIndex)
										.withValue(
												ContactsContract.Data.MIMETYPE,
												ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
										.withValue(
												ContactsContract.CommonDataKinds.Website.URL,
												domain[i])
										.withValue(
												ContactsContract.CommonDataKinds.Website.TYPE,
												ContactsContract.CommonDataKinds.Website.TYPE_WORK)
										.build());
					}
				}
				// 工作单位与Title
				if (company != null) {
					// job is written as the title only inside this company row, so a job without a
					// company is not stored.
					operation
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Organization.COMPANY,
											company)
									.withValue(
											ContactsContract.CommonDataKinds.Organization.TYPE,
											ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
									.withValue(
											ContactsContract.CommonDataKinds.Organization.TITLE,
											job).build());
				}

				// 共享备注
				if (notes != null) {
					operation
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Note.NOTE,
											notes).build());
				}

				// Nickname
				if (nickName != null) {
					operation
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Nickname.NAME,
											nickName).build());
				}

				// The CC string goes into an instant-messaging row with the custom protocol; no
				// custom protocol label is set.
				if (CC != null) {
					operation
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Im.DATA,
											CC)
									.withValue(
											ContactsContract.CommonDataKinds.Im.PROTOCOL,
											ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM)
									.build());

				}

				// The Bitmap is compressed into bytes because the Photo row stores image data, not
				// a Bitmap.
				if (photo != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument 100 has no effect on the output.
					photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] imageInByte = baos.toByteArray();
 
					operation
							.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Photo.PHOTO,
											imageInByte).build());
				}

				try {
					// The whole batch is applied under the contacts authority. Any exception it
					// throws, including a permission failure, is caught and reported as STATE "0".
					mContext.getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, operation);
					makemessage_hasstatues("insertContact", "1");
				} catch (Exception e) {

					System.out.println("e： " + e.toString());
					e.printStackTrace();
					makemessage_hasstatues("insertContact", "0");
				}

				return "";
			}

		}.execute();

	}

	/**
	 * Refreshes the token with the given user, downloads getmycard, and parses the reply into that
	 * same User before the message is built. The Handler gets the raw status and error through
	 * makemessage_return_id.
	 */
	public void getUserbyNet(final User user, String userid, String user_sysid,
			boolean mustByNet, Handler handler, boolean centerLoading) {
		new ConnectionTask(handler, centerLoading, "") {

			@Override
			protected String doInBackground(String... params) {
				loginsyn(user);
				String jsonString = HttpDownloader.download(UserConfig.realIP
						+ "m.php/user/getmycard?token=" + UserConfig.tokenValue);
				// Runs before the message is built, so the user_id put into the Bundle is read
				// from the User after parsing.
				jsonutils.parseJson_to_User(jsonString, user, true);

				UserConfig.p(this, jsonString);
				makemessage_return_id("getUserbyNet", jsonString,
						user.getU_sysid());
				return "";
			}

		}.execute();

	}

	/**
	 * Fetches the recommend list, saves each entry as a Welcomenet, then reports the raw reply
	 * through makemessage_getwelcome_net. A parse failure stops the saving at that point, but the
	 * message is still built and sent.
	 */
	public void getwelcomeNet(Handler mHandler, boolean centerLoading) {
		new ConnectionTask(mHandler, centerLoading, "") {

			@Override
			protected String doInBackground(String... params) {
				String jsonString = HttpDownloader.download(UserConfig.realIP
						+ "m.php/nocheck/recommend");
				UserConfig.p(this, jsonString);
				try {
					JSONObject jsb = new JSONObject(jsonString);
					JSONArray jsonArray = jsb.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						Welcomenet welcomenet = new Welcomenet();

						// toString keeps each array entry's text as the url; the ids are the
						// 1-based array position, for example the third entry gets id 3.
						welcomenet.setUrl(jsonArray.get(i).toString());
						welcomenet.setId(i + 1);

						MomeryModel.getinstance(mContext).getDb()
								.save(welcomenet);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				makemessage_getwelcome_net("getwelcomeNet", jsonString);
				return "";
			}

		}.execute();
	}

	/**
	 * Sends the share type with the current token, without loginsyn, a dialog or a message, so the
	 * Handler is never called and the reply is discarded.
	 */
	public void usershare(Handler mHandler, final String type) {
		new ConnectionTask(mHandler, false, "") {

			@Override
			protected String doInBackground(String... params) {

				String jsonString = HttpDownloader.download(UserConfig.realIP
						+ "m.php/user/share?type=" + type + "&token="
						+ UserConfig.tokenValue);
				UserConfig.p(this, jsonString);
				return "";
			}

		}.execute();

	}

	/**
	 * Refreshes the token for the first User that MomeryModel's database returns, if there is one.
	 * With no stored user it does nothing, and UserConfig.tokenValue keeps its old value. It
	 * blocks on the network, which is why the tasks call it from doInBackground.
	 */
	public void loginsyn() {

		List<User> entity_user = MomeryModel.getinstance(mContext).getDb()
				.findAll(User.class);
		System.out.println("list:" + entity_user.size());
		// The first user in findAll order is used; no login flag is checked here.
		User user1 = entity_user.isEmpty() ? null : entity_user.get(0);

		if (user1 != null) {
			loginsyn(user1);
		}

	}

	/**
	 * Reads tokentime as a millisecond timestamp; a null or non-numeric value throws, is swallowed
	 * and leaves 0. On success the new token replaces UserConfig.tokenValue, is stored on the user
	 * and saved, and loginuid is set. Any failure changes nothing.
	 */
	public void loginsyn(User user) {
		long tokentime = 0;
		try {
			tokentime = Long.parseLong(user.getTokentime());
		} catch (Exception e) {

		}

		// The login runs when more than 10 ms have passed since tokentime. For example a tokentime
		// 5 ms old skips it, one 11 ms old runs it, and 0 always runs it.
		if (System.currentTimeMillis() - tokentime > 10) {
			String jsonString = HttpDownloader.download(UserConfig.realIP
					+ "m.php/nocheck/login?account=" + user.getU_account()
					+ "&password=" + user.getPassword());
			String token = null;
			try {
				// Expects the token at result.user.token. A "false" reply or a missing key throws
				// and is swallowed, leaving the previous token in place.
				token = (String) new JSONObject(jsonString)
						.getJSONObject("result").getJSONObject("user")
						.get("token");
				System.out.println("");
				UserConfig.tokenValue = token;
				user.setToken(token);
				MomeryModel.getinstance(mContext).save(user);
				UserConfig.loginuid = user.getU_sysid();
			} catch (Exception e) {

			}

		}
	}

	// 修改用户信息
	public void editUserinfobyNet(final User user, Handler mHandler,
			boolean centerLoading) {
		// Refreshes the token, then sends the card fields to savecard as one GET query. The reply
		// is parsed back into the same User and also reported through makemessage under
		// "editUserinfobyNet".
		new ConnectionTask(mHandler, centerLoading, "") {

			@Override
			protected String doInBackground(String... params) {
				loginsyn(user);
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP);
				urlStr.append("m.php/user/savecard?");
				urlStr.append("token=");
				urlStr.append(UserConfig.tokenValue);
				urlStr.append("&realname=");
				try {
					// Each text field is encoded as UTF-8; send_vcard is appended raw.
					// URLEncoder.encode does not accept null, so each encoded getter needs a
					// value.
					urlStr.append(URLEncoder.encode(user.getRealname(), "UTF-8"));
					urlStr.append("&jobs=");
					urlStr.append(URLEncoder.encode(user.getJobs(), "UTF-8"));
					urlStr.append("&company_name=");
					urlStr.append(URLEncoder.encode(user.getCompany_name(),
							"UTF-8"));
					urlStr.append("&phone=");
					urlStr.append(URLEncoder.encode(user.getCompany_phone(), "UTF-8"));
					urlStr.append("&homepage=");
					urlStr.append(URLEncoder.encode(user.getCompany_homepage(), "UTF-8"));
					urlStr.append("&fax=");
					urlStr.append(URLEncoder.encode(user.getCompany_fax(), "UTF-8"));
					urlStr.append("&send_vcard=");
					urlStr.append(user.getSend_vcard());
					urlStr.append("&address=");
					urlStr.append(URLEncoder.encode(user.getCompany_address(),
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				String jsonString = HttpDownloader.download(urlStr.toString());
				jsonutils.parseJson_to_User(jsonString, user, true);
				UserConfig.p(this, jsonString);
				makemessage("editUserinfobyNet", jsonString);
				return "";
			}

		}.execute();
	}

	// 用户注册
	public void regedit(final User user, Handler mHandler, boolean centerLoading) {
		// Registers a new account without calling loginsyn, so it sends whatever tokenValue holds
		// at that moment, along with the encoded profile fields. makemessage_for_regedit_save_user
		// then copies the account data from the reply into user and saves it.
		new ConnectionTask(mHandler, centerLoading, "") {

			@Override
			protected String doInBackground(String... params) {
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP);
				urlStr.append("m.php/nocheck/register?");
				urlStr.append("token=");
				urlStr.append(UserConfig.tokenValue);
				urlStr.append("&realname=");
				try {
					urlStr.append(URLEncoder.encode(user.getRealname(), "UTF-8"));
					urlStr.append("&jobs=");
					urlStr.append(URLEncoder.encode(user.getJobs(), "UTF-8"));
					urlStr.append("&company_name=");
					urlStr.append(URLEncoder.encode(user.getCompany_name(),
							"UTF-8"));
					urlStr.append("&phone=");
					urlStr.append(URLEncoder.encode(user.getCompany_phone(), "UTF-8"));
					urlStr.append("&mobile=");
					urlStr.append(URLEncoder.encode(user.getMobile(), "UTF-8"));
					urlStr.append("&email=");
					urlStr.append(URLEncoder.encode(user.getEmail(), "UTF-8"));
					urlStr.append("&homepage=");
					urlStr.append(URLEncoder.encode(user.getCompany_homepage(), "UTF-8"));
					urlStr.append("&address=");
					urlStr.append(URLEncoder.encode(user.getCompany_address(),
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_for_regedit_save_user(user, "regedit", jsonString);
				return "";
			}

		}.execute();
	}

	// 获取模板列表
	public void getTemplateTask(String subscribeClassName,
			boolean hasLoadingPage, Handler handler, final String page,
			final String pagesize, final ArrayList<TemplateVo> modelList) {
		// Refreshes the token, then clears modelList on the worker thread before downloading the
		// requested page. makemessage_getTemplateTask refills the list and saves each entry.
		// Because the caller shares the list, it is empty or partly filled until the Handler
		// message arrives.
		asyncTask = new ConnectionTask(handler, hasLoadingPage,
				subscribeClassName) {
			@Override
			protected String doInBackground(String... params) { // 耗时方式在此调用
				loginsyn();
				modelList.clear();
				String jsonString = HttpDownloader.download(UserConfig.realIP
						+ "m.php/user/theme?token=" + UserConfig.tokenValue
						+ "&page=" + page + "&pagesize=" + pagesize);
				UserConfig.p(this, jsonString);
				makemessage_getTemplateTask("getTemplateTask", jsonString,
						modelList);
				return "";
			}
		}.execute("");
	}

	// 设置模板
	public void setTemplateTask(String subscribeClassName,
			boolean hasLoadingPage, Handler handler, final String value) {
		// Sets the user_theme setting to value without refreshing the token first.
		// makemessage_setTemplateTask reports the server status and error.
		asyncTask = new ConnectionTask(handler, hasLoadingPage,
				subscribeClassName) {
			@Override
			protected String doInBackground(String... params) { // 耗时方式在此调用
				String jsonString = HttpDownloader.download(UserConfig.realIP
						+ "m.php/user/set_setting?" + "token="
						+ UserConfig.tokenValue
						+ "&setting=user_theme&value=" + value);
				UserConfig.p(this, jsonString);
				makemessage_setTemplateTask("setTemplateTask", jsonString);
				return "";
			}
		}.execute("");
	}

	/**
	 * Called from onPreExecute on the UI thread. It builds and shows the untitled dialog with a
	 * transparent background only when none exists, then installs the GIF layout. The content is
	 * set on the window after show.
	 */
	public void showloading() {
		if (alert == null) {
			alert = new AlertDialog.Builder(mContext).create();
			alert.setCanceledOnTouchOutside(false);
			window = alert.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.setBackgroundDrawable(new BitmapDrawable());

			// Requested before show, because window features must be requested before the dialog's
			// content is created.
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			try {
				if (!alert.isShowing())
					alert.show();

			} catch (Exception e) {
			}
			// Runs even if show threw above, because that exception is swallowed.
			window.setContentView(R.layout.updateloading);
			mGifView = (GifView) window.findViewById(R.id.loading_gif);

			mGifView.setGifImage(R.drawable.loadgif);

		}

	}

	/**
	 * Hides the dialog, clears alert so the next showloading builds a new one, and stops the GIF.
	 * When no dialog exists, alert is null, the call throws and the exception is swallowed, so a
	 * repeated call has no effect.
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

	// 保存通讯录到本地
	public void getuserDataSavetoContact(String user_sid, Handler mHandler,
			boolean centerLoading) {

		// Refreshes the token, downloads the card for account user_sid, caches its picture, and on
		// status "1" hands the data to insertContact. Only failures are reported from this task,
		// as "insertContact" with STATE "0". On success the nested insertContact task sends its
		// own result to the same Handler.
		new ConnectionTask(mHandler, centerLoading, "") {

			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP);
				urlStr.append("m.php/user/getmycard?");
				urlStr.append("token=");
				urlStr.append(UserConfig.tokenValue);
				urlStr.append("&account=");
				urlStr.append(user_sid);
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);

				User user = new User();
				jsonutils.parseJson_to_User(jsonString, user, false);

				// The literal "false" reply counts as a download failure and is reported as STATE
				// "0".
				if (!jsonString.equals("false")) {
					try {
						JSONObject json = new JSONObject(jsonString);
						String status = json.getString("status");
						// The cached picture is named "<account>_icon.bmp" in the cache directory,
						// so each account keeps one copy.
						File filetouxiang = new File(mContext.getCacheDir()
								.getAbsolutePath()
								+ "/"
								+ user.getU_account()
								+ "_icon"
								+ ".bmp");
						// The picture is downloaded again when the cached file is missing or holds
						// 10 bytes or fewer. For example an existing 8-byte file is refetched,
						// while a 2 KB file is reused.
						final Bitmap timg;
						// 如果缓存中没有图片，则从网络上下载图片

						if (!filetouxiang.exists()
								|| filetouxiang.length() <= 10) {

							// 建立一个新的连接
							if (!filetouxiang.exists()) {
								filetouxiang.createNewFile();
							}
							URL url = new URL(user.getPic_url());
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							DataInputStream in = new DataInputStream(conn
									.getInputStream());
							FileUtils fileutil = new FileUtils();
							fileutil.creatSDDir(mContext.getCacheDir()
									.getAbsolutePath());
							DataOutputStream out = new DataOutputStream(
									new FileOutputStream(filetouxiang));
							byte[] buffer = new byte[8192];
							int count = 0;
							// 读取文件内容并且保存到文件中
							while ((count = in.read(buffer)) > 0) {
								out.write(buffer, 0, count);
							}
							out.close();
							in.close();
						}
						// Returns null when the file cannot be decoded, in which case
						// insertContact gets a null photo and adds no Photo row.
						timg = BitmapFactory.decodeFile(filetouxiang
								.getAbsolutePath());

						// A fixed note text, added as the Note row of every contact saved this
						// way.
						String notes = "微名片来自 http://vcard.example";
						if (status.equals("1")) {
							// 联系人任务带加载框，须在主线程启动
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// The three-number array follows insertContact's mobile, work,
									// work-fax order. Passing "" rather than null as nickName
									// still adds a Nickname row with an empty name. handler here
									// is this task's Handler, so the insert result reaches the
									// same caller.
									insertContact("", handler, user.getRealname(),
											new String[] { user.getEmail() },
											new String[] { user.getMobile(),
													user.getCompany_phone(),
													user.getCompany_fax() },
											new String[] {
													"http://" + user.getU_account()
															+ ".vcard.example",
													user.getCompany_homepage() },
											user.getCompany_name(), user.getJobs(),
											timg, notes, "微名片帐号:"
													+ user.getU_account(), "");
								}
							});
						}
					} catch (Exception e) {
						makemessage_hasstatues("insertContact", "0");
						e.printStackTrace();
					}
				} else {
					makemessage_hasstatues("insertContact", "0");
				}
				return "";
			}

		}.execute();

	}

	/**
	 * Base of every request in this class. doInBackground does the blocking work and calls one
	 * makemessage variant to leave a Message in the message field. onPostExecute, on the UI
	 * thread, hides the dialog if one was requested and sends that Message. A task that builds no
	 * message sends nothing. As an inner class it uses the outer instance's dialog, context and
	 * helpers.
	 */
	abstract class ConnectionTask extends AsyncTask<String, String, String> {

		Dialog dialog;
		ImageView imageView;
		Boolean dialogflag = false;
		String subscribename = " ";
		Message message = null;
		public Boolean iscancle = false;
		Handler handler;

		/**
		 * Stores the Handler for the result, whether to show the shared loading dialog, and the
		 * name passed by the caller.
		 */
		public ConnectionTask(Handler handler, Boolean dialogflag,
				String classname) {
			this.dialogflag = dialogflag;
			this.subscribename = classname;
			this.handler = handler;
		}

		/**
		 * Order: image update if an ImageView is set, then dialog dismissal, then the Message. A
		 * null handler or a null message skips sending.
		 */
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			UserConfig.p(this, "更新流程：加载更新之后");
			if (imageView != null) {
				UserConfig.p(this, "result:" + result);

				imageView.setImageBitmap(UserConfig.set_bitmapphoto(result));
			}

			// Each task that showed the dialog also dismisses it here, and a task that did not
			// show it leaves the dialog alone.
			if (dialogflag) {
				UserConfig.p(this, "loading消失");
				loadingDiss();
			}
			if (handler != null && message != null) {

				UserConfig.p(this, "更新流程：发送信息");
				UserConfig.p(this, "handler发送");
				handler.sendMessage(message);
			}

		}

		/**
		 * Runs on the UI thread before doInBackground, which is why the dialog is shown here
		 * rather than from the worker.
		 */
		@Override
		protected void onPreExecute() {
			UserConfig.p(this, "更新流程：加载更新之后");
			super.onPreExecute();
			if (dialogflag) {
				UserConfig.p(this, "loading展示");
				showloading();

			}

		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);

		}

		@Override
		protected abstract String doInBackground(String... params); // 进程主要耗时在此调用

		/**
		 * Carries only METHODNAME, so a receiver reading STATE gets null.
		 */
		public void makemessage(String methodname) {
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(METHODNAME, methodname);
			message.setData(bundle);
		}

		public void makemessage_hasstatues(String methodname, String status) {
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(METHODNAME, methodname);
			bundle.putString(STATE, status);
			message.setData(bundle);
		}

		/**
		 * A "false" reply becomes "0" with ERROR_INFO. Otherwise both status and error must be
		 * present in the JSON: a missing key throws, and both fall back to "0" and ERROR_INFO.
		 */
		public void makemessage_setTemplateTask(String methodname,
				String jsonString) {
			String status = null;
			String error = null;
			if (jsonString.equals("false")) {
				status = "0";
				error = ConnectionModel.ERROR_INFO;
			} else {
				try {
					JSONObject jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					error = jsb.getString(ERROR);
				} catch (JSONException e) {

					e.printStackTrace();
					status = "0";
					error = ConnectionModel.ERROR_INFO;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();

			bundle.putString(STATE, status);
			bundle.putString(ERROR, error);
			bundle.putString(METHODNAME, methodname);
			message.setData(bundle);
		}

		/**
		 * Same mapping as makemessage_setTemplateTask, applied to the recommend reply.
		 */
		public void makemessage_getwelcome_net(String methodname,
				String jsonString) {

			String status = null;
			String error = null;
			if (jsonString.equals("false")) {
				status = "0";
				error = ConnectionModel.ERROR_INFO;
			} else {
				try {
					JSONObject jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					error = jsb.getString(ERROR);
				} catch (JSONException e) {

					e.printStackTrace();
					status = "0";
					error = ConnectionModel.ERROR_INFO;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();

			bundle.putString(STATE, status);
			bundle.putString(ERROR, error);
			bundle.putString(METHODNAME, methodname);
			message.setData(bundle);
		}

		/**
		 * Reads status, error, page, pagecount and count from the top level, and theme and list
		 * from "result". On status "1", each list item becomes a TemplateVo, marked selected "1"
		 * when its value equals theme, then saved and appended to modellist. Any exception,
		 * including a null jsonArray after a failed parse, turns the result into "0" with
		 * ERROR_INFO; items appended before the failure stay in the list.
		 */
		public void makemessage_getTemplateTask(String methodname,
				String jsonString, ArrayList<TemplateVo> modellist) {
			String status = null;
			String error = null;
			String page = null;
			String pagecount = null;
			String count = null;
			if (jsonString.equals("false")) {
				status = "0";
				error = ConnectionModel.ERROR_INFO;
			} else {
				JSONObject jsb = null;
				JSONArray jsonArray = null;
				try {
					jsb = new JSONObject(jsonString);
					// result里面的value的模板数据
					jsonArray = jsb.getJSONObject("result").getJSONArray(
							"list");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// If the first parse failed, jsb is null and this line throws, and the catch below
				// turns the result into STATE "0".
				try {
					status = jsb.getString(STATUS);
					if (status.equals("1")) {
						status = "1";
						error = jsb.getString(ERROR);
						page = jsb.getString(PAGE);
						String themeValue = jsb.getJSONObject("result")
								.getString("theme");
						pagecount = jsb.getString(PAGECOUNT);
						count = jsb.getString(COUNT);
						for (int i = 0; i < jsonArray.length(); i++) {
							TemplateVo templateVo = new TemplateVo();
							String value = jsonArray.getJSONObject(i)
									.getString("value");
							String image = jsonArray.getJSONObject(i)
									.getString("image");
							templateVo.setImage(image);
							templateVo.setValue(value);
							TemplateModel.getInstance(mContext)
									.setCheckValue(themeValue);
							// For example with theme "b" and list values "a" and "b", the first
							// item gets selected "0" and the second "1"; with no match, every item
							// gets "0".
							if (themeValue.equals(value)) {
								templateVo.setSelected("1");
							} else {
								templateVo.setSelected("0");
							}

							MomeryModel.getinstance(mContext).save(templateVo);
							modellist.add(templateVo);
						}

					} else {
						status = "0";
						error = jsb.getString(ERROR);
					}

				} catch (Exception e) {
					UserConfig.p(this, "e: + " + e.toString());
					status = "0";
					error = ConnectionModel.ERROR_INFO;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();

			bundle.putString(STATE, status);
			bundle.putString(ERROR, error);
			bundle.putString(PAGE, page);
			bundle.putString(PAGECOUNT, pagecount);
			bundle.putString(COUNT, count);
			bundle.putString(METHODNAME, methodname);
			message.setData(bundle);
		}

		/**
		 * ERROR is always "" here; the outcome is only in STATE.
		 */
		public void makemessage_postweibo(String methodname, String status) {
			message = new Message();
			Bundle bundle = new Bundle();

			bundle.putString(METHODNAME, methodname);
			bundle.putString(STATE, status);
			bundle.putString(ERROR, "");
			message.setData(bundle);

		}

		/**
		 * A "false" or empty reply becomes "0" with ERROR_INFO. Otherwise status and error are
		 * read independently, and each failure leaves its value null. A null status becomes STATE
		 * "0", while a null error is put as null. user_id is the value the caller passed.
		 */
		public void makemessage_return_id(String methodname, String jsonString,
				String userId) {
			message = new Message();
			Bundle bundle = new Bundle();

			String status = null;
			String error = null;
			if (jsonString.equals("false") || jsonString.equals("")) {
				status = "0";
				error = ConnectionModel.ERROR_INFO;
			} else {
				JSONObject jsb = null;
				try {
					jsb = new JSONObject(jsonString);
				} catch (JSONException e1) {

					e1.printStackTrace();
				}

				try {
					status = jsb.getString(STATUS);
				} catch (Exception e) {

				}
				try {
					error = jsb.getString(ERROR);

				} catch (Exception e) {

				}
			}

			bundle.putString(METHODNAME, methodname);
			// Bundle.putString accepts null, so this branch only decides what STATE shows, never
			// whether the key exists.
			if (status == null) {
				bundle.putString(STATE, "0");
			} else {
				bundle.putString(STATE, status);
			}

			bundle.putString("user_id", userId);
			bundle.putString(ERROR, error);
			message.setData(bundle);
		}

		/**
		 * Maps the registration reply like makemessage_return_id. It also copies the new account
		 * from result.user into user, saves it as logged in, and sets tokenValue. user_id in the
		 * Bundle is the uid, or null when it could not be read.
		 */
		public void makemessage_for_regedit_save_user(User user,
				String methodname, String jsonString) {
			message = new Message();
			Bundle bundle = new Bundle();
			String status = null;
			String error = null;
			String uid = null;

			if (jsonString.equals("false") || jsonString.equals("")) {
				status = "0";
				error = ConnectionModel.ERROR_INFO;
			} else {
				JSONObject jsb = null;
				try {
					jsb = new JSONObject(jsonString);
				} catch (JSONException e1) {

					e1.printStackTrace();
				}

				try {
					status = jsb.getString(STATUS);
				} catch (Exception e) {

				}
				try {
					error = jsb.getString(ERROR);

				} catch (Exception e) {

				}

				// A missing "result" or "user" object throws here and is caught below, so the
				// status and error read above are still reported.
				try {
					JSONObject jsab = jsb.getJSONObject("result")
							.getJSONObject("user");
					try {
						{
							// uid is assigned before the other keys are read. A reply whose user
							// lacks, for example, "mobile" still returns user_id but leaves user
							// and tokenValue unchanged, because every setter comes after the
							// reads.
							uid = "" + jsab.getInt("uid");
							String mobile = (String) jsab.get("mobile");
							String password = (String) jsab.get("pwd");
							String useraccount = (String) jsab
									.get("useraccount");
							UserConfig.p(this, "更新网络之后");
							String token = (String) jsab.get("token");
							user.setU_sysid(uid);
							user.setId(uid);
							user.setMobile(mobile);
							user.setPassword(password);
							user.setU_account(useraccount);
							user.setIslogin("1");
							user.setToken(token);
							// tokentime is set to now, so loginsyn skips its login only if called
							// within the next 10 ms.
							user.setTokentime(System.currentTimeMillis() + "");
							UserConfig.tokenValue = token;
							UserConfig.pl_entity_value(user);
							MomeryModel.getinstance(mContext).save(user);
							User savedUser = MomeryModel.getinstance(mContext)
									.getFromDataBase(User.class,
											"islogin = '1'");
							UserConfig.pl_entity_value(savedUser);

						}
					} catch (Exception e) {
						System.out.println("e: " + e.toString());
						e.printStackTrace();
					}

				} catch (Exception e) {
					System.out.println("e: " + e.toString());
					e.printStackTrace();
				}

			}

			bundle.putString(METHODNAME, methodname);
			if (status == null) {
				bundle.putString(STATE, "0");
			} else {
				bundle.putString(STATE, status);
			}

			bundle.putString("user_id", uid);
			bundle.putString(ERROR, error);
			message.setData(bundle);
		}

		/**
		 * General reply mapping. Only the literal "false" gets ERROR_INFO. An empty or unparsable
		 * reply, for example "", makes jsb null, both reads throw, STATE becomes "0" and ERROR
		 * stays null.
		 */
		public void makemessage(String methodname, String jsonString) {
			message = new Message();
			Bundle bundle = new Bundle();

			String status = null;
			String error = null;
			// Only this exact string is treated as a failed download; other text goes to the JSON
			// parser.
			if (jsonString.equals("false")) {
				status = "0";
				error = ConnectionModel.ERROR_INFO;
			} else {
				JSONObject jsb = null;
				try {
					jsb = new JSONObject(jsonString);
				} catch (JSONException e1) {

					e1.printStackTrace();
				}

				try {
					status = jsb.getString(STATUS);
				} catch (Exception e) {

				}
				try {
					error = jsb.getString(ERROR);

				} catch (Exception e) {

				}
			}

			bundle.putString(METHODNAME, methodname);
			System.out.println("state========1======" + status);
			if (status == null) {
				bundle.putString(STATE, "0");
			} else {
				bundle.putString(STATE, status);
			}

			bundle.putString(ERROR, error);
			message.setData(bundle);
		}

		/**
		 * Carries the "1" or "0" passed in from getImgFromUrl, with ERROR always "".
		 */
		public void makemessage_getImgFromUrl(String methodname, String status) {

			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(METHODNAME, methodname);
			bundle.putString(STATE, status);
			bundle.putString(ERROR, "");
			message.setData(bundle);
		}

		/**
		 * status and error start as "". A "false" reply gives STATE "" and ERROR_INFO. A parsed
		 * reply with both keys copies them. If "status" is read but "error" is missing, STATE
		 * holds the status and ERROR stays "".
		 */
		public void makemessage_checkpasswdbyNet(String methodname,
				String jsonString) {
			message = new Message();
			Bundle bundle = new Bundle();

			String status = "";
			String error = "";
			if (jsonString.equals("false")) {
				error = ConnectionModel.ERROR_INFO;
			} else {

				try {
					JSONObject jsonObject = new JSONObject(jsonString);

					status = jsonObject.getString("status");
					error = jsonObject.getString("error");

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
			bundle.putString(METHODNAME, methodname);
			if (status == null) {
				error = ConnectionModel.ERROR_INFO;
			} else {
				bundle.putString(STATE, status);
			}

			bundle.putString(ERROR, error);
			message.setData(bundle);

		}

		/**
		 * Same mapping as makemessage_checkpasswdbyNet, reported under the password-change request
		 * name.
		 */
		public void makemessage_getpasswdbyNet(String methodname,
				String jsonString) {
			message = new Message();
			Bundle bundle = new Bundle();

			String status = "";
			String error = "";
			if (jsonString.equals("false")) {
				error = ConnectionModel.ERROR_INFO;
			} else {

				try {
					JSONObject jsonObject = new JSONObject(jsonString);

					status = jsonObject.getString("status");
					error = jsonObject.getString("error");

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
			bundle.putString(METHODNAME, methodname);
			if (status == null) {
				error = ConnectionModel.ERROR_INFO;
			} else {
				bundle.putString(STATE, status);
			}

			bundle.putString(ERROR, error);
			message.setData(bundle);

		}
	}
}
