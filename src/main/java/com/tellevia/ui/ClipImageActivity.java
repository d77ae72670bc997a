/*
 * Lets the user accept a picked image, scaled down and, for an avatar, cropped square. onCreate
 * decodes the intent's data URI through clip and shows the bitmap. The right-hand button writes
 * that same bitmap to a new cache JPEG and returns its file URI. A read failure shows a toast and
 * finishes with no result.
 */
package com.tellevia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tellevia.global.BaseActivity;
import com.zstax.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片：intent 的 data 是原图，"type" 为2(头像)时裁成居中的正方形；
 * 结果是缓存目录里的 JPEG，以 data 返回
 */
public class ClipImageActivity extends BaseActivity {

	/**
	 * Longest side of the result in pixels; clip also uses it to choose the sample size.
	 */
	private static final int MAX_SIZE = 400;
	/**
	 * Set once in onCreate and read by the confirm button, which is only added after a successful
	 * decode.
	 */
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		setTitle("裁剪图片");
		setLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			bitmap = clip(getIntent().getData(), getIntent().getIntExtra("type", 0) == 2);
		} catch (IOException e) {
			toastTool.showMessage("图片读取失败");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.ivImage)).setImageBitmap(bitmap);
		setRight("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The millisecond timestamp gives each save its own file name.
				File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (IOException e) {
					toastTool.showMessage("图片保存失败");
					return;
				}
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
				finish();
			}
		});
	}

	/**
	 * Decodes the image subsampled near the target size, crops a centred square for an avatar,
	 * then scales it so its longer side is at most MAX_SIZE.
	 */
	private Bitmap clip(Uri uri, boolean square) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Samples by the shorter side. For example, a 3000x4000 image gives 3000/400 = 7, which
		// BitmapFactory rounds down to 4, so it decodes at 750x1000. Below 400 px the division
		// gives 0, and the floor of 1 decodes at full size.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / MAX_SIZE);
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap src = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (src == null)
			throw new IOException("not an image: " + uri);

		int w = src.getWidth(), h = src.getHeight();
		if (square) {
			int side = Math.min(w, h);
			// Continuing the example, a 750x1000 source is cropped to 750x750 starting at y =
			// (1000 - 750) / 2 = 125.
			src = Bitmap.createBitmap(src, (w - side) / 2, (h - side) / 2, side, side);
			w = h = side;
		}
		// A 750x750 square scales by 400/750 to 400x400, and a 750x1000 image scales by 0.4 to
		// 300x400. A scale of 1 or more leaves the bitmap as decoded, so it is never enlarged.
		float scale = (float) MAX_SIZE / Math.max(w, h);
		if (scale < 1)
			src = Bitmap.createScaledBitmap(src, Math.round(w * scale), Math.round(h * scale), true);
		return src;
	}
}
