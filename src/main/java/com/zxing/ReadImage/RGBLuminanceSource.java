/*
 * Turns an image into one grey byte per pixel, row by row, for the zxing decoder. The path
 * constructor decodes the file first; getRow and getMatrix read from the resulting array.
 */
package com.zxing.ReadImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.LuminanceSource;

import java.io.FileNotFoundException;

/**
 * Grey values of an image file or a Bitmap, for the zxing decoder.
 */
public class RGBLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	public RGBLuminanceSource(String path) throws FileNotFoundException {
		this(decode(path));
	}

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			// Approximates grey as (r + 2g + b) / 4, weighting green twice; alpha is ignored.
			// Example: r=200, g=100, b=0 gives 400 / 4 = 100.
			luminances[i] = (byte) ((r + 2 * g + b) / 4);
		}
	}

	private static Bitmap decode(String path) throws FileNotFoundException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// A file that BitmapFactory cannot decode is reported as not found as well.
		if (bitmap == null)
			throw new FileNotFoundException(path);
		return bitmap;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		// A passed-in buffer is reused when it is long enough; otherwise a new one is made. Row y
		// starts at offset y * width.
		if (row == null || row.length < width)
			row = new byte[width];
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// Returns the internal array itself rather than a copy, so callers must not change it.
		return luminances;
	}
}
