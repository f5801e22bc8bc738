/*
 * Checks for a newer app version. checkUpdate fetches the update JSON on a background thread and
 * posts it to the main thread. There, showResult compares the server's versionCode with the
 * installed one and may show a dialog. Accepting the dialog downloads the APK with FinalHttp to
 * vcard/vcard.apk on external storage and opens the package installer on success.
 */
package cn.qy.v.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import config.UserConfig;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

import tools.SaveData_withPreferences;

/**
 * Asks the server for the newest version and offers to download and install it.
 */
public class UpdateManager {

	private static UpdateManager updateManager;
	private Context context;
	/**
	 * Bound to the main looper, so results can show toasts and dialogs whichever thread ran the
	 * check.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public static UpdateManager getInstance(Context context) {
		if (updateManager == null)
			updateManager = new UpdateManager();
		// Replaced on every call, so the single instance always holds the context of the last
		// caller.
		updateManager.context = context;
		return updateManager;
	}

	/** manual: the user asked, so "latest" and failures are reported too. */
	public void checkUpdate(final boolean manual) {
		// Captured now, so a later getInstance call with another context does not change where
		// this result is shown.
		final Context c = context;
		new Thread() {
			@Override
			public void run() {
				final String json = new Http().GET(UserConfig.IP + "m.php/nocheck/update");
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(c, json, manual);
					}
				});
			}
		}.start();
	}

	private void showResult(Context c, String json, boolean manual) {
		// The check time is saved before parsing, so failed checks are recorded too.
		new SaveData_withPreferences(c).saveDatas_long("update_time", System.currentTimeMillis());
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A status other than "1" becomes an exception carrying the server error, so it takes
			// the same failure path as bad JSON.
			if (!jsonObject.getString("status").equals("1")) {
				throw new Exception(jsonObject.getString("error"));
			}
			JSONObject result = jsonObject.getJSONObject("result");
			int versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
			// Only a strictly greater versionCode offers an update. Example: with 5 installed, a
			// server value of 6 shows the dialog, while 5 shows "latest" only on a manual check.
			if (result.getInt("versionCode") > versionCode) {
				showUpdateDialog(c, result.getString("versionName"), result.getString("content"),
						result.getString("url"));
			} else if (manual) {
				UserConfig.ShowToast(c, "已经是最新版本");
			}
		} catch (Exception e) {
			UserConfig.p(this, "检查更新失败: " + e);
			if (manual) {
				UserConfig.ShowToast(c, "检查更新失败，请重试");
			}
		}
	}

	private void showUpdateDialog(final Context c, String versionName, String content, final String url) {
		new AlertDialog.Builder(c).setTitle("发现新版本 " + versionName).setMessage(content)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(c, url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final Context c, String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), "vcard");
		dir.mkdirs();
		UserConfig.ShowToast(c, "正在下载新版本...");
		// The target name is fixed, so every download writes to the same file.
		new FinalHttp().download(url, new File(dir, "vcard.apk").getAbsolutePath(), new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
				// Needed because c may be a non-Activity context, which can start activities only
				// as a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(intent);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				UserConfig.ShowToast(c, "下载失败，请重试");
			}
		});
	}
}
