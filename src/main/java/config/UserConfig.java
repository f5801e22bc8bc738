/*
 * Holds the server base address and the URLs built from it, the static login state read and
 * written across the app, and helpers for logging, MD5 hashing, connectivity, bitmap capture and
 * saving, and form checks. The address is resolved once at class load. Each URL field copies it at
 * that moment, while getTempleUrl and getAction_URL read the fields on every call. Each Check*
 * method returns true for acceptable input; otherwise it shows a toast through refuse and returns
 * false, so a caller can stop at the first refusal.
 */
package config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;

/**
 * Server addresses, shared login state and small helpers. The server address comes from the
 * system property "vcard.server".
 */
public class UserConfig {

	/**
	 * Always ends in a slash, so paths are appended without one. The upload URLs below copy its
	 * value at class load and do not follow later changes to IP.
	 */
	public static String IP = serverAddress();
	public static String realIP = IP;
	public static String upLoadImageUrl = IP + "m.php/user/upload_head";
	public static String upLoadCompanyImageUrl = IP + "m.php/user/upload_logo";

	public static String tokenValue = "";
	public static String PORW = "";
	public static String loginuid;
	public static boolean canphone = true;
	public static boolean mainActivityCanreload = false;
	public static boolean webviewReflash = false;

	private static String serverAddress() {
		String s = System.getProperty("vcard.server", "http://127.0.0.1:8787/");
		return s.endsWith("/") ? s : s + "/";
	}

	public static String getTempleUrl(String account) {
		return IP + "index.php?t=u&a=info&n=" + account;
	}

	public static String getAction_URL() {
		return IP + "card.php/index/gj?token=" + tokenValue;
	}

	public static void p(Object caller, String msg) {
		Log.d(caller == null ? "UserConfig" : caller.getClass().getName(), String.valueOf(msg));
	}

	/**
	 * Lists only the fields declared on the entity's own class, not inherited ones, and skips any
	 * field whose value cannot be read.
	 */
	public static void pl_entity_value(Object entity) {
		if (entity == null) {
			p(null, "entity: null");
			return;
		}
		StringBuilder sb = new StringBuilder(entity.getClass().getSimpleName());
		for (Field f : entity.getClass().getDeclaredFields()) {
			try {
				f.setAccessible(true);
				sb.append(" ").append(f.getName()).append("=").append(f.get(entity));
			} catch (Exception e) {
			}
		}
		p(entity, sb.toString());
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits, so a hash is 32 lowercase hex digits. Any failure, a null input
				// included, ends in the empty string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean checkhasnet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void ShowToast(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}

	public static Bitmap convertViewToBitmap(View v, int width, int height) {
		// Bitmap.createBitmap rejects a zero size, so a view that has not been measured yet still
		// yields a 1x1 bitmap instead of throwing.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void BitmapToJpeg(String path, Bitmap bmp) {
		try {
			CodeToJpeg(path, bmp);
		} catch (IOException e) {
			p(null, "保存图片失败: " + e);
		}
	}

	/** Writes PNG when the path ends in ".png", JPEG otherwise. */
	public static void CodeToJpeg(String path, Bitmap bmp) throws IOException {
		File file = new File(path);
		// A bare file name has no parent. Otherwise any missing directories are created first so
		// that the stream can open.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bmp.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	public static Bitmap set_bitmapphoto(String s) {
		return BitmapFactory.decodeFile(s);
	}

	/** Password characters: letters, digits and underscore. */
	public static boolean checkstring(String s) {
		return s != null && s.matches("[A-Za-z0-9_]+");
	}

	/** A mobile number, optionally with +86 and separators. */
	public static boolean checkPhone(String number) {
		// For "+86 138-0013-8000" the digits are "8613800138000": thirteen of them, starting with
		// 86. The prefix is dropped, and "13800138000" then matches a 1 followed by ten digits.
		String n = number.replaceAll("[^0-9]", "");
		if (n.startsWith("86") && n.length() == 13) {
			n = n.substring(2);
		}
		return n.matches("1\\d{10}");
	}

	/**
	 * Returning false lets a check end in "|| refuse(...)", so the message shows only when the
	 * test before it failed.
	 */
	private static boolean refuse(Context c, String text) {
		ShowToast(c, text);
		return false;
	}

	/** Empty is allowed: the e-mail is changed on its own page. */
	public static boolean CheckMail(String s, Context c) {
		if (s.length() == 0 || s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return true;
		}
		return refuse(c, "邮箱格式不正确");
	}

	public static boolean CheckName(String s, Context c) {
		if (s.trim().length() == 0) {
			return refuse(c, "请输入姓名");
		}
		return s.length() <= 20 || refuse(c, "姓名不能超过20个字");
	}

	public static boolean CheckTel(String s, Context c) {
		if (s.length() == 0) {
			return refuse(c, "请输入电话号码");
		}
		return s.matches("[0-9+\\-() ]{7,20}") || refuse(c, "电话格式不正确");
	}

	public static boolean CheckJob(String s, Context c) {
		if (s.trim().length() == 0) {
			return refuse(c, "请输入职位");
		}
		return s.length() <= 30 || refuse(c, "职位不能超过30个字");
	}

	public static boolean CheckCompany(String s, Context c) {
		if (s.trim().length() == 0) {
			return refuse(c, "请输入公司名称");
		}
		return s.length() <= 50 || refuse(c, "公司名称不能超过50个字");
	}

	public static boolean CheckCom_web(String s, Context c) {
		// The scheme is optional and matched case-insensitively, but the host needs at least one
		// dot. So "localhost" is refused and "Example.com:8080/a" passes.
		return s.length() == 0 || s.matches("(?i)(https?://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?")
				|| refuse(c, "公司网址格式不正确");
	}

	public static boolean CheckCom_adress(String s, Context c) {
		return s.length() <= 100 || refuse(c, "公司地址不能超过100个字");
	}

	public static boolean CheckFax(String s, Context c) {
		return s.length() == 0 || s.matches("[0-9+\\-() ]{7,20}") || refuse(c, "传真格式不正确");
	}
}
