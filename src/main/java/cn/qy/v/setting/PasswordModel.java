/*
 * Validates password input locally, before any request is sent, through one shared instance that
 * keeps the first caller's context.
 */
package cn.qy.v.setting;

import android.content.Context;

import config.UserConfig;

//修改密码的验证
public class PasswordModel {
	private static PasswordModel model;
	Context context;
private PasswordModel(Context context){
	 this.context=context;
}
public static PasswordModel newInstance(Context context)
{
	 if(model==null)
	 {
		 model=new PasswordModel(context);
	 }
	return model;
} 
/**
 * Checks run in order and the first failure decides: an old password outside 6-20 characters, then
 * an empty new one, then a new one rejected by UserConfig.checkstring or outside 6-20. For
 * example, old "abcdef" with new "abc12" gives the length message.
 */
public String CheckPwd(String oldpasswd, String newpasswd){
	    String resultString="success";
	    boolean ischecked=UserConfig.checkstring(newpasswd);
	    if(oldpasswd.length()<6||oldpasswd.length()>20||oldpasswd.length()==0||oldpasswd.equals("")){
	    	resultString="原密码与账号不匹配";
	    }else{
	    	if(newpasswd.length()==0||newpasswd.equals("")){
		    	resultString="请输入密码";
		    }else{
		    	if(!ischecked||newpasswd.length()<6||newpasswd.length()>20){
	   		     	resultString="新密码6-20个字符";
	   		    }
		    }
	    }
	    return resultString;
	    
}
}
