/*
 * Records phone numbers whose card has already been sent, so that activation is not started again
 * for them. One shared instance reads and writes Sentedphoneno rows through MomeryModel.
 */
package model;

import android.content.Context;

import vo.Sentedphoneno;

/***
 * 
 * 描述 标记已经发的卡 不再发起激活
 * 
 * 
 */
public class SentCradModel {
	private static SentCradModel model;

	private SentCradModel(Context context) {
		this.context = context;
	}

	public static SentCradModel getInstance(Context context) {
		if (model == null)
			model = new SentCradModel(context);
		return model;
	}

	private Context context;

	public void updatehassent(String phoneno) {
		Sentedphoneno sentedphoneno = new Sentedphoneno();
		sentedphoneno.setIssented("1");
		sentedphoneno.setPhoneno(phoneno);
		MomeryModel.getinstance(context).save(sentedphoneno);
	}
	public boolean cansent(String phoneno){
		// single quotes are doubled so the number cannot break out of the SQL literal
		Sentedphoneno sentedphoneno=MomeryModel.getinstance(context).getFromDataBase(Sentedphoneno.class, "phoneno = '" + String.valueOf(phoneno).replace("'", "''") + "'");
		// A number with no row, or whose flag is "0", may still be sent; any other flag value
		// blocks it.
		if(sentedphoneno==null||sentedphoneno.getIssented().equals("0")){
			return true;
		}else{
			return false;
		}
	}
}
