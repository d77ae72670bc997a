/*
 * Shows a PDF as a vertical column of page images. A local path is rendered at once. A web address
 * is first downloaded on a new thread to a cache file, with progress shown in the loading dialog.
 * Once the download succeeds, render is called on the UI thread.
 */
package com.tellevia.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellevia.global.BaseActivity;
import com.tellevia.services.DownloadCallback;
import com.tellevia.services.DownloadHelper;
import com.zstax.android.R;

import java.io.File;
import java.io.IOException;

/**
 * 显示PDF：extra "url" 是本地路径或网址，网址先下载到缓存目录
 */
public class PdfActivity extends BaseActivity {

	/**
	 * Container that render fills with one ImageView per page.
	 */
	LinearLayout llPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		llPages = (LinearLayout) findViewById(R.id.llPages);
		setTitle("PDF");
		setLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final String url = getIntent().getStringExtra("url");
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// The name comes from the URL's hash, so the same address always maps to the same
			// cache file.
			final File file = new File(getCacheDir(), "pdf_" + Integer.toHexString(url.hashCode()) + ".pdf");
			showDialog("加载中，请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					DownloadHelper.download(url, new DownloadCallback(file.getParent(), file.getName()) {
						@Override
						protected void start() {
						}

						@Override
						protected void update(final int progress) {
							// Each callback moves to the UI thread before touching the dialog or
							// views.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.setMessage("加载中，请稍候... " + progress + "%");
								}
							});
						}

						@Override
						protected void success() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideDialog();
									render(file);
								}
							});
						}

						@Override
						protected void failed() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideDialog();
									toastTool.showMessage("下载失败");
								}
							});
						}
					});
				}
			}).start();
		} else {
			render(new File(url));
		}
	}

	/**
	 * Draws every page at the screen's width, one ImageView per page.
	 */
	void render(File file) {
		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			int width = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// The height keeps the page's aspect ratio. For example, a 1080 px screen and a
				// 595x842 page give 1080*842/595 = 1528 px in integer arithmetic.
				Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
				// A new bitmap starts transparent, so it is filled white behind the page's blank
				// areas.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// PdfRenderer allows only one open page at a time, so each page is closed before
				// the next one is opened.
				page.close();
				ImageView iv = new ImageView(this);
				iv.setAdjustViewBounds(true);
				iv.setImageBitmap(bitmap);
				llPages.addView(iv);
			}
			renderer.close();
		} catch (IOException e) {
			// A file that cannot be opened ends in a toast and no pages.
			toastTool.showMessage("无法打开文件");
		}
	}
}
