/*
 * Builds a WeChat web-page message and sends it. The two public methods differ only in the scene
 * passed to share. share creates and registers an IWXAPI each time, fills in title, description
 * and url, attaches the thumbnail from thumb and sends the request. thumb downloads, decodes,
 * shrinks and JPEG-encodes the image, and gives null on any failure so the share still goes out
 * without one.
 */
package com.tellevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tellevia.global.Config;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shares a web page to WeChat (a chat or Moments) with the WeChat Open SDK, registered with
 * {@link Config#WEIXIN_APP_ID}. The page's image, when it loads, becomes the message's thumbnail; it is
 * fetched where the share is called, so call it off the UI thread.
 */
public class WeChatPay {
	private final Context context;

	public WeChatPay(Context context) {
		this.context = context;
	}

	public void shareWXFriend(String title, String description, String imageUrl, String url) {
		share(SendMessageToWX.Req.WXSceneSession, title, description, imageUrl, url);
	}

	public void shareWXTimeLine(String title, String description, String imageUrl, String url) {
		share(SendMessageToWX.Req.WXSceneTimeline, title, description, imageUrl, url);
	}

	private void share(int scene, String title, String description, String imageUrl, String url) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Config.WEIXIN_APP_ID);
		api.registerApp(Config.WEIXIN_APP_ID);
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = description;
		message.thumbData = thumb(imageUrl);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = message;
		req.scene = scene;
		api.sendReq(req);
	}

	/** The image scaled to at most 150px as JPEG bytes (WeChat takes up to 32 KB), or null when it doesn't load. */
	private static byte[] thumb(String imageUrl) {
		Bitmap image;
		try (InputStream in = new URL(imageUrl).openStream()) {
			image = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			// Any failure, such as a malformed url or a network error, drops the thumbnail rather
			// than the share.
			return null;
		}
		if (image == null) return null;
		// Only ever shrinks: 600x300 gives scale 0.25 and 150x75, while 100x80 keeps scale 1.
		float scale = Math.min(1f, 150f / Math.max(image.getWidth(), image.getHeight()));
		// The floor of 1 keeps very thin images valid: 3000x8 scales its height by 0.05 to 0.4,
		// which rounds to 0 and is raised to 1.
		Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
