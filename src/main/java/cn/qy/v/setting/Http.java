/*
 * Wraps DefaultHttpClient in three blocking helpers, each of which builds a new client per call.
 * post and rpcpost send a map as a UTF-8 form body, and GET fetches a URL. All three return the
 * body on status 200 and "" for other statuses. post also records the status in httpcode and
 * passes exceptions to the OnErrBack set by SetOnErrBack.
 */
package cn.qy.v.setting;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Http {
	/**
	 * Holds the status of the last response post received; it is 0 until then, and a call that
	 * ends in an exception leaves it unchanged.
	 */
	public int httpcode=0;
	
	public Boolean error;
	/**
	 * Sends params as a UTF-8 form body. Returns the body on 200, "" on any other status, and the
	 * exception message ("" when it has none) on failure, so callers cannot tell an error from a
	 * response by the string alone.
	 */
	public String post(String url, Map<String, String> parmas) {
		String backdata="";
		HttpPost httpRequest =new HttpPost(url);
		List <NameValuePair> params=new ArrayList<NameValuePair>();
		// A null or empty map sends an empty form body.
		if (parmas != null && !parmas.isEmpty()) {
			for (Entry<String, String>  entry : parmas.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		 try {
			 httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		 	// execute blocks the calling thread until the server answers or the connection fails.
		 	HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
		 	if(httpResponse.getStatusLine().getStatusCode()==200){
		 		backdata=EntityUtils.toString(httpResponse.getEntity());
		 		error=true;
		 		httpcode=200;
		 	}else{
		 		//系统错误
		 		Log.i("tag","httpResponse.getStatusLine().getStatusCode():"+httpResponse.getStatusLine().getStatusCode());
		 		backdata="";
		 		httpcode=httpResponse.getStatusLine().getStatusCode();
		 		error=true;
		 	}
		} catch (ClientProtocolException e) {
			error=true;
			if (errback != null) {
				errback.OnErr(e);
			}
			backdata=e.getMessage()==null?"":e.getMessage();
		} catch (UnsupportedEncodingException e1) {
			error=true;
			if (errback != null) {
				errback.OnErr(e1);
			}
			backdata=e1.getMessage()==null?"":e1.getMessage();
		} catch (IOException e) {
			error=true;
			if (errback != null) {
				errback.OnErr(e);
			}
			backdata=e.getMessage()==null?"":e.getMessage();
		}
		 
		return backdata;
		
	}
	
	public String GET(String url){
		String result = "";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		 HttpGet httpget = new HttpGet(url);
		 HttpResponse response;
	        // A failure to send returns the empty string right away.
	        try {
	            response = httpclient.execute(httpget);
	        } catch (ClientProtocolException e) {
	        	error=false;
	            return result;
	        } catch (IOException e) {
	        	error=false;
	            return result;
	        }
	        
	        int status=response.getStatusLine().getStatusCode();
	        // A non-200 status, or a body that fails to read, leaves the result empty.
	        if(status == 200){
	        	// 将返回内容转换为String
	        	try {
	        		result = EntityUtils.toString(response.getEntity());
	        	} catch (ParseException e) {
	        		e.printStackTrace();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	        }
	        // The connection manager is shut down after the response is handled, closing this
	        // client's connections.
	        httpclient.getConnectionManager().shutdown();

	    return result;
	}
	
	/**
	 * Sends the same request as post, but it reports to no callback and leaves httpcode alone;
	 * failures return the exception message or "".
	 */
	public String rpcpost(String url, Map<String, String> parmas) {
		Log.i("tag","url:"+url);
		String backdata="";
		HttpPost httpRequest =new HttpPost(url);
		List <NameValuePair> params=new ArrayList<NameValuePair>();
		if (parmas != null && !parmas.isEmpty()) {
			for (Entry<String, String>  entry : parmas.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		 try {
			 httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		 	HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
		 	if(httpResponse.getStatusLine().getStatusCode()==200){
		 		backdata=EntityUtils.toString(httpResponse.getEntity());
		 		error=true;
		 	}else{
		 		//系统错误
		 		error=true;
		 		Log.i("tag","状态失败:"+httpResponse.getStatusLine().getStatusCode());
		 		backdata="";
		 	}
		} catch (ClientProtocolException e) {
			backdata=e.getMessage()==null?"":e.getMessage();
			error=true;
		} catch (UnsupportedEncodingException e1) {
			backdata=e1.getMessage()==null?"":e1.getMessage();
			error=true;
		} catch (IOException e) {
			backdata=e.getMessage()==null?"":e.getMessage();
			error=true;
		}
		
		return backdata;
		
	}
	/**
	 * Optional; when set, post calls it before returning the exception message.
	 */
	private OnErrBack errback;
	
	public void SetOnErrBack(OnErrBack ErrBack) {
		this.errback = ErrBack;
	}
	
	public interface OnErrBack {
		public void OnErr(Exception e);
	};
}
