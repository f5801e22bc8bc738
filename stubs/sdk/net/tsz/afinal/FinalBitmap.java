// Stand-in for afinal's FinalBitmap: loads an image URL off the main thread (sampled down to the size given) into an ImageView.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Each display starts its own thread and reads the whole image. When both sizes are positive, it
 * doubles the sample size until the image fits inside them, then posts the bitmap or the fail
 * bitmap to the main thread. Nothing is cached and the create arguments are ignored, unlike the
 * library, which keeps memory and disk caches.
 */
public class FinalBitmap {

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public static FinalBitmap create(Context context, String diskCachePath) {
		return new FinalBitmap();
	}

	// nothing is cached on disk here, so the format is not used
	public FinalBitmap configCompressFormat(Bitmap.CompressFormat format) {
		return this;
	}

	public void display(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
		display(imageView, uri, 0, 0, loadingBitmap, loadfailBitmap);
	}

	public void display(ImageView imageView, String uri, int imageWidth, int imageHeight) {
		display(imageView, uri, imageWidth, imageHeight, null, null);
	}

	public void display(final ImageView imageView, final String uri, final int imageWidth, final int imageHeight,
			Bitmap loadingBitmap, final Bitmap loadfailBitmap) {
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, imageWidth, imageHeight);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (loadfailBitmap != null) {
							imageView.setImageBitmap(loadfailBitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String uri, int width, int height) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new URL(uri).openStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			if (width > 0 && height > 0) {
				while (options.outWidth / sample > width || options.outHeight / sample > height) {
					sample *= 2;
				}
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
