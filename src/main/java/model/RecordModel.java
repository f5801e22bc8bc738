/*
 * Logs user actions as Oprecord rows in the local database and uploads them in one batch.
 * saverecord stamps each record with the time and cached device data, and stores it through
 * MomeryModel. updaterecord sends all stored records as a JSON file together with the user token,
 * and deletes the local records once the server reports status "1". One shared instance keeps the
 * first context it is given.
 */
package model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import config.UserConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import vo.Oprecord;

/***
 * 
 * 描述 记录model
 * 
 * 
 */
public class RecordModel {
	private Context context;
	private static RecordModel model;
	String imei = "";
	String phonetype = "";
	String phoneversion = "";
	private RecordModel(Context context) {
		this.context = context;
		// Times are stored as text such as "2000-01-31 08:05:09", using 24-hour hours.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static RecordModel getInstance(Context context) {
		if (model == null)
			model = new RecordModel(context);
		return model;
	}

	private SimpleDateFormat df;

	public void saverecord(String activityname, String viewname, String type,
			String result) {
		Oprecord oprecord = new Oprecord();
		oprecord.setAction(viewname);
		oprecord.setPage(activityname);
		oprecord.setResult(result);
		oprecord.setType(type);
		oprecord.setTime(df.format(System.currentTimeMillis()));
		getphonedata(context);
		oprecord.setImei(imei);
		// Every record is tagged with device "1".
		oprecord.setDevice("1");
		oprecord.setPhonetype(phonetype);
		oprecord.setPhoneversion(phoneversion);
		MomeryModel.getinstance(context).getDb().save(oprecord);
	}

	public void getphonedata(Context context) {
		// Device data is read once and then reused; if getDeviceId returns null, the lookup runs
		// again on the next call.
		if (imei == null || imei.equals("")) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			phonetype = android.os.Build.MODEL;
			phoneversion = android.os.Build.VERSION.RELEASE;
		}
	}
	
	public void updaterecord() {
		ArrayList<Oprecord> list = ((ArrayList<Oprecord>) MomeryModel
				.getinstance(context).getDb().findAll(Oprecord.class));
		Gson gson = new Gson();
		System.out.println("json： " + gson.toJson(list));
		// The JSON array is sent as an in-memory stream under the "uploadfile" field, so the
		// server receives it as a file.
		InputStream is = new ByteArrayInputStream(gson.toJson(list).getBytes());
		FinalHttp hFinalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("uploadfile", is);
		ajaxParams.put("token", UserConfig.tokenValue);
		hFinalHttp.post(UserConfig.IP + "m.php/user/uploadcount", ajaxParams,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						System.out.println("失败 ： " + strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						System.out.println("t ： " + t);
						try {
							JSONObject json = new JSONObject((String) t);
							// The local records are dropped only when the reply parses as JSON
							// with status "1"; on failure or any other status they stay for the
							// next upload.
							if (json.getString("status").equals("1")) {
								System.out.println("成功");
								MomeryModel.getinstance(context).dropRecord();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
				});

	}

}
