/*
 * Copies the profile and company fields of a JSON response's result.card object into the User
 * passed in, and can store that user through MomeryModel. The method always returns null, so
 * callers read the outcome from the User itself.
 */
package tools;

import android.content.Context;

import config.UserConfig;

import model.MomeryModel;

import org.json.JSONObject;

import vo.User;

public class JsonUtils {
	Context context;

	public JsonUtils(Context context) {
		super();
		this.context = context;
	}

	public String parseJson_to_User(String jsonString, User user,Boolean save) {
		UserConfig.p(this, "解析json");
		JSONObject jsonObject = null;
		// jsonString must not be null. Empty input or "false" leaves the user untouched.
		if (!jsonString.equals("") && !jsonString.equals("false")) {

			try {
				jsonObject = new JSONObject(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing failed, jsonObject is still null, and the NullPointerException here is
			// caught and printed without changing the user. getString throws on a missing key,
			// which skips the remaining setters while the earlier ones keep their new values.
			try {
				JSONObject jsO = jsonObject.getJSONObject("result")
						.getJSONObject("card");
				user.setRealname(jsO.getString("realname"));
				user.setU_account(jsO.getString("u_account"));
				user.setJobs(jsO.getString("jobs"));
				user.setCompany_name(jsO.getString("company_name"));
				user.setEmail(jsO.getString("email"));
				user.setMobile(jsO.getString("mobile"));
				user.setPic_url(jsO.getString("pic_url"));
				user.setCompany_name(jsO.getString("company_name"));
				user.setCompany_address(jsO.getString("company_address"));
				user.setCompany_phone(jsO.getString("company_phone"));
				user.setCompany_homepage(jsO.getString("company_homepage"));
				user.setCompany_fax(jsO.getString("company_fax"));
				user.setCompany_logourl(jsO.getString("company_logourl"));
				if (user.getId() != null && user.getU_sysid() != null && user.getToken() != null&&save) { // id、u_sysid、token齐全且save为true时保存该user
					MomeryModel.getinstance(context).save(user);
				}

			} catch (Exception e) {
				System.out.println("e: " + e.toString());
				e.printStackTrace();
			}
		}
		return null;
	}

}
