package com.tellevia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shares a link to WeChat through WeChat's own share screens (a chat or Moments), or through the
 * system chooser when WeChat is not installed.
 */
public class WeChatPay {
	private final Context context;

	public WeChatPay(Context context) {
		this.context = context;
	}

	public void shareWXFriend(String title, String description, String imageUrl, String url) {
		share("com.tencent.mm.ui.tools.ShareImgUI", "分享给微信好友", title, description, url);
	}

	public void shareWXTimeLine(String title, String description, String imageUrl, String url) {
		share("com.tencent.mm.ui.tools.ShareToTimeLineUI", "分享到朋友圈", title, description, url);
	}

	private void share(String wxActivity, String chooserTitle, String title, String description, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
		intent.setComponent(new ComponentName("com.tencent.mm", wxActivity));
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			intent.setComponent(null);
			intent = Intent.createChooser(intent, chooserTitle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
