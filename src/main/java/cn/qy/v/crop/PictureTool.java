/*
 * Runs a multi-step picture flow through activity results. takephoto or getFromFile starts the
 * camera or the gallery. MakeResult turns that result into a square crop request, and turns the
 * crop result into a decoded bitmap that is written as a JPEG in the cache directory and uploaded
 * through ConnectionModel. The single shared instance keeps the last uploaded bitmap for
 * getBmpBitmap.
 */
package cn.qy.v.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import config.UserConfig;

import java.io.File;

import model.ConnectionModel;

/**
 * Picture from the camera or the gallery, then cropped, then uploaded as the head picture
 * ("userhead") or the company logo ("companylogo"). Every step's result comes back through the
 * activity's onActivityResult to MakeResult.
 */
public class PictureTool {
	/**
	 * MakeResult tells the steps apart by these request codes, so they must differ from any other
	 * request codes the calling activity uses.
	 */
	public static final int PHOTO_CAMERA = 1;
	public static final int PHOTO_GALLERY = 2;
	public static final int PHOTO_CROP = 3;
	private static PictureTool pictureTool;
	private Bitmap bmpBitmap;

	/**
	 * The context argument is not used; the first call creates the shared instance and later calls
	 * return it.
	 */
	public static PictureTool getInstance(Context c) {
		if (pictureTool == null) {
			pictureTool = new PictureTool();
		}
		return pictureTool;
	}

	public static void takephoto(Activity a) {
		a.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_CAMERA);
	}

	public static void getFromFile(Activity a) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		a.startActivityForResult(intent, PHOTO_GALLERY);
	}

	public Bitmap getBmpBitmap() {
		return bmpBitmap;
	}

	/**
	 * requestCode decides the step: a camera or gallery result leads to a crop request, and a crop
	 * result leads to upload. A null data ends the flow with no message. The parameter named
	 * unknown is not read.
	 */
	public void MakeResult(Activity a, int requestCode, Intent data, Handler handler,
			String subscribeClassName, String act, String unknown, String id) {
		if (data == null) {
			return;
		}
		if (requestCode == PHOTO_CAMERA || requestCode == PHOTO_GALLERY) {
			Uri uri = data.getData();
			if (uri == null) {
				// The camera gives only a small bitmap; it is written to a file so it can be cropped.
				File file = new File(a.getCacheDir(), "photo.jpg");
				UserConfig.BitmapToJpeg(file.getPath(), (Bitmap) data.getParcelableExtra("data"));
				uri = Uri.fromFile(file);
			}
			// Asks for a 1:1 crop scaled to 300x300 pixels. Because return-data is true, the
			// result comes back inside the result intent as the "data" extra.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			try {
				a.startActivityForResult(intent, PHOTO_CROP);
			} catch (ActivityNotFoundException e) {
				// No crop app: the picture is uploaded as it is.
				upload(a, readBitmap(a, data), handler, subscribeClassName, act, id);
			}
		} else if (requestCode == PHOTO_CROP) {
			upload(a, readBitmap(a, data), handler, subscribeClassName, act, id);
		}
	}

	/**
	 * Prefers the bitmap extra. Otherwise it decodes from the uri: by file path for file: uris and
	 * through the content resolver for the rest. It returns null when neither is present or
	 * decoding fails, and upload then shows a toast.
	 */
	private Bitmap readBitmap(Activity a, Intent data) {
		Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
		Uri uri = data.getData();
		if (bmp != null || uri == null) {
			return bmp;
		}
		if ("file".equals(uri.getScheme())) {
			return BitmapFactory.decodeFile(uri.getPath());
		}
		try {
			return BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Keeps bmp as the shared last bitmap, then writes it to <cacheDir>/<act>.jpg, so each act
	 * value reuses one file that the next upload overwrites. "companylogo" goes to the company
	 * image call; any other act, such as "userhead", is sent to upLoadImage along with id.
	 */
	private void upload(Activity a, Bitmap bmp, Handler handler, String subscribeClassName,
			String act, String id) {
		if (bmp == null) {
			UserConfig.ShowToast(a, "图片读取失败");
			return;
		}
		bmpBitmap = bmp;
		String path = new File(a.getCacheDir(), act + ".jpg").getPath();
		UserConfig.BitmapToJpeg(path, bmp);
		if (act.equals("companylogo")) {
			ConnectionModel.getInstance(a).upLoadCompanyImage(subscribeClassName, path, true, handler);
		} else {
			ConnectionModel.getInstance(a).upLoadImage(subscribeClassName, path, act, id, true, handler);
		}
	}
}
