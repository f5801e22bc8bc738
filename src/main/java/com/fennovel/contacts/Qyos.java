/*
 * Process-wide static switches plus two logging helpers gated by them: Logecho forwards to Log.i
 * only when islog is true, and writeLogtoFile appends one line to a file under external storage
 * only when iswrfile is true. urltype is read by the static initializers of URLS, so it must be
 * set before URLS is first loaded.
 */
package com.fennovel.contacts;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Qyos {

	/**
	 * 是否输出Log
	 */	
	public static boolean islog = false;
	
	public static boolean iswrfile=false;
	
	public static boolean urltype=true;
	
	public static  boolean debug=false;
	
	public static void writeLogtoFile(Context mContext, String fileName, String methodName, String logInfo) {// 写入文件
		if (iswrfile) {
			String pargram = methodName + ":" + logInfo;
			String pathName = Environment.getExternalStorageDirectory().getPath() + "//";
		    File save = new File(pathName + fileName);
		    try {
		    	// Append mode, so each call adds one methodName:logInfo line instead of truncating
		    	// what earlier calls wrote.
		    	FileWriter fw = new FileWriter(save, true);
		    	BufferedWriter bw = new BufferedWriter(fw);
		    	try {
		    		bw.write(pargram);
		    		bw.newLine();
		    	} finally {
		    		bw.close();
		    		fw.close();
		    	}
		    } catch (IOException e) {
		    }
		}
	}
	/**
	 * 输出Log
	 * @param tag
	 * @param str
	 */
	public static void Logecho(String tag,String str){
		if(islog){
			Log.i(tag,str);
		}
	}
}
