/*
 * Holds one shared URL string in a lazily created singleton; later getInstance calls return the
 * first instance and ignore their context.
 */
package cn.qy.v.activity;

import android.content.Context;

/**
 *
 *	抽象model中-sina
 */
public class SinaShareModel {
	private static SinaShareModel model;
	private Context context;
	private SinaShareModel(Context context){
		this.context=context;
	}
	
	private String http_url;
	
	public String getHttp_url() {
		return http_url;
	}
	public void setHttp_url(String http_url) {
		this.http_url = http_url;
	}
	
	public static SinaShareModel getInstance(Context context){
		if(model==null){
			model=new SinaShareModel(context);
		}
		return model;
	}
	
	
}
