/*
 * Builds a thumbnail in three steps: it draws a rounded rectangle as a mask, draws the scaled
 * source through SRC_IN so the source survives only inside that mask, and finally paints the
 * overlay unclipped at the centre.
 */
package com.tellevia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class MediaUtil {

	/**
	 * Scales src to the given width (keeping its aspect ratio), rounds its corners by radius and
	 * draws the overlay drawable (e.g. a play icon) in the middle.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap src, Resources res, int overlayRes, int width, float radius) {
		// Integer arithmetic: a 400x300 source at width 200 gives height 150.
		int height = width * src.getHeight() / src.getWidth();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, null, rect, paint);
		Bitmap overlay = BitmapFactory.decodeResource(res, overlayRes);
		// The overlay keeps its decoded size; a 48 px icon on width 200 lands at x 76.
		canvas.drawBitmap(overlay, (width - overlay.getWidth()) / 2f, (height - overlay.getHeight()) / 2f, null);
		return output;
	}
}
