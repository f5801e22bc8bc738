/*
 * Decodes a barcode or QR code from an image file path and returns its text, or null when decoding
 * fails. read builds a luminance source either from a cropped bitmap made by toCodeBitmap or, when
 * that gives null, straight from the path, then binarizes it and runs a multi-format reader with
 * the requested character set. The path carries the crop box as underscore-separated fields.
 */
package com.zxing.ReadImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/***
 * 
 * 描述二维码图片
 * 
 * 
 */
public class ImgUtil {
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;
	
	/**
	 * 该方法默认对二维码图片进行解析
	 * @param path(图片的路径)
	 * @return
	 */
	public static String read(String path) {
		// UTF-8 is the character set passed as the decode hint.
		return read(path, "UTF-8");
	}
	
	/**
	 * 
	 * @param path(图片的路径)
	 * @param coding(输出字符串的编码)
	 * @return
	 */
	public static String read(String path, String coding) {
		String resultStr = null;
		// Any exception, including a failed decode, is caught here, so callers see null rather
		// than an error.
		try {
			Reader reader = new MultiFormatReader();
			//根据图片路径通过toCodeBitmap(路径)获得图片截图
			Bitmap tempbitmap=toCodeBitmap(path);
			if(tempbitmap!=null&&(tempbitmap.getHeight()>500||tempbitmap.getWidth()>500)){
				
			}else{
				LuminanceSource source;
				// A null bitmap means the path held no crop box, so the whole file is read.
				source = tempbitmap == null ? new RGBLuminanceSource(path) : new RGBLuminanceSource(tempbitmap);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				
				if (bitmap.getWidth() > 500) {
				}
				bitmap.getWidth();
				Hashtable hints = new Hashtable();
				hints.put(DecodeHintType.CHARACTER_SET, coding);
				Result result = reader.decode(bitmap, hints);
				resultStr = result.getText();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultStr;
	}
	/**
	 * 根据压缩图片带的信息获得图片和归档信息
	 * @param path(图片路径和归档信息)
	 * @return
	 */
	public static Bitmap toCodeBitmap(String path){
		Bitmap tempbitmap=null;
		// Needs at least six underscore parts: for "a_10_20_30_40_b.png", fields 1 to 4 give x=10,
		// y=20, width=30, height=40.
		int strlenth=path.split("_").length;
		if(strlenth>5){
			Bitmap orgbitmap=BitmapFactory.decodeFile(path);
			String[] str=path.split("_");
			int posx=Integer.parseInt(str[1]);
			int posy=Integer.parseInt(str[2]);
			int width=Integer.parseInt(str[3]);
			int height=Integer.parseInt(str[4]);
			Bitmap tmpbitmap=Bitmap.createBitmap(orgbitmap, posx, posy, width, height);
			// The crop is stretched to 100 by 100 without filtering; a path with five or fewer
			// parts returns null.
			tempbitmap = Bitmap.createScaledBitmap(tmpbitmap, 100, 100, false);
		}
		return tempbitmap;
	}
}
